/*
 * Serializable result that holds a list of CurData rows, each with curNum, type and money strings.
 * Getters and setters only store and return values, so any field left unset stays null.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

import java.io.Serializable;
import java.util.List;

public class CurListBean extends KsfcBaseResult implements Serializable {

    private List<CurData> datas;

    public List<CurData> getDatas() {
        return datas;
    }

    public void setDatas(List<CurData> datas) {
        this.datas = datas;
    }

    public static class CurData implements Serializable{

        private String curNum;

        public String getCurNum() {
            return curNum;
        }

        public void setCurNum(String curNum) {
            this.curNum = curNum;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        private String type;

        /**
         * money has no getter or setter; it is read and written directly as a public field.
         */
        public String money;
    }
}
