/*
 * Reads an XML stream into a DOM tree and looks up elements by slash-separated paths.
 * createDomParser builds the document with external entities disabled where the factory supports
 * it and keeps it in mXmlDoc. getElementByXPath then walks down from a parent element one child
 * name at a time, and getElementNodeData turns a found element's text or CDATA child into a
 * string. A parse must succeed before the root-based lookup is used, since that lookup reads
 * mXmlDoc.
 */
package com.nhn.android.apptoolkit;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ListXmlParser {

	Document mXmlDoc = null;
	String mRootXPath;

	ListXmlParserHandler mHandler = null;
	XPathColumnList mXPathColumnList = null;
	
	public ListXmlParser(ListXmlParserHandler handler) {
		mHandler = handler;
	}
	
	public void setRootXPath(String XPath) {
		mRootXPath = XPath;
	}
	
	public void setXPathColumnList(XPathColumnList list) {
		mXPathColumnList = list;
	}
	
	/**
	 * Returns 1 when the stream parsed into a DOM and 0 when parsing failed; the tree walk runs
	 * only after a successful parse.
	 */
	public int doParse(InputStream istream) {
		boolean bResult;

		bResult = createDomParser(istream);
		if ( bResult ) {
			traverseDOMTree();
		}

		if ( bResult == false)
			return 0;

		return 1;
	}
	
	//------------------------------------------------------------------------------
	// DOM 파싱만 수행하고 결과를 돌려준다.
	//------------------------------------------------------------------------------
	public boolean parseDomOnly(InputStream istream) {
		boolean bResult = createDomParser(istream);
		return bResult;
	}
	

	//------------------------------------------------------------------------------
	// 이 함수를 이용시 결과로 떨어지는 노드의 데이타를 뽑을려면 
	// getElementNodeData()를 사용하도록 한다.
	//------------------------------------------------------------------------------
	boolean createDomParser(InputStream stream) {
		boolean bResult = true;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();       
		factory.setIgnoringElementContentWhitespace(true);
		try {
			// External general and parameter entities are turned off so that entity content is not
			// loaded from outside the stream; a factory that rejects either feature keeps its
			// default settings.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 지원하지 않는 파서에서는 기본 설정을 사용한다.
		}
		DocumentBuilder builder = null;

		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return false;
		}

		try {	
			// mXmlDoc is replaced only on success; on a SAX or I/O error it keeps its previous
			// value and false is returned.
			mXmlDoc = builder.parse(stream);
		} catch (SAXException e) {
			e.printStackTrace();
			bResult = false;
		}
		catch (IOException e) {
			e.printStackTrace();
			bResult = false;
		}

		return bResult;
	}

	//------------------------------------------------------------------------------
	// XPath식으로 Element를 찾는다.
	//------------------------------------------------------------------------------
	public Element getElementByXPath(String XPath) {
		// Starts from the document root, so mXmlDoc must already hold a parsed document.
		return getElementByXPath(mXmlDoc.getDocumentElement(), XPath);
	}
	
	public Element getElementByXPath( Element parentElement, String XPath ) {
		
		Element foundNode = null;
		StringTokenizer tokenizer = new StringTokenizer( XPath, "/", false);
		NodeList nodeList = parentElement.getChildNodes();
	
		// The first token is skipped because the search begins among parentElement's children; for
		// example "/result/item" from the root element skips "result" and looks for an "item"
		// child of the root.
		tokenizer.nextToken();
		while (tokenizer.hasMoreTokens() && nodeList != null) {
			String pathElement = tokenizer.nextToken();

			boolean bContinue = false;
			// Only the first child element whose name matches case-insensitively is followed;
			// later siblings with the same name are never reached.
			for (int i=0; i<nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					if ( element.getNodeType() == Element.ELEMENT_NODE && element.getNodeName().equalsIgnoreCase(pathElement)) {
						bContinue = true;
						foundNode = element;
						nodeList = element.getChildNodes();
						break;
					}
				}
			}
			
			// A step with no matching child makes the whole lookup return null. A one-token path
			// returns null without searching, and a path with no tokens makes the first nextToken
			// throw NoSuchElementException.
			if(bContinue == false) {
				foundNode = null;
				
				break;
			}
		}

		return foundNode;
	}
	
	//------------------------------------------------------------------------------
	// XMLNode내 모든 값을 합쳐서 파란다.(get XPath data)
	//------------------------------------------------------------------------------
	private String getNodeAllValue( NodeList list ) {

		String sPath = "";

		// Only TEXT_NODE values are joined; elements and CDATA sections in the list are skipped,
		// and a null list gives an empty string.
		if (null != list) {
			int length   = list.getLength();

			for (int loop=0; loop < length; loop++) {
				if( list.item(loop).getNodeType() == Node.TEXT_NODE )
					sPath += list.item(loop).getNodeValue();
			} 
		}
		return sPath;
	}

	//------------------------------------------------------------------------------
	// 결과로서 떨어지는 노드의 모든값을 돌려준다.
	// Ex) 리스트노드를 입력해야한다.  
	//------------------------------------------------------------------------------
	public String getElementNodeData( Element node ) {

		NodeList nodeList = node.getChildNodes();
		String result = "";

		// The first text or CDATA child decides the result: a text node returns all text children
		// joined, while a CDATA node returns only that section's data. For example, children CDATA
		// then text return just the CDATA text; no such child gives "".
		for( int i = 0; i < nodeList.getLength(); ++i ){
			if( nodeList.item(i).getNodeType() == Node.TEXT_NODE ){
				result = getNodeAllValue( nodeList );
				break;
			}
			else if( nodeList.item(i).getNodeType() == Node.CDATA_SECTION_NODE ){
				CDATASection temp  = (CDATASection) nodeList.item(i);
				result = temp.getData();
				break;
			}
		}

		return result;
	}

	boolean traverseDOMTree() {
		
		getElementByXPath(mXmlDoc.getDocumentElement(), mRootXPath);

		return false;
	}
	
}
