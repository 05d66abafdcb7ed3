package com.qihoo360.accounts.api.http;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * 服务器返回数据的接收（转换）类
 * HttpService在执行期间将从服务器返回的数据源通过此接口传递。
 *
 */
public interface IHttpResponseReceiver {

    /**
     * 设置数据源
     * @param entity
     * @throws IOException
     */
    void onReceive(HttpEntity entity) throws IOException;
}
