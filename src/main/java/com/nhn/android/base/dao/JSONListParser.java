/*
 * Parses a JSON object text with org.json and walks it depth-first, reporting the parts picked out
 * by the filters to a JListParserHandler. A root JPath is a list of key names, one for each
 * nesting depth. When the key at the path's last depth is reached, its value goes to
 * parseRootJPath, and from there each object gets onStartItem, one onElement for each key, then
 * onEndItem. Keys named in the sub-filter list that have a non-empty value are reported as
 * JNodeFilter elements. mDepth is shared by the recursion and tells which path token is compared.
 * cancel() sets mStop, which the loops check before each step.
 */
package com.nhn.android.base.dao;

import com.nhn.android.log.NLogger;

import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONListParser {
	
	public interface JListParserHandler {
		void onStartParse(); 
		void onStartItem(String jPath, Object obj, FilterType filterType); 
		void onElement(String node, String text, Object obj, FilterType filterType);
		void onEndItem(String node, Object obj, FilterType filterType);
		void onEndParse();
	}
	
	public enum FilterType {
		None,
		RootJPathFilter,	// Extract JObject by RootXPath
		JPathListFilter,	// Extract JObject by JPathListFilter filter
		JNodeFilter 			// Extract JObject text value by JNodeList filter
	}

	/**
	 * Splits a slash-separated path into key tokens; StringTokenizer drops empty tokens, so
	 * "/items//item" gives ["items", "item"], while "" or "/" gives zero tokens.
	 */
	public static class JPath {
		public String mJPath;	
		public String mJPathTokens[];
		/**
		 * Starts at -1, where both token getters return null; traverse increments it once for each
		 * path key it matches.
		 */
		int mPosition = -1;
		
		public JPath() {
			mJPath = null;
			mJPathTokens = null;
		}
		
		public JPath(String jpath) {
			setJPath(jpath);
		}
		
		public void setJPath(String jpath) {
			mJPath = jpath;
			StringTokenizer stok = new StringTokenizer(jpath, "/", false);
			mJPathTokens = new String[stok.countTokens()];
			int i=0;
			while(stok.hasMoreTokens()) {
				mJPathTokens[i++] = stok.nextToken();
			}
		}
		
		/**
		 * Returns the token at mPosition and then advances, or null before the first match or past
		 * the last token.
		 */
		public String getNextToken() {
			if(mPosition != -1 && mJPathTokens.length > mPosition) {
				return mJPathTokens[mPosition++];
			} else {
				return null;
			}
		}

		public String getCurrToken() {
			if(mPosition != -1 && mJPathTokens.length > mPosition) {
				return mJPathTokens[mPosition];
			} else {
				return null;
			}
		}

		public int getTokenCount() {
			return (mJPathTokens != null) ? mJPathTokens.length : 0;
		}
	}
	
	String mFilterNodes[] = null;
	JPath mRootJPath = null;
	Vector<JPath> mJPathList = null;
	JListParserHandler mHandler = null;
	boolean mStop = false;
	/**
	 * Current nesting depth, raised before each recursive descent and lowered after it, and used
	 * as the index into the root path tokens.
	 */
	int mDepth = 0;

	public JSONListParser(JListParserHandler handler) {
		mHandler = handler;
	}

	public void setRootJPath(String rootJPath) {
		if(rootJPath == null) {
			mRootJPath = null;
		} else {
			mRootJPath = new JPath(rootJPath);
		}
	}

	public void setSubFilterList(String filterNodes[]) {
		mFilterNodes = filterNodes;
	}
	
	public void addJPathFilter(String filterJPath) {
		if(mJPathList == null) {
			mJPathList = new Vector<JPath>();
		}
		mJPathList.add(new JPath(filterJPath));
	}
	
	/**
	 * Reads the bytes available() reports in one read and decodes them with the platform charset;
	 * returns -1 when none are available or on error, 1 otherwise, and makes no onStartParse or
	 * onEndParse calls, unlike the String overload.
	 */
	public int doParse(InputStream inputStream) {
		int ret=-1;
		try {
			int len = inputStream.available();
			if(len > 0) {
				byte [] jsonBytes = new byte[len];
				inputStream.read(jsonBytes);
				
				JSONObject json = new JSONObject(new String(jsonBytes));
				 traverse(json);
				 
				 ret = 1;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * onEndParse runs on success and on failure; since traverse catches its own exceptions, a -1
	 * here mostly comes from text that is not a JSON object.
	 */
	public int doParse(String jsonString) {
		int ret=-1;
		try {
			mHandler.onStartParse();
			JSONObject json = new JSONObject(jsonString);
			traverse(json);
			mHandler.onEndParse();
			ret = 1;
		} catch(Exception e) {
			e.printStackTrace();
			mHandler.onEndParse();
			ret = -1;
		}
		
		return ret;
	}

	/**
	 * Callers check mFilterNodes for null and emptiness before calling this.
	 */
	boolean isFilteredElement(String elementName) {
		for(String filter : mFilterNodes) {
			if(elementName.equals(filter)) {
				return true;
			}
		}
		return false;
	}

	// Parser filtered JSON Object Start
	void parseJObjet(JSONObject json) throws Exception {
		JSONArray array = json.names();
		String tagName;

		// tagName is the path token at mDepth, which here is the path's last depth, e.g. "item"
		// for "items/item", or "" when the path has no tokens.
		if(mHandler != null && mRootJPath != null) {
			tagName = (mRootJPath.mJPathTokens.length > 0) ? mRootJPath.mJPathTokens[mDepth] : "";
			mHandler.onStartItem(tagName, json, FilterType.RootJPathFilter);
		}

		for(int onode=0; array != null && onode<array.length(); onode++) {
			if(mStop) {
				break;
			}
			// An exception thrown here leaves the object without onEndItem; parseRootJPath catches
			// it and moves to the next array element.
			tagName = array.getString(onode);
			String nodeValue = json.getString(tagName);
			if(mHandler != null) {
				mHandler.onElement(tagName, nodeValue, json, FilterType.RootJPathFilter);
			}
		}
	
		if(mHandler != null && mRootJPath != null && !mStop) {
			tagName = (mRootJPath.mJPathTokens.length > 0) ? mRootJPath.mJPathTokens[mDepth] : "";
			mHandler.onEndItem(tagName, json, FilterType.RootJPathFilter);
		}
	}

	// Parses the JSON object, or each JSON object of an array, found at the root JPath
	void parseRootJPath(Object json) {
		if(json instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray)json;
			for(int i=0; i<jsonArray.length() && !mStop; i++) {
				try {
					// A non-object element fails this cast, and the catch below skips it.
					JSONObject obj = (JSONObject)jsonArray.get(i);
					if(obj instanceof JSONObject) {
						parseJObjet(obj);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

		} else if(json instanceof JSONObject) {
			try {
				parseJObjet((JSONObject)json);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Returns false when cancelled or on error, true when the whole subtree was walked
	boolean traverse(Object json) {
		if(mStop) {
			return false;
		}
		
		try {
			if(json instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray)json;
				for(int i=0; i<jsonArray.length(); i++) {
					if(mStop) {
						return false;
					}
					// Array elements sit one depth below the array's key, so a root path needs one
					// extra token for each array level, and that token is never compared.
					mDepth++;
					traverse(jsonArray.get(i));
					mDepth--;
				}
			} else if(json instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject)json;
				JSONArray array = jsonObject.names();

				String tagName;
				for(int onode=0; onode<array.length(); onode++) {
					if(mStop) {
						return false;
					}
					tagName = array.getString(onode);

					// By default a key is not descended into; the root path match or the
					// sub-filter check below can clear this flag.
					boolean bskipNode = true;

					if(mRootJPath != null && mRootJPath.mJPathTokens.length > mDepth && tagName.equals(mRootJPath.mJPathTokens[mDepth])) {
						mRootJPath.mPosition++;

						// On the last path token the value is handed over as the item root and its
						// subtree is not walked further.
						if(mDepth+1 == mRootJPath.mJPathTokens.length) {
							parseRootJPath(jsonObject.get(tagName));
						} else {
							bskipNode = false;
						}
					} else if(mRootJPath != null && mRootJPath.mJPathTokens.length == 0) {	// Parse from root
						// With an empty path the whole current object is the item and the loop
						// ends after its first key.
						parseRootJPath(jsonObject);
						return true;
					}

					// With a sub-filter list, matching keys are reported and not descended into,
					// while all other keys are descended into whether or not the root path
					// matched.
					if(mFilterNodes != null && mFilterNodes.length > 0) {
						if(isFilteredElement(tagName)) {
							// optString gives "" for a missing key, so the length check drops
							// missing and empty values alike.
							String nodeValue = jsonObject.optString(tagName);
							if(nodeValue != null && nodeValue.length() > 0) {
								NLogger.d("JSON", "Element [ " + tagName + " : " + nodeValue + "]");
								if(mStop) {
									return false;
								}
								if(mHandler != null) {
									mHandler.onElement(tagName, nodeValue, jsonObject, FilterType.JNodeFilter);
								}
							}
						} else {
							bskipNode = false;
						}
					}

					if(!bskipNode) {
						mDepth++;
						traverse(jsonObject.get(tagName));
						mDepth--;
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Nothing in this class clears mStop, so a cancelled instance stops every later parse at once.
	 */
	public void cancel() {
		mStop = true;
	}
}
