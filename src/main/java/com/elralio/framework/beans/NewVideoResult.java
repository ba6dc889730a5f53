/*
 * Result that carries a single Video in datas, not a list.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

public class NewVideoResult extends KsfcBaseResult {
    private Video datas;

    public Video getDatas() {
        return datas;
    }

    public void setDatas(Video datas) {
        this.datas = datas;
    }
}
