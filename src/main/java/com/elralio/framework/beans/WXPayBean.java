/*
 * Result whose datas holds a WXPayDataBean made of four strings: prepayKey, prepayid, appid and
 * parenterid. Every accessor stores or returns its field as is, so a value stays null until it is
 * set.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

public class WXPayBean extends KsfcBaseResult {

    private WXPayDataBean datas;

    public WXPayDataBean getDatas() {
        return datas;
    }

    public void setDatas(WXPayDataBean datas) {
        this.datas = datas;
    }

    /**
     * Nested holder for the payment fields. Unlike CurData and Video, it does not implement
     * Serializable.
     */
    public static class WXPayDataBean {

        private String prepayKey;
        private String prepayid;


        public String getPrepayKey() {
            return prepayKey;
        }

        public void setPrepayKey(String prepayKey) {
            this.prepayKey = prepayKey;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getParenterid() {
            return parenterid;
        }

        public void setParenterid(String parenterid) {
            this.parenterid = parenterid;
        }

        /**
         * appid and parenterid are declared below their accessors, which has no effect on
         * behavior.
         */
        private String appid;
        private String parenterid;

    }
}
