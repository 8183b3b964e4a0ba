package com.gd.sdk.share;

/**
 * Stand-in for the GD SDK's Facebook share content: the link to share.
 */
public class GDShareFacebookContent {

    private String linkUrl;

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
