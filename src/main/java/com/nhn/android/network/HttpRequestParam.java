/*
 * Collects form name/value pairs in order for a POST body. add stores each pair both in the list
 * this class extends and in mNameValue, while toString and getUrnEncodedEntity read only
 * mNameValue.
 */
package com.nhn.android.network;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequestParam extends Vector<BasicNameValuePair>{
	
	private static final long serialVersionUID = -7671157388829286362L;
	Vector<BasicNameValuePair> mNameValue = new Vector<BasicNameValuePair>();
		
	public HttpRequestParam()
	{
	}
	
	/**
	 * Pairs added through inherited Vector methods land only in the outer list and never reach
	 * toString or the entity.
	 */
	public void add(String key, String value)
	{
		BasicNameValuePair pair = new BasicNameValuePair(key, value);
		add(pair);
		mNameValue.add(pair);
	}
	
	/**
	 * Joins the pairs without URL encoding, for example "a=1&b=x y". The countdown leaves out a
	 * trailing "&", and an empty list gives "".
	 */
	public String toString()
	{	
		StringBuilder sb = new StringBuilder();
		
		int count = mNameValue.size();
		Iterator i = mNameValue.iterator();
		while(i.hasNext())
		{
			BasicNameValuePair pair = (BasicNameValuePair)i.next();
			sb.append(pair.getName());
			sb.append("=");
			sb.append(pair.getValue());
			if(--count>0)
				sb.append("&");
		}
		return sb.toString();
	}
	
	/**
	 * The form entity percent-encodes names and values. The method returns null, after printing
	 * the trace, if the encoding is rejected.
	 */
	public HttpEntity getUrnEncodedEntity()
	{
		HttpEntity mRequestParam = null;
		try {
			mRequestParam = new UrlEncodedFormEntity(mNameValue);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return mRequestParam;
	}
}
