/*
 * Response type extending KsfcBaseResult whose datas payload is a BaseListData page of
 * PingLunDataBean rows. Each row combines a video's id, title, length, image URL and creation date
 * with a content string and its own update date.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

public class PingLunBean extends KsfcBaseResult {
    private BaseListData<PingLunDataBean> datas;

    public BaseListData<PingLunDataBean> getDatas() {
        return datas;
    }

    public static class PingLunDataBean {
        private String videoId;
        private String title;
        private String videoLength;
        private String imgUrl;
        private String content;
        private String videoCreateDate;
        private String updateDate;

        public String getVideoId() {
            return videoId;
        }

        public String getTitle() {
            return title;
        }

        public String getVideoLength() {
            return videoLength;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        /**
         * imgUrl is the only field with a setter; every other field is read-only after parsing.
         */
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getContent() {
            return content;
        }

        public String getVideoCreateDate() {
            return videoCreateDate;
        }

        public String getUpdateDate() {
            return updateDate;
        }
    }
}
