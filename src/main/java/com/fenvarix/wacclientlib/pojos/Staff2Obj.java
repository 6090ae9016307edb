/*
 * Read-only holder of a name, image and url; with no setters, its fields can be filled only by
 * reflection, as Gson does.
 */
package com.fenvarix.wacclientlib.pojos;

public class Staff2Obj {
    private String name;
    private String image;
    private String url;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
