package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's video share (a share service that can't be had here): one video.
 */
public class ShareVideoContent extends ShareContent {

    private final ShareVideo video;

    private ShareVideoContent(ShareVideo video) {
        this.video = video;
    }

    public ShareVideo getVideo() {
        return video;
    }

    public static class Builder {

        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video);
        }
    }
}
