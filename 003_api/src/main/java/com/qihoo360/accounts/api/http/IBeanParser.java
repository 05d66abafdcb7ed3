/*
 * Turns response text into an object of the given class.
 */
package com.qihoo360.accounts.api.http;

public interface IBeanParser {
    public <T> T parse(Class<T> clazz, String data);
}
