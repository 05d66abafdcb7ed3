/*
 * Extends the string request by handing the decoded response, together with the target class given
 * at construction, to the subclass's IBeanParser and returning the parsed object.
 */
package com.qihoo360.accounts.api.http;

import java.io.IOException;

public abstract class BeanHttpRequest<T> extends StringHttpRequest {

    private final Class<T> clazz;

    public BeanHttpRequest(Class<T> clazz) {
        this.clazz = clazz;
    }

    public T requestBean() throws IOException, HttpRequestException {
        String data = super.requestString();     //获取服务器返回数据
        T bean = getBeanParser().parse(clazz, data);    //将json数据解析成clazz类型的对象
        return bean;
    }

    protected abstract IBeanParser getBeanParser();
}
