/*
 * Response type extending KsfcBaseResult whose datas payload is a BaseListData page of
 * VideoComment rows. Each row holds the commenter's id, nickname and photo URL, the comment text,
 * two integer ratings and a numeric creation time.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

public class VideoCommentsResult extends KsfcBaseResult {
    private BaseListData<VideoComment> datas;

    public BaseListData<VideoComment> getDatas() {
        return datas;
    }

    public static class VideoComment {
        private String id;
        private String userId;
        private String nickName;
        private String photoUrl;
        private String content;
        private int star;
        private int commentStar;
        /**
         * Stored as a long, unlike the string dates in the other beans, so display code has to
         * convert it itself.
         */
        private long createDate;

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public String getContent() {
            return content;
        }

        public int getStar() {
            return star;
        }

        public int getCommentStar() {
            return commentStar;
        }

        public long getCreateDate() {
            return createDate;
        }
    }
}
