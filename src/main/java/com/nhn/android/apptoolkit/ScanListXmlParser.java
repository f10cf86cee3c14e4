package com.nhn.android.apptoolkit;

import com.nhn.android.baseapi.ByteArray;
import com.nhn.android.log.NLogger;

import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * Scans a raw UTF-8 byte buffer for item elements by matching bytes, without an XML parser.
 */
public class ScanListXmlParser {

	static final byte[] LEFT_ANGLE = {60, 47};
	static final byte[] RIGHT_ANGLE = {62};
	static final byte[] ITEM = {105, 116, 101, 109, 62};
	static final byte[] CDATA = {60, 33, 91, 67, 68, 65, 84, 65, 91};
	static final byte[] CDATA_END = {93, 93, 62};
	
	static final byte[] WSP = {32};			// Whitespace  0x20
	
	static final ByteArray ELEMENT_ITEM = new ByteArray("item>");
	static final ByteArray ELEMENT_SYNOPSYS = new ByteArray("synopsis");
	static final ByteArray CDATA_OPENING = new ByteArray("<![CDATA[");
	
	static final byte[] WSPS = {32, 13, 10};	// Whitespace & Carriage, Return
	String mRootXPath;
	String[] mXPathFilters;
	String[] mXPathTokens;

	String mCurrElementName;

	String mCurrXPathToken;		// 현재 검사중인 Token

	XPathColumnList mXPathColumnList;
	ListXmlParserHandler mHandler = null;
	
	String mXPathOpenTag;
	String mXPathCloseTag;
	
	int mPosition = 0;
	
	public ScanListXmlParser(ListXmlParserHandler handler) {
		mHandler = handler;
	}

	public void setRootXPath(String XPath) {
		mRootXPath = XPath;
		
		StringTokenizer tokenizer = new StringTokenizer( XPath, "/", false);
		mXPathTokens = new String[tokenizer.countTokens()];
		
		int iCount = 0;
		while(tokenizer.hasMoreTokens()) {
			mXPathTokens[iCount++] = tokenizer.nextToken();
		}
		
		// Both tags use only the last path token, so "/result/items/item" gives "<item>" and
		// "</item>". A path with no tokens throws here because iCount is 0.
		mXPathOpenTag = String.format("<%s>", mXPathTokens[iCount - 1]);
		mXPathCloseTag = String.format("</%s>", mXPathTokens[iCount - 1]);
	}
	
	public void setXPathColumnList(XPathColumnList List) {
		mXPathColumnList = List;
	}
	
	public void setFilterList(String[] FilterList) {
		mXPathFilters = FilterList;
	}

	int doParse(InputStream istream) {
		return 1;
	}
	
	ByteArray[] elementFilters = {
			new ByteArray("starScore"),
			new ByteArray("genre"),
			new ByteArray("thumbnail"),
			new ByteArray("painterId"),
			new ByteArray("subtitle"),
			new ByteArray("synopsis"),
			new ByteArray("modifyDate"),
			new ByteArray("titleId"),
			new ByteArray("itemTitle")
	};
	
	boolean mIsFilterMatched = false;
	int mCurrDepth = 0;
	
	// Scan을 시작하기 전에 configuration을 해준다.
	// 여기서는 ElementFilter를 만들어준다.
	void composeElementFilters() {
		// XPathFilter랑 XPathColumnList를 이용해서
		int iListSize = 0;
		
		if(mXPathColumnList != null) {
			iListSize = mXPathColumnList.length();
		}
		
		if(mXPathFilters != null) {
			iListSize += mXPathFilters.length;
		}
		
		// Replaces the default name list with the column names followed by the filter names. For
		// example, 3 columns and 2 filters give 5 names.
		elementFilters = new ByteArray[iListSize];
		
		int i = 0;
		
		if(mXPathColumnList != null) {
			for(String sXPath : mXPathColumnList.mDataMap.keySet()) {
				elementFilters[i++] = new ByteArray(sXPath);
			}
		}
		
		if(mXPathFilters != null) {
			for(String sFilter : mXPathFilters) {
				elementFilters[i++] = new ByteArray(sFilter);
			}
		}
	}

	/**
	 * Returns how many leading bytes belong to WSPS, checking at most iLength bytes. Returns 0
	 * when the first byte is not whitespace.
	 */
	static int skipWSPS(byte[] Source, int iLength) {
		
		int i;
		
		for(i=0; i<iLength; i++) {
			
			int j;
			for(j=0; j<WSPS.length; j++) {
				if(Source[i] == WSPS[j]) {
					// White space는 skip해준다.
					break;
				}
			}
			
			if(j == WSPS.length) {
				// 일치하지 않은 경우는 break한다.
				break;
			}
		}
		
		return i;
	}

	/**
	 * Finds ElementName's opening tag within the range and returns the UTF-8 text up to its
	 * closing tag, without any CDATA wrapper. On success mPosition is set past the closing tag. If
	 * no closing tag is found, it returns an empty string and leaves mPosition unchanged. A
	 * decoding failure returns null.
	 */
	String getElementText(byte[] Source, int iOffsetStart, int iLength, ByteArray ElementName) {
		
		String sResult = "";
		boolean isOutElement = false;
		boolean isCDATA = false;
		int iElementLength = ElementName.getLength();
		int iEnd = iOffsetStart + iLength;
		int iPosition = iOffsetStart;
		int i;	// position counter
		
		for(i=iOffsetStart; i<iEnd; i++) {
			
			// left angle 붙어있는 부분의 경우만 element name을 찾는다.
			if(Source[i] == LEFT_ANGLE[0]) {
				
				isOutElement = false;
				
				// angle 다음 문장 비교
				i++;
				
				if(Source[i] == LEFT_ANGLE[1]) {
					isOutElement = true;
					i++;
				}
				
				if( ElementName.startWith(Source, i) == true) {
					
					if(isOutElement) {
						// i has already passed the closing tag's two leading bytes. With text
						// starting at 10 and the name at 17, the length is 17 - 10 - 2 = 5.
						int iTextEnd = i - iPosition - 2;	// 2는 <, / 문자 사이에 넣음
						
						// CDATA인 경우 닫는 ]]> 길이만큼 제외한다.
						if(isCDATA) {
							iTextEnd -= CDATA_END.length;
						}
						
						// 다음 편집 시작 지점을 지정
						int iNextPos = i + iElementLength;
						
						if(Source[iNextPos] == RIGHT_ANGLE[0]) {
							// must be >
							iNextPos++;
						}
						
						String sContent;
						
						try {
							sContent = (new String(Source, iPosition, iTextEnd, "UTF-8"));
						}
						catch (Exception E) {
							return null;
						}
						
						 mPosition = iNextPos;
						 
						 return sContent;
					}
					else {
						// Element이 끝나고 CDATA type의 text가 있는 부분을 확인한다.
						int iNextStartPos = i + iElementLength;
						
						// > 넘어감
						if(Source[iNextStartPos] == RIGHT_ANGLE[0]) {
							iNextStartPos++;
						}
						
						// CDATA_OPENING이 뒤에 따라오는 경우는 이를 제거한다.
						if(CDATA_OPENING.startWith(Source, iNextStartPos)) {
							int iDiscardPos = iNextStartPos + CDATA_OPENING.getLength();
							iNextStartPos = iDiscardPos;
							isCDATA = true;
						}
						
						// Text starts after the opening tag and any CDATA opener. i is set one
						// byte back so the loop's i++ resumes the tag search at the text start.
						iPosition = iNextStartPos;
						i = iNextStartPos - 1;
					}
				}
			}
		}
		
		return sResult;
	}
	
	/**
	 * The opening item tag sets the start of the range. The closing tag extracts every filter
	 * element from that range. Always returns 0.
	 */
	int doParse(byte[] buffer, int length) {

        NLogger.d("LISTCONN", "########## Begin scanning ");
        
        int i=0;
        int iOffsetStart = 0;
        
        composeElementFilters();
        
    	// <로 시작하는 위치를 검색
		for(i=0; i<length; i++) {
			if(buffer[i] == LEFT_ANGLE[0]) {
				// <를 찾았다면
				int k = i + 1;
				int j;
				boolean isClosingElement = false;
				
				if(buffer[k] == LEFT_ANGLE[1]) {
					isClosingElement = true;
					k++;
				}
				
				for(j=0; j<ITEM.length; j++) {
					if(buffer[k + j] != ITEM[j]) {
						break;
					}
				}
				
				if(j == ITEM.length) {
					// 일치함
					
					// 마지막위치 기억해 놓는다.
					// j는 길이와 일치하므로 i는 마지막 > 다음 위치를 가리키도록 한다.
					i = k + j;
					
					// 시작 Element인 경우 iOffsetStart를 변경해준다.
					// iOffsetStart 이전 부분은 아직까지는 사용되지 않는다.
					if(isClosingElement == false) {
						try {
							iOffsetStart = i;
							new String(buffer, iOffsetStart - j, j, "UTF-8");
						}
						catch (Exception E) {
							NLogger.d("LISTCONN", "Error");
						}
					}
					else {

						// <item> ~ </item> 사이를 추출
						int iRealLength = i - j - iOffsetStart;
						
						try {
							// Scan한다.
							for(int l=0; l<elementFilters.length; l++) {
								ByteArray byteArray = elementFilters[l];
								
								mPosition = iOffsetStart;
								getElementText(buffer, iOffsetStart, iRealLength, byteArray);
								
								// Each filter searches from where the previous match ended, so
								// elements must appear in elementFilters order.
								iRealLength -= mPosition - iOffsetStart;
								iOffsetStart = mPosition;
							}
							
							// mPosition is reset so the next item does not inherit this item's
							// offset.
							mPosition = 0;
						}
						catch (Exception E) {
							mPosition = 0;
							NLogger.d("CONN", "Encoding Error 0 !!");
						}
					}
				}
				else {
					i = k;
				}
			}
		}
		
		NLogger.d("LISTCONN", "########## End scanning ");
		
		return 0;
	}
}
