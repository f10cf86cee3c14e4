/*
 * Streams an XML document through a pull parser and reports the text of matching elements to a
 * ListXmlParserHandler. Three kinds of match are tracked as tags open and close: the root XPath,
 * matched by nesting depth plus the last path name; sub-filter names; and XPathFilter paths, which
 * also store their text in mNodeList. setRootXPath must run before doParse, because every start
 * and end tag reads the root path tokens. cancel sets a flag that the event loop checks after each
 * event.
 */
package com.nhn.android.apptoolkit;

import com.nhn.android.log.NLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SAXListXmlParser {

	String mRootXPath;
	String[] mSubFilterList;
	int[] holderForStartAndLength0 = new int[4];
	int holderForStartAndLength[] = new int[1024];
	/**
	 * True from the start tag to the end tag of the element matched by the root XPath; while set,
	 * each start tag's name becomes mCurrElementName.
	 */
	boolean mRootXPathFilterMatched = false;
	boolean mSubFilterMatched = false;
	int mCurrDepth = 0;
	String[] mRootXPathTokens = null;
	
	ListXmlParserHandler mHandler = null;
	String mCurrElementName;
	String mCurrXPathToken;			// 현재 검사중인 Token
	
	Vector<XPathFilter> mXPathFilterList;
	
	/**
	 * Gets one node for each non-empty text reported under an XPath filter; doParse does not clear
	 * it, so nodes build up over repeated parses.
	 */
	Vector<SAXNode> mNodeList;
	
	public enum FilterType {
		None,
		RootXPathFilter,
		XPathListFilter,
		SubPathFilter
	}
	
	public class SAXNode {
		boolean mIsValid = true;
		
		public String mContent;
		public String mName;
	}
	
	public SAXListXmlParser(ListXmlParserHandler handler) {
		mNodeList = new Vector<SAXListXmlParser.SAXNode>();
		mXPathFilterList = new Vector<XPathFilter>();
		
		mHandler = handler;
		// Every parser starts with a filter for /result/totalCount, so that element's text is
		// collected without any call to addXPathFilter.
		mXPathFilterList.add(new XPathFilter("/result/totalCount"));
	}

	public void setRootXPath(String XPath) {
		mRootXPath = XPath;
		
		// Empty segments are dropped, so "/result/items/item" gives three tokens and the root
		// element is an "item" tag at depth 3.
		StringTokenizer tokenizer = new StringTokenizer( XPath, "/", false);
		mRootXPathTokens = new String[tokenizer.countTokens()];
		
		int iCount = 0;
		while(tokenizer.hasMoreTokens()) {
			mRootXPathTokens[iCount++] = tokenizer.nextToken();
		}
	}
	
	public void setSubFilterList(String[] SubFilterList) {
		mSubFilterList = SubFilterList;
	}
	
	public void addXPathFilter(String XPath) {
		mXPathFilterList.add(new XPathFilter(XPath));
	}
	
	/**
	 * Index of the XPath filter completed by the current start tag, or -1; every end tag resets
	 * it, so only text directly after that start tag counts.
	 */
	int mXPathNodeFilterIndex = -1;
	
	public Vector<SAXNode> getNodeList() {
		return mNodeList;
	}
	
	boolean mStop = false;

    /**
     * Returns 1 after reading to the end or stopping on cancel, and -1 if creating the parser,
     * reading, or any handler callback throws, including the NullPointerException raised when no
     * root XPath was set.
     */
    int doParse(InputStream InStream) {

    	int iResult = 1;
    	mStop = false;
    	
        try {
        	// DriodPullParserFactory
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance(
                    System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            // The stream is handed to the parser with UTF-8 as its encoding.
            xpp.setInput(InStream, "UTF-8");
            processDocument(xpp);
            
        } catch (Exception e) {
            e.printStackTrace();
            
            iResult = -1;
        }

        return iResult ;
    }
    
    void cancel() {
    	mStop = true;
    }
    
    public void processDocument(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int eventType = xpp.getEventType();
        // Each event is handled before next is called, and mStop is checked only after advancing,
        // so cancel takes effect at the next loop test.
        do {
            if(eventType == XmlPullParser.START_TAG) {
            	processStartElement(xpp);
            } else if(eventType == XmlPullParser.END_TAG) {
            	processEndElement(xpp);
            } else if(eventType == XmlPullParser.IGNORABLE_WHITESPACE) {
            	NLogger.d("XML", "IGNORABLE_WHITESPACE");
            }
            
            // TEXT는 바로 다음에 들어와야 하므로 따로 처리한다.
            if(eventType == XmlPullParser.TEXT) {
            	processTrimmedText(xpp);
            	
                eventType = xpp.next();
            }
            else {
                eventType = xpp.next();
            }
            
        } while (eventType != XmlPullParser.END_DOCUMENT && mStop == false);
    }
    
    public void processStartElement(XmlPullParser xpp) {
        String name = xpp.getName();
        xpp.getNamespace();
        int iDepth = xpp.getDepth();
        
        if(mRootXPathFilterMatched) {
            mCurrElementName = name;
        }
        
        if(mXPathFilterList.size() > 0) {
        	
        	// Every filter sees every start tag, wherever it sits; when several filters complete
        	// on the same tag, the last one's index is kept.
        	for(int i=0; i<mXPathFilterList.size(); i++) {
        		 XPathFilter filter = mXPathFilterList.get(i);
        		
        		 if(filter.checkPath(name)) {
        			 mCurrElementName = name;
        	     	 mXPathNodeFilterIndex = i;
        		 }
        	}
        }
    	
        // Both the depth and the last token must match: with tokens result/items/item, an "item"
        // tag at depth 3 starts the root item, but one at depth 4 does not.
        if( iDepth == mRootXPathTokens.length && mRootXPathTokens[iDepth - 1].equalsIgnoreCase(name)) {
        	mRootXPathFilterMatched = true;
        	
        	if(mHandler != null) {
        		mHandler.onStartItem(name, null, FilterType.RootXPathFilter);
        	}
        }
        
    	// 하위 경로에서 Path를 찾아야 하는 경우
        else if(mSubFilterList != null && mSubFilterList.length > 0) {
        	
	        // mSubFilterList에서 일치하는 noe name이 있는 경우만 mSubFilterMatched를 true로 설정해준다.
	        for(int i=0; i<mSubFilterList.length; i++) {
	        	if(mSubFilterList[i].equalsIgnoreCase(name)) {
	        		mSubFilterMatched = true;
	        		return;
	        	}
	        }
        }
    }
    
    public void processEndElement(XmlPullParser xpp) {
        String name = xpp.getName();
        xpp.getNamespace();
        // For an end tag getDepth equals the depth of its start tag, so the same depth test closes
        // the root item.
        int iDepth = xpp.getDepth();
        
    	// 만일 하위 filter가 탐색중인 경우는 이를 닫아준다.
    	if(mSubFilterMatched) {
            mSubFilterMatched = false;
    	}
        
        if( iDepth == mRootXPathTokens.length ) {
        	if(mRootXPathTokens[iDepth - 1].equalsIgnoreCase(name)) {
        		mRootXPathFilterMatched = false;
        		
                if(mHandler != null) {
                	mHandler.onEndItem(name, null, FilterType.RootXPathFilter);
                }
        	}
        }

        // XPath 목록 필터의 매칭 상태를 해제한다.
        mXPathNodeFilterIndex = -1;
    }
    
    public void processTrimmedText(XmlPullParser xpp) {
    	
        String text = xpp.getText();
        
        // Whitespace 무시해준다. 특히 앞, 뒤 공백은 무시해준다.
        text = text.trim();
        
        // An XPath filter match takes precedence: its text is stored and reported as
        // XPathListFilter and is not also reported as root or sub-path text. Text that trims to
        // empty is dropped.
        if (mXPathNodeFilterIndex != -1) {
            if (text.startsWith("\n") == false && text.startsWith("\r") == false) {
            	if (text.length() > 0) {

            		NLogger.d("TAG", "matched");
            		
                	SAXNode node = new SAXNode();
                	node.mContent = text;
                	node.mName = mCurrElementName;
                	
                	mNodeList.add(node);
                	
                    if(mHandler != null) {
                    	mHandler.onElement(mCurrElementName, text, null, FilterType.XPathListFilter);
                    }
                }
            }
        }
        else if (mRootXPathFilterMatched || mSubFilterMatched) {
            if (text.startsWith("\n") == false && text.startsWith("\r") == false) {
            	if (text.length() > 0) {
            		
            		if(mHandler != null) {
            			
            			// When both flags are set, the text is reported as root XPath text.
            			if(mRootXPathFilterMatched) {
            				mHandler.onElement(mCurrElementName, text, null, FilterType.RootXPathFilter);
            			}
            			else {
            				mHandler.onElement(mCurrElementName, text, null, FilterType.SubPathFilter);
            			}
                    }
                }
            }
        }
    }
    
    public void processText (XmlPullParser xpp) throws XmlPullParserException
    {
    	// getTextCharacters writes the start into [0] and the length into [1] of the holder.
    	// Unlike processTrimmedText, this text is not trimmed.
    	char[] ch = xpp.getTextCharacters(holderForStartAndLength);
    	int start = holderForStartAndLength[0];
    	int length = holderForStartAndLength[1];
        
        // 여기서 Root XPath가 매칭된 경우는 이를 처리한다.
        if (mRootXPathFilterMatched || mSubFilterMatched) {
        	String text = String.copyValueOf(ch, start, length);
            if(mHandler != null) {
            	
    			if(mRootXPathFilterMatched) {
    				mHandler.onElement(mCurrElementName, text, null, FilterType.RootXPathFilter);
    			}
    			else {
    				mHandler.onElement(mCurrElementName, text, null, FilterType.SubPathFilter);
    			}
            }
        }
        else if (mXPathNodeFilterIndex == -1) {
    		NLogger.d("TAG", "matched");
        }
    }
}
