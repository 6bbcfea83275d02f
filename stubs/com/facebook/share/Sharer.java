// Stands in for the Facebook SDK's Sharer (not served).
package com.facebook.share;

public interface Sharer {

    /** What a finished share reports: the id of the post. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
