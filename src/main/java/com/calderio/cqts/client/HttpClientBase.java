/*
 * Sends an HTTP request built from the fields urlStr and pramas, which a subclass sets, and
 * returns the response body as a UTF-8 string. doPost sends the parameters as a URL-encoded form
 * body after a fixed "par" field, and doGet appends them to the URL as a query string. Both pass
 * the request to client, which makes a new DefaultHttpClient for each call with 10-second connect
 * and read timeouts. client returns the body only on status 200, returns null otherwise, and
 * always shuts the connection manager down afterward. urlStr must be set before either call.
 */
package com.calderio.cqts.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpClientBase {
	
	protected String urlStr;
	/**
	 * Parameter names and values to send; null or empty is allowed, so doGet uses the URL
	 * unchanged and doPost sends only the fixed field.
	 */
	protected Map<String, String> pramas;

	protected String doPost() throws Exception {
		if(urlStr == null) {
			throw new NullPointerException("url is null!");
		}
		HttpPost httpPost = new HttpPost(urlStr);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// This fixed pair always comes first, ahead of every entry from pramas.
		parameters.add(new BasicNameValuePair("par", "request-post"));
		if(pramas != null && !pramas.isEmpty()) {
			for(Entry<String, String> pramaEntry : pramas.entrySet()) {
				parameters.add(new BasicNameValuePair(pramaEntry.getKey(), pramaEntry.getValue()));
			}
		}
		// Form fields are URL-encoded as UTF-8, as doGet percent-encodes the values in the URL.
		HttpEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
		httpPost.setEntity(formEntity);
		return client(httpPost);
	}
	
	protected String doGet() throws Exception {
		if(urlStr == null) {
			throw new NullPointerException("url is null!");
		}
		HttpGet httpGet = new HttpGet(getUrlAddPramas(urlStr,pramas));
		return client(httpGet);
	}
	
	/**
	 * add pramas to the url
	 * @param url
	 * @param pramasMap
	 * @return
	 */
	private String getUrlAddPramas(String url,Map<String, String> pramasMap) {
		StringBuffer pramasStringBuffer = new StringBuffer();
		if(pramasMap != null && !pramasMap.isEmpty()) {
		    pramasStringBuffer.append(url+"?");
		    for (Entry<String, String> entry : pramas.entrySet()) {  
		    	pramasStringBuffer.append(entry.getKey()+"="+android.net.Uri.encode(entry.getValue())+"&");  
		    }
		    String tempUrl = pramasStringBuffer.toString();
		    // Drops the trailing '&'. The map is non-empty here, so at least one '&' was appended.
		    return tempUrl.substring(0,tempUrl.length()-1);
		}else {
			return url;
		}
	}
	
	/**
	 * Executes the request and reads the whole entity into a string before the finally block shuts
	 * the client down.
	 */
	private String client(HttpRequestBase http) throws Exception {
		HttpClient httpClient = null;
		try {
			HttpResponse httpResponse = null;
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);//设置连接超时时间  
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);//设置请求超时时间  
			httpResponse = httpClient.execute(http);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Any status other than 200, including other 2xx codes, yields null instead of an
			// exception, so callers must check for null.
			if(statusCode == HttpStatus.SC_OK) {
				String response = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				 return response;
			}else {
				return null;
			}
		} catch (Exception e) {
			// The exception is rethrown unchanged; the finally block still releases the
			// connections.
			throw e;
		} finally {
			if(httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

}
