/*
 * Pulls the text of selected elements out of an XML string into a map keyed by tag name. parse
 * walks every event with a pull parser, and for each start tag named in keySet, readTag and
 * readText read that element's direct text. A later element with the same name overwrites an
 * earlier one. Any parse or IO error discards partial results and returns an empty map.
 */
package com.nhn.android.appstore.api;

import android.util.Xml;

import com.nhn.android.log.NLogger;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {
	
		private static final String TAG = "appstore/XmlParser";
	    /**
	     * A null namespace passed to require matches any namespace.
	     */
	    private static final String ns = null;
		
	    public static Map<String,Object> parse(String in, List<String> keySet){
	    	Map<String, Object> map = new HashMap<String,Object>();
	    	try {
	    		XmlPullParser parser = Xml.newPullParser();
	            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	            parser.setInput(new StringReader(in));
	            // Moves onto the root start tag; since the loop calls next() first, the root
	            // element itself is never checked against keySet.
	            parser.nextTag();
	            while (parser.next() != XmlPullParser.END_DOCUMENT) {
	            	if(parser.getEventType() == XmlPullParser.START_TAG){
	            		String name =  parser.getName();
	            		if(keySet.contains(name)){
	            			String value = readTag(parser, name);
	            			map.put(name, value);
	            		}
	            	}
	            }
			} catch (XmlPullParserException e) {
				NLogger.e(TAG,"xml파싱 에러", e);
				map = new HashMap<String,Object>();
			} catch (IOException e) {
				NLogger.e(TAG,"IO예외", e);
				map = new HashMap<String,Object>();
			}
	    	return map;
	    }

	    private static String readTag(XmlPullParser parser, String  elementName) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, ns, elementName);
            String value = readText(parser);
            
            parser.require(XmlPullParser.END_TAG, ns, elementName);
            return value;
	    }
	    
	    /**
	     * With no text child the result is an empty string and the parser stays on the next event.
	     * For <a/> that is a's end tag, so readTag's check passes. For <a><b/></a> it is b's start
	     * tag, so the check throws and the whole map comes back empty.
	     */
	    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
	        String result = "";
	        if (parser.next() == XmlPullParser.TEXT) {
	            result = parser.getText();
	            parser.nextTag();
	        }
	        return result;
	    }
}
