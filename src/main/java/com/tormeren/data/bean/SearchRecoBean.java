/*
 * A plain data holder for one recommended search entry, with its display fields, download link,
 * package name and category lists, plus a toString that quotes each string field.
 */
package com.tormeren.data.bean;

import java.util.List;

public class SearchRecoBean {
    public String id;
    public String title;
    public String thumb;
    /**
     * The rating is an int, while size is kept as a string.
     */
    public int star;
    public String description;
    public String link;
    public String pkgname;
    public String size;
    /**
     * category and catename are separate lists, and nothing here keeps their lengths or order
     * matched.
     */
    public List<String> category;
    public List<String> catename;

    @Override
    public String toString() {
        return "SearchRecoBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", thumb='" + thumb + '\'' +
                ", star=" + star +
                ", description='" + description + '\'' +
                ", link='" + link + '\'' +
                ", pkgname='" + pkgname + '\'' +
                ", size='" + size + '\'' +
                ", category=" + category +
                ", catename=" + catename +
                '}';
    }
}
