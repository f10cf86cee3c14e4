/*
 * Loads an XML list, fetched over HTTP with GET or POST or read from a file, and feeds it through
 * a SAX parser whose callbacks build one DbRow per root item. Subclasses store those rows by
 * overriding the updateRow and updateItem hooks, and the registered handler is told the result.
 * create must run before the setXPath methods and before parsing, because it builds the parser and
 * takes the DbManager. The DbManager must already be open when parsing uses a transaction. mState
 * is shared between stop and the parse and response paths, so results that arrive after stop are
 * not reported.
 */
package com.nhn.android.apptoolkit;

import com.nhn.android.log.NLogger;
import com.nhn.android.network.HttpContent;
import com.nhn.android.network.HttpMessage;
import com.nhn.android.network.HttpRequestParam;
import com.nhn.android.network.HttpSession;
import com.nhn.android.network.HttpSessionHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.http.impl.cookie.DateParseException;

public class ListConnection implements HttpSessionHandler, ListXmlParserHandler
{
	protected HttpSession mHttpSession;
	ScanListXmlParser mScanXmlParser;
    protected SAXListXmlParser mXmlParser;
	protected ListConnectionHandler mHandler;
	XPathColumnList mXPathColumnList;

	String[] mSubXPathFilter;

	String[] mXPathFilterList;
	protected ListItemTable mListItemTable;
	
	protected DbManager mDbManager;
	
	// DB 입력처리를 위한 변수
	DbRow mCurrRow;
	DbRow mCurrSubRow;
	
	protected boolean mUseDB;
	/**
	 * Holds one of the STATE_ values; parseXML and onResult skip their callbacks while it is
	 * STATE_STOPPING or STATE_STOPPED.
	 */
	protected int mState;
	public String mCookie;

	public static final int TYPE_LIST = 0;
	public static final int TYPE_FILE = 1;
	public static final int TYPE_DB = 2;			

	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;
	public static final int METHOD_DELETE = 2;
	
	public static final int STATE_INITIAL = 0;
	public static final int STATE_UNKNOWN = -1;
	public static final int STATE_SENT_REQUEST = 1;
	public static final int STATE_RECV_RESPONSE = 2;
	public static final int STATE_STOPPING = 3;
	public static final int STATE_STOPPED = 4;
	
	String mPathName;
	
	String mTableName = "ToonList_TBL";
	
	/**
	 * When true, parseXML wraps the whole parse in a single database transaction.
	 */
	boolean mUseTransaction = true;
	
	public ListConnection()
	{
		mHandler = null;
		mScanXmlParser = null;
		mXmlParser = null;
		mXPathColumnList = null;
		mSubXPathFilter = null;
		mXPathFilterList = null;
		mListItemTable = new ListItemTable(10);
		mDbManager = null;
		mCurrRow = null;
		mCurrSubRow = null;
		
		mPathName = null;
		mUseDB = true;
		mState = STATE_UNKNOWN;
		
		mState = STATE_INITIAL;
	}

	/**
	 * Builds the SAX parser with this object as its callback target and takes the shared
	 * DbManager; returns true.
	 */
	public boolean create(int storageType, boolean use_db, String xml_list)
	{		
        mXmlParser = new SAXListXmlParser(this);		
		mDbManager = DbManager.getInstance();
		return true;
	}

	public boolean create(boolean use_db)
	{		
        mXmlParser = new SAXListXmlParser(this);
		mDbManager = DbManager.getInstance();
		return true;
	}
	
	/**
	 * Any earlier session is closed and replaced, and the stored cookie is copied into the new
	 * one. For POST, the query string after '?' is split into form parameters: "a=1&b" becomes
	 * a="1" and b="". A '?' at position 0 is not treated as a query start. The full URL is still
	 * passed to open, and the state becomes STATE_SENT_REQUEST before the request starts.
	 */
	public boolean openURL(String url, int method)
	{
		boolean flag = false;
		
		if( mHttpSession == null)
			mHttpSession = new HttpSession(this);
		else {
			mHttpSession.close();
			mHttpSession = new HttpSession(this);
		}
		mHttpSession.mCookie = mCookie;
		
		if (method == ListConnection.METHOD_POST) {
			mHttpSession.create(HttpSession.METHOD_POST);
			HttpRequestParam rp = mHttpSession.getRequestParam();
			if (rp != null) {
				int findex = url.indexOf('?');
				if (findex > 0) { 
					String postUrl = url.substring(findex + 1);
					StringTokenizer st = new StringTokenizer(postUrl, "&");
					
					String key, value;					
					while (st.hasMoreTokens()) {
						String pair = st.nextToken();
						int eq = pair.indexOf('=');
						key = eq >= 0 ? pair.substring(0, eq) : pair;
						value = eq >= 0 ? pair.substring(eq + 1) : "";
						rp.add(key, value);
					}
				}
			}
		} else {
			mHttpSession.create();
		}
		
		mState = STATE_SENT_REQUEST;
		flag = mHttpSession.open(url);
		
		return flag;
	}

	/**
	 * Only an existing regular file is parsed. The stream is closed even when parsing fails, and
	 * any exception yields false.
	 */
	public boolean openFile(String pathName)
	{
		boolean flag = false;
		
		File file = new File(pathName);		
		if (file.isFile() && file.exists()) {
			try {
				FileInputStream fin = new FileInputStream(file);
				try {
					flag = parseXML(fin);
				} finally {
					fin.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return flag;
	}

	/**
	 * STATE_STOPPING is set before the session is closed and the parser cancelled, so callbacks
	 * that run during shutdown already see it.
	 */
	public void stop()
	{
		mState = STATE_STOPPING;
		if (mHttpSession != null)
			mHttpSession.close();
		if (mXmlParser != null)
			mXmlParser.cancel();
		mState = STATE_STOPPED;
	}

	public void close()
	{
		stop();
	}

	public void setEventHandler(ListConnectionHandler handler)
	{
		mHandler = handler;
	}

	public void setXPathColumn(String mainXPath, XPathColumnList xpath_elements)
	{
		mXmlParser.setRootXPath(mainXPath);
		mXPathColumnList = xpath_elements;
	}

	/**
	 * The sub-XPath list goes both to the parser and to mSubXPathFilter; when that list is
	 * non-empty, each root item also gets a sub row.
	 */
	public void setXPathColumn(String mainXPath, XPathColumnList xpath_elements, String[] sub_Xpath)
	{
		mXmlParser.setRootXPath(mainXPath);
		mXmlParser.setSubFilterList(sub_Xpath);
		mXPathColumnList = xpath_elements;
		mSubXPathFilter = sub_Xpath;
	}

	public void setXPathFilterList(String[] xpath_list)
	{
		for (int i = 0; i < xpath_list.length; i++) {
			mXmlParser.addXPathFilter(xpath_list[i]);
		}
	}

	public void setPathNameToSave(String pathName)
	{
		mPathName = pathName;
	}

	public int getErrorCode()
	{
		return 0;
	}

	/**
	 * Subclasses can override this to supply their own row type for every parsed item.
	 */
	protected DbRow createDbRow()
	{
		return new DbRow();
	}

	/**
	 * Maps each node name from the parser to itself, so duplicate names collapse into one entry.
	 */
	public Map<String, String> getSubRowList()
	{
		Map<String, String> subRowList = new HashMap<String, String>();

		
		Vector<SAXListXmlParser.SAXNode> nodeList = mXmlParser.getNodeList();		
		
		if (nodeList != null) {
			for (int i = 0; i < nodeList.size(); i++) {
				SAXListXmlParser.SAXNode node = nodeList.get(i);
				subRowList.put(node.mName, node.mName);
			}
		}

		return subRowList;
	}

	/**
	 * In transaction mode an exception skips setTransactionSuccessful, so endTransaction in
	 * finally rolls back every row written during this parse, and false is returned. On success,
	 * onUpdatedTable runs only if stop was not called meanwhile.
	 */
	protected boolean parseXML(InputStream in)
	{
		if(mUseTransaction) {
			try {
				mDbManager.getDB().beginTransaction();				
				mXmlParser.doParse(in);
				mDbManager.getDB().setTransactionSuccessful();				
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			} finally {
				mDbManager.getDB().endTransaction();
			}
		} else {
			mXmlParser.doParse(in);
		}
		
		
		if (mState != ListConnection.STATE_STOPPING && mState != ListConnection.STATE_STOPPED) {
			onUpdatedTable();
			return true;
		}
		
		return false;
	}
	
	protected boolean parseXML(byte[] data, int len)
	{
		mScanXmlParser.doParse(data, len);
		
		if (mState != ListConnection.STATE_STOPPING && mState != ListConnection.STATE_STOPPED) {
			onUpdatedTable();
			return true;
		} else {
			return false;
		}
	}	
	

	/**
	 * Called at the end of every root item with the collected rows; the base version stores
	 * nothing and returns true.
	 */
	protected boolean updateRow(DbRow parentRow, DbRow subRow)
	{
		return true;
	}

	protected boolean updateItem(String columnName, String item)
	{
		return true;
	}

	/**
	 * Reports RESULT_SUCCESS with this connection to the handler; a DateParseException from the
	 * handler is only printed.
	 */
	protected void onUpdatedTable()
	{
		NLogger.d("LISTCONN", "onUpdatedTable");
		NLogger.d("LISTCONN",String.format("Item Count = %d", mListItemTable.size()));
		
		if (mHandler != null)
			try {
				mHandler.onResult(ListConnectionHandler.RESULT_SUCCESS, this);
			} catch (DateParseException e) {
				e.printStackTrace();
			}
	}	

	public ListItemTable getListItemTable()
	{
		return mListItemTable;
	}

	/**
	 * Callback from the HTTP session. A 200 response with content is parsed. A false parse result
	 * reports RESULT_FAIURE unless stopping; an exception reports the raw status, which is 200. A
	 * 200 with no content reports nothing. Every other status is forwarded unchanged. Nothing at
	 * all is reported once stopping has begun.
	 */
	@Override
	public void onResult(int status, Object data)
	{
		HttpMessage msg = (HttpMessage) data;
		
		HttpContent content;
		long begin_time = System.currentTimeMillis();
						
		if (mState != ListConnection.STATE_STOPPING && mState != ListConnection.STATE_STOPPED) {
					
			switch (status) {
			case 200:
				content = msg.getContent();
				
				if (content != null) {
					
					long interval = System.currentTimeMillis() - begin_time;
					NLogger.d("XML SCAN", String.format("intverval=%d ms", interval));					
					
					begin_time = System.currentTimeMillis();
					
					try {
						String s = new String(content.getBytes());
						NLogger.d("DATA", s);
						InputStream is = new ByteArrayInputStream(content.getBytes());
						NLogger.d("LISTCONN", "******* Start XML Parsing!!");
						if (!parseXML(is)) {				 			
							if (mHandler != null && mState != ListConnection.STATE_STOPPING && mState != ListConnection.STATE_STOPPED)
								mHandler.onResult(ListConnectionHandler.RESULT_FAIURE, this);
						}						
						is.close();
					} catch (Exception ex) {
						ex.printStackTrace();
						
						if (mHandler != null) {
							try {
								mHandler.onResult((status), this);
							} catch (DateParseException e) {
		
								e.printStackTrace();
							}
						}
					}
					NLogger.d("LISTCONN", "******** End XML Parsing!!");
					interval = System.currentTimeMillis() - begin_time;
					NLogger.d("XML SAX", String.format("intverval=%d ms", interval));
				}
				break;				
			default:				
				if (mHandler != null) {
					try {
						mHandler.onResult((status), this);
					} catch (DateParseException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	@Override
	public void onProgress(int nCode, Object data)
	{
	}

	int getElementText(byte[] data, int offset, byte[] tag_name)
	{		
		return 0;
	}
	
	/**
	 * Replaces any existing file at mPathName with data; nothing happens when no path is set.
	 * Write errors are printed, but an IOException from createNewFile reaches the caller.
	 */
	void writeDataToFile(byte[] data) throws IOException
	{
		int len = data.length; 

		
		if(mPathName != null) {
			File f = new File(mPathName);
			if(f.exists()) {
				f.delete();
			}

			if (f.createNewFile()) {
				try {
					FileOutputStream out = new FileOutputStream(f);
					out.write(data, 0, len);			
					out.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
			}
		}
	}
		
	/**
	 * A root item starts a fresh row, and a fresh sub row only when sub filters are set; the
	 * previous row is simply replaced.
	 */
	@Override
	public void onStartItem(String name, Object node, SAXListXmlParser.FilterType filterType) {
		if (filterType == SAXListXmlParser.FilterType.RootXPathFilter) { // Item Find to Insert DB
			mCurrRow = createDbRow();
			if (mSubXPathFilter != null && mSubXPathFilter.length > 0) {
				mCurrSubRow = createDbRow();
			}

		} else if (filterType == SAXListXmlParser.FilterType.XPathListFilter) { // Listup
		}
		
	}
	
	/**
	 * Hands the finished rows to updateRow, then clears the sub row so elements between items
	 * cannot land in it.
	 */
	@Override
	public void onEndItem(String name, Object node, SAXListXmlParser.FilterType filterType) {
		
		if (filterType == SAXListXmlParser.FilterType.RootXPathFilter) {
			updateRow(mCurrRow, mCurrSubRow);
						
			if (mSubXPathFilter != null && mSubXPathFilter.length > 0) {
				mCurrSubRow = null;
			}
			
		} else if (filterType == SAXListXmlParser.FilterType.XPathListFilter) { // Listup
		}
	}
	
	/**
	 * List-filter elements go to updateItem under their raw name. For the others, an element
	 * reported as a sub path is added to the sub row when its name matches a sub filter, ignoring
	 * case. Separately, a name with a mapped column is added to the main row under that column. A
	 * name without one falls back to the sub row when it matches a sub filter.
	 */
	@Override
	public void onElement(String name, String value, Object node, SAXListXmlParser.FilterType filterType) {
		
		// XPath에 대한 칼럼명을 가져온다. 이 칼럼이 DB에 저장될 item의 필드 이름이 된다.
		String columnName = mXPathColumnList.getColumn(name);
	
		if (filterType == SAXListXmlParser.FilterType.XPathListFilter) { // Listup
			updateItem(name, value);
		} else {
			if (filterType == SAXListXmlParser.FilterType.SubPathFilter) {
				for (int i = 0; i < mSubXPathFilter.length; i++) {
					if (mSubXPathFilter[i].equalsIgnoreCase(name)) {
						mCurrSubRow.add(name, value);
						break;
					}
				}			
			}
			
			if (columnName != null && columnName.length() > 0) {
				mCurrRow.add(columnName, value);
			} else {
				if (mSubXPathFilter != null && mSubXPathFilter.length > 0) {
					for (int i = 0; i < mSubXPathFilter.length; i++) {
						if (mSubXPathFilter[i].equalsIgnoreCase(name)) {
							mCurrSubRow.add(name, value);
							break;
						}
					}	
				}
			} 					
		}
	}	
}
