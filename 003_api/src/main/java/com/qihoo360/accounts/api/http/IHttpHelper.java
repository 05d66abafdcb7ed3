/*
 * Supplies a request URI, a cookie string from a parameter map, and deCryptResult processing.
 */
package com.qihoo360.accounts.api.http;

import java.net.URI;
import java.util.Map;

public interface IHttpHelper {
    public URI getUri();
    public String getCookie(Map<String, String> params);
    public String deCryptResult(String result);
}
