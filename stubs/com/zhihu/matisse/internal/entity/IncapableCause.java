// Stand-in for Matisse (com.zhihu.matisse), which no registry here serves:
// why a file may not be picked.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {

    public final String message;

    public IncapableCause(String message) {
        this.message = message;
    }
}
