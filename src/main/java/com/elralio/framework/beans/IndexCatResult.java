/*
 * Response type extending KsfcBaseResult whose datas payload is a flat list of IndexCat entries,
 * each with an id, a name and an image URL; unlike CategoryResult it has no nesting.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

import java.util.List;

public class IndexCatResult extends KsfcBaseResult {
    private List<IndexCat> datas;

    public List<IndexCat> getDatas() {
        return datas;
    }

    public static class IndexCat {
        private String id;
        private String name;
        private String imgUrl;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
