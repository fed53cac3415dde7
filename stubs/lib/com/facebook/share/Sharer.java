package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's sharer (a share service that can't be had here): the result of a
 * post, its id.
 */
public interface Sharer {

    class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
