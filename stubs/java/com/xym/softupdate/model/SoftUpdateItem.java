package com.xym.softupdate.model;

/**
 * Stand-in for the update library's item (the library is not available here): where the new app
 * file is, and whether the update is forced ("1").
 */
public class SoftUpdateItem {

    private String fileURL;
    private String force;

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public String getForce() {
        return force;
    }

    public void setForce(String force) {
        this.force = force;
    }
}
