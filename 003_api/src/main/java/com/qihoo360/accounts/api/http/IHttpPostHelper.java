/*
 * Adds to the IHttpHelper methods a getCryptedParams list of NameValuePair fields, the type
 * HttpPostRequest.setPostParameters accepts.
 */
package com.qihoo360.accounts.api.http;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public interface IHttpPostHelper {
    public URI getUri();
    public List<NameValuePair> getCryptedParams();
    public String getCookie(Map<String, String> params);
    public String deCryptResult(String result);
}
