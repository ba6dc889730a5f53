/*
 * Accepts only strings of exactly 11 digits that start with 1 and have 3 to 9 as the second digit.
 */
package com.elralio.framework.utils;

public class ParamUtil {

    // 大陆11位手机号
    public static boolean isMobileNum(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
