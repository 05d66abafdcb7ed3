package com.qihoo360.accounts.api.http;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Reuses HttpGetRequest's whole execute pipeline and only swaps the request for a POST. Its form
 * parameters are URL-encoded with the current getEncoding value, so setEncoding must come before
 * execute.
 */
public class HttpPostRequest extends HttpGetRequest
{
	//debug info
	private static final String TAG = "ACCOUNT.HttpPostRequest";
	
	protected List<NameValuePair> mPostParameters = null;
	
	public HttpPostRequest()
	{
		super();
	}
	
	public HttpPostRequest(List<String> aParams)
	{
		super(aParams);
	}
	
	public void setPostParameters(List<NameValuePair> aParameter)
	{
		mPostParameters = aParameter;
	}
	
	@Override
	protected HttpRequestBase getRequest() throws IOException
	{
		HttpPost httpPost = new HttpPost(uri);
		// With no parameters set, the POST is sent without a body.
		if(mPostParameters != null)
		{
			httpPost.setEntity(new UrlEncodedFormEntity(mPostParameters, this.getEncoding()));
		}
		
		return httpPost;
	}
}
