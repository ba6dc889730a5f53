/*
 * Response type extending KsfcBaseResult whose datas payload is a list of Category nodes. Each
 * node has an id, a name, a parentId string and a nested list of further Category nodes in
 * videoTypeList, so the data can form a tree.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

import java.util.List;

public class CategoryResult extends KsfcBaseResult {
    private List<Category> datas;

    public List<Category> getDatas() {
        return datas;
    }

    public static class Category {
        private String id;
        private String name;
        private String parentId;
        private List<Category> videoTypeList;

        /**
         * Public no-argument constructor, so nodes can also be created in code and named with
         * setName.
         */
        public Category() {
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getParentId() {
            return parentId;
        }

        public List<Category> getVideoTypeList() {
            return videoTypeList;
        }
    }
}
