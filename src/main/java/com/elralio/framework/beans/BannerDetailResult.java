/*
 * Response type extending KsfcBaseResult whose datas payload is one BannerDetail carrying a
 * content string; both levels expose only getters.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

public class BannerDetailResult extends KsfcBaseResult {
    private BannerDetail datas;

    public BannerDetail getDatas() {
        return datas;
    }

    public static class BannerDetail {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
