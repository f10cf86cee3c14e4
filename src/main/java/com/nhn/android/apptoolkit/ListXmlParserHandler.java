package com.nhn.android.apptoolkit;

/**
 * XML 목록 파서(SAXListXmlParser 등)가 항목과 원소를 만날 때마다 부르는 콜백.
 * base.dao.JSONListParser.JListParserHandler 의 XML 판이다.
 */
public interface ListXmlParserHandler
{
	void onStartItem(String name, Object node, SAXListXmlParser.FilterType filterType);
	void onElement(String name, String value, Object node, SAXListXmlParser.FilterType filterType);
	void onEndItem(String name, Object node, SAXListXmlParser.FilterType filterType);
}
