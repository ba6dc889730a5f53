/*
 * Response type extending KsfcBaseResult whose datas payload is a BaseListData page of
 * BuyRecordData rows. Each row carries ids, display text, an image URL and times as received.
 * imgUrl can be replaced after parsing, and delete holds only list-selection state.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

public class BuyRecordBean extends KsfcBaseResult {
    private BaseListData<BuyRecordData> datas;

    public BaseListData<BuyRecordData> getDatas() {
        return datas;
    }

    public static class BuyRecordData {
        private String id;
        private String videoId;
        private String title;
        private String teacher;
        private String videoLength;
        private String imgUrl;
        private String buyTime;
        /**
         * A numeric value, unlike the string buyTime; the code does not define its unit.
         */
        private long endTime;
        /**
         * transient keeps this flag out of Java serialization, and Gson skips transient fields by
         * default, so it stays false until setDelete changes it.
         */
        private transient boolean delete;// 列表中选中删除

        public String getId() {
            return id;
        }

        public String getVideoId() {
            return videoId;
        }

        public String getTitle() {
            return title;
        }

        public String getTeacher() {
            return teacher;
        }

        public String getVideoLength() {
            return videoLength;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        /**
         * imgUrl is the only data field with a setter, so the image URL can be rewritten after
         * parsing.
         */
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getBuyTime() {
            return buyTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public boolean isDelete() {
            return delete;
        }

        public void setDelete(boolean delete) {
            this.delete = delete;
        }
    }
}
