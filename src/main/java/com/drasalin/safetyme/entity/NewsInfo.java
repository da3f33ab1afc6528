/*
 * Item type of HomePageResult's list: string fields for an article (id, title, link, picture path,
 * publish time) plus a TTFeedAd slot from the ad SDK, each with plain accessors.
 */
package com.drasalin.safetyme.entity;

import com.bytedance.sdk.openadsdk.TTFeedAd;

public class NewsInfo {

    private String id;
    private String title;
    private String link_url;

    private String pic_path;
    /**
     * Set on its own accessor; nothing here ties it to the string fields or requires either to be
     * present.
     */
    private TTFeedAd ad;

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    /**
     * Declared after its accessors but otherwise an ordinary field like the others.
     */
    private String publish_time;

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getPic_path() {
        return pic_path;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TTFeedAd getAd() {
        return ad;
    }

    public void setAd(TTFeedAd ad) {
        this.ad = ad;
    }
}
