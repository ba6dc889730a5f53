/*
 * Marks a target method that APIManager finds by reflection when its url equals the request url;
 * bean names the Gson class the reply is parsed into.
 */
package com.elralio.framework.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口回调: url 与请求地址相同时调用, 结果解析为 bean
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface APICallback {
    String url();

    Class<?> bean() default KsfcBaseResult.class;
}
