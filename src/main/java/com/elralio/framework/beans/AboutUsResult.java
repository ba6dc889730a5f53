/*
 * Response type extending KsfcBaseResult whose datas payload holds a single content string, read
 * through getDatas.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

public class AboutUsResult extends KsfcBaseResult {
    private AboutUs datas;

    public AboutUs getDatas() {
        return datas;
    }

    public static class AboutUs {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
