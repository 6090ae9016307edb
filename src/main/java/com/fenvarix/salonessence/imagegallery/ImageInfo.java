/*
 * Mutable pair of image names, one for before and one for after; the constructor sets both, and
 * either can be read or replaced later.
 */
package com.fenvarix.salonessence.imagegallery;

public class ImageInfo {
    private String before_name;
    private String after_name;

    public ImageInfo(String before, String after) {
        before_name = before;
        after_name = after;
    }

    public String getBefore_name() {
        return before_name;
    }

    public void setBefore_name(String before_name) {
        this.before_name = before_name;
    }

    public String getAfter_name() {
        return after_name;
    }

    public void setAfter_name(String after_name) {
        this.after_name = after_name;
    }
}
