/*
 * Tracks paging for list API responses by reading the pageNo parameter of the request that
 * produced each response.
 */
package com.elralio.framework.utils;

import com.elralio.framework.beans.BaseListData;
import com.elralio.framework.core.api.APIResponse;

/**
 * 分页：记住最后一次有数据的页码
 */
public class PageUtil {
    private int currentPage = 0;

    public void onResponse(APIResponse resp) {
        if (resp.isSuccess()) {
            // Only successful responses move the page, so a failed load leaves the previous page
            // number in place.
            currentPage = pageOf(resp);
        }
    }

    // 请求的是第一页
    public boolean isRefresh(APIResponse resp) {
        return pageOf(resp) == 1;
    }

    public boolean hasData(BaseListData<?> data) {
        return data != null && data.getRows() != null && !data.getRows().isEmpty();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private int pageOf(APIResponse resp) {
        // A missing request, a missing pageNo or a non-numeric value all count as page 1, so such
        // responses are also treated as a refresh.
        Object page = resp.getRequest() == null ? null : resp.getRequest().getParams().get("pageNo");
        try {
            return page == null ? 1 : Integer.parseInt(String.valueOf(page));
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
