package com.midezo.flsdk.http;

/**
 * 响应体基础类，请求结果解析到其子类
 */
public class BaseHttpResponse {
}
