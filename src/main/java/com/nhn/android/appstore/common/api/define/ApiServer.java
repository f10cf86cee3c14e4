/*
 * Holds one API server's connection defaults: protocol, host as a PhaseValue, connection and
 * socket timeouts, a cookie flag, and default parameters and headers. The constructor is private,
 * so instances come only from the two getInstance factories. The add methods return this so
 * defaults can be chained. The getters return the live list and map, so changes made through them
 * reach every later reader.
 */
package com.nhn.android.appstore.common.api.define;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiServer {

	protected String protocol;

	private PhaseValue host;

	private List<NameValuePair> defaultParameter;

	private Map<String, String> defaultHeader;

	/**
	 * Neither factory sets this, so it stays false until setNaverCookieRequired is called.
	 */
	private boolean naverCookieRequired = false;

	private int defaultConnectionTimeout;

	private int defaultSocketTimeout;

	/**
	 * Both collections are created here, so the add methods and getters never see null, even for
	 * the no-arg factory.
	 */
	private ApiServer() {
		defaultParameter = new ArrayList<NameValuePair>();
		defaultHeader = new HashMap<String, String>();
	}

	/**
	 * Copies the caller's header entries into this server's own map, so later changes to the
	 * caller's map do not reach it; a null map makes putAll throw NullPointerException.
	 */
	public static ApiServer getInstance(String protocol, PhaseValue host, int conTimeout, int soTimeout, Map<String, String> defaultHeader) {
		ApiServer apiServer = new ApiServer();
		apiServer.protocol = protocol;
		apiServer.host = host;
		apiServer.defaultConnectionTimeout = conTimeout;
		apiServer.defaultSocketTimeout = soTimeout;
		apiServer.defaultHeader.putAll(defaultHeader);
		return apiServer;
	}
	
	/**
	 * Leaves protocol and host null and both timeouts 0.
	 */
	public static ApiServer getInstance() {
		return new ApiServer();
	}
	
	public PhaseValue getHost() {

		return this.host;
	}

	public List<NameValuePair> getDefaultParameter() {

		return this.defaultParameter;
	}

	/**
	 * Parameters are kept in a list, so adding the same name twice keeps both pairs; headers go
	 * into a map, where a repeated name replaces the earlier value.
	 */
	public ApiServer addDefaultParameter(String name, String value) {
		this.defaultParameter.add(new BasicNameValuePair(name, value));

		return this;
	}

	public ApiServer addDefaultHeader(String name, String value) {
		this.defaultHeader.put(name, value);

		return this;
	}

	public Map<String, String> getDefaultHeader() {

		return this.defaultHeader;
	}

	public boolean isNaverCookieRequired() {

		return this.naverCookieRequired;
	}

	public void setNaverCookieRequired(boolean includeNaverCookie) {

		this.naverCookieRequired = includeNaverCookie;
	}

	public int getDefaultConnectionTimeout() {

		return this.defaultConnectionTimeout;
	}

	public void setDefaultConnectionTimeout(int defaultConnectionTimeout) {

		this.defaultConnectionTimeout = defaultConnectionTimeout;
	}

	public int getDefaultSocketTimeout() {

		return this.defaultSocketTimeout;
	}

	public void setDefaultSocketTimeout(int defaultSocketTimeout) {

		this.defaultSocketTimeout = defaultSocketTimeout;
	}

	public String getProtocol() {

		return this.protocol;
	}
	
}
