/*
 * Response type extending KsfcBaseResult whose datas payload carries an order number and an
 * amount; the amount is a String, so callers parse it before any arithmetic.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

public class CreateOrderBean extends KsfcBaseResult {
    private CreateOrderDataBean datas;

    public CreateOrderDataBean getDatas() {
        return datas;
    }

    public static class CreateOrderDataBean {
        private String orderNo;
        private String money;

        public String getOrderNo() {
            return orderNo;
        }

        public String getMoney() {
            return money;
        }
    }
}
