/*
 * Response type extending KsfcBaseResult whose datas field holds a UserInfo, read through getData.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

public class UserInfoResult extends KsfcBaseResult {
    private UserInfo datas;

    public UserInfo getData() {
        return datas;
    }
}
