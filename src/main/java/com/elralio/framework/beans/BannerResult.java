/*
 * Response type extending KsfcBaseResult whose datas payload is a list of banners, each holding an
 * id and an image URL; getDatas returns that list as stored.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

import java.util.List;

public class BannerResult extends KsfcBaseResult {
    private List<Banner> datas;

    public List<Banner> getDatas() {
        return datas;
    }

    public static class Banner {
        private String id;
        private String imgUrl;

        public String getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
