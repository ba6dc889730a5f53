/*
 * Response type extending KsfcBaseResult whose datas payload is a BaseListData page of entries
 * with an id, a title and a creation date, all strings; GongGaoDetailBean adds content to the same
 * title and date.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

public class GongGaoBean extends KsfcBaseResult {
    private BaseListData<GongGaoDataBean> datas;

    public BaseListData<GongGaoDataBean> getDatas() {
        return datas;
    }

    public static class GongGaoDataBean {
        private String id;
        private String title;
        private String createDate;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}
