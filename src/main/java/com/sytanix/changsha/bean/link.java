/*
 * A link's id, title and URL; only the title is read.
 */
package com.sytanix.changsha.bean;

public class link {
    private String LinkId, Title, Url;

    public String getTitle() { return Title; }
}
