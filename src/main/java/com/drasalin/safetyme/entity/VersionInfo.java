/*
 * Update descriptor read by InitActivity's version check, made of string fields with plain
 * accessors. Of these, InitActivity reads only version, url and updateContent.
 */
package com.drasalin.safetyme.entity;

public class VersionInfo {

    private String desc;
    /**
     * InitActivity decides on an update by comparing version alone; this flag plays no part there.
     */
    private String mustUpdate;
    private String productName;
    private String pubDate;
    /**
     * Entries separated by ";" are shown one per line, e.g. "Fix A;Fix B" becomes two lines.
     */
    private String updateContent;
    /**
     * Download address handed to OkHttpManager.download when the user taps upgrade.
     */
    private String url;
    /**
     * Must parse with Float.parseFloat for the comparison: "2.1" works, while "2.1.0" throws
     * NumberFormatException.
     */
    private String version;
    private String versionDesc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(String mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }
}
