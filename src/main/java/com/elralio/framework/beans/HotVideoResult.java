/*
 * Result whose datas field carries a list of Video entries, stored and returned as given.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

import java.util.List;

public class HotVideoResult extends KsfcBaseResult {
    private List<Video> datas;

    public List<Video> getDatas() {
        return datas;
    }

    public void setDatas(List<Video> datas) {
        this.datas = datas;
    }
}
