// Stand-in for Luban (top.zibin.luban), which no registry here serves: says which files to compress.
package top.zibin.luban;

public interface CompressionPredicate {
    /** False leaves the file at this path as it is. */
    boolean apply(String path);
}
