/*
 * Result whose datas wraps Video entries in BaseListData instead of a bare List.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

public class VideoListResult extends KsfcBaseResult {
    private BaseListData<Video> datas;

    public BaseListData<Video> getDatas() {
        return datas;
    }

    public void setDatas(BaseListData<Video> datas) {
        this.datas = datas;
    }
}
