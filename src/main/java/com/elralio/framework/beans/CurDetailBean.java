/*
 * Response type extending KsfcBaseResult whose datas payload is a BaseListData page of records,
 * each holding a type code, an amount and an update date.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

public class CurDetailBean extends KsfcBaseResult {
    private BaseListData<CurDetailData> datas;

    public BaseListData<CurDetailData> getDatas() {
        return datas;
    }

    public static class CurDetailData {
        private String type;// "0"充值 "1"消费 "2"赠送
        /**
         * Stored as a string like type, so numeric use needs parsing.
         */
        private String curNum;
        private String updateDate;

        public String getType() {
            return type;
        }

        public String getCurNum() {
            return curNum;
        }

        public String getUpdateDate() {
            return updateDate;
        }
    }
}
