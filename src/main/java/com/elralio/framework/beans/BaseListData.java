/*
 * Generic page of results: rows of type T plus a total count, both exposed only through getters.
 */
package com.elralio.framework.beans;

import java.util.List;

public class BaseListData<T> {
    private List<T> rows;
    private int total;

    public List<T> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }
}
