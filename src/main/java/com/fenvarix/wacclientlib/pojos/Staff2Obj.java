package com.fenvarix.wacclientlib.pojos;

/** A member of the salon's team, as the staff list gives it. */
public class Staff2Obj {
    private String name;
    private String image;
    private String url;

    public String getName() {
        return name;
    }

    /** The full URL of the staff member's photo. */
    public String getImage() {
        return image;
    }

    /** The staff member's page. */
    public String getUrl() {
        return url;
    }
}
