/*
 * Response type extending KsfcBaseResult whose datas payload is a single DetailBean with title,
 * creation date and content strings, matching the fields of a GongGaoBean row.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

public class GongGaoDetailBean extends KsfcBaseResult {
    private DetailBean datas;

    public DetailBean getDatas() {
        return datas;
    }

    public static class DetailBean {
        private String title;
        private String createDate;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getContent() {
            return content;
        }
    }
}
