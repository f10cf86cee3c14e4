/*
 * Feeds fixed JSON and XML to three list parsers and checks what each reports. LazyApplication ON
 * means no application is created for these tests. A single Rows class implements both handler
 * interfaces: each item's elements go into an ordered map, added to rows when the item ends. The
 * JSON handler also puts elements of the node-filter type into nodes. The scan parser test instead
 * records each element text the parser extracts, in the order read.
 */
package com.nhn.android.apptoolkit;

import static org.junit.Assert.assertEquals;

import com.nhn.android.base.dao.JSONListParser;
import com.nhn.android.baseapi.ByteArray;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** The JSON and XML list parsers turn each item under the root path into a row (no application start). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ListParsersTest {

    /** Collects the rows that the parsers hand their handler. */
    static class Rows implements JSONListParser.JListParserHandler, ListXmlParserHandler {
        /**
         * One ordered map per item, in document order.
         */
        final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        /**
         * Values of the JSON elements reported with the node-filter type, keyed by name.
         */
        final Map<String, String> nodes = new LinkedHashMap<String, String>();
        /**
         * Map of the item being read; the XML handler sets it to null between items.
         */
        Map<String, String> current;

        public void onStartParse() {
        }

        public void onEndParse() {
        }

        public void onStartItem(String name, Object param, JSONListParser.FilterType type) {
            current = new LinkedHashMap<String, String>();
        }

        /**
         * Elements of the node-filter type go to nodes, all others to the current item.
         */
        public void onElement(String name, String value, Object param, JSONListParser.FilterType type) {
            (type == JSONListParser.FilterType.JNodeFilter ? nodes : current).put(name, value);
        }

        public void onEndItem(String name, Object param, JSONListParser.FilterType type) {
            rows.add(current);
        }

        public void onStartItem(String name, Object node, SAXListXmlParser.FilterType type) {
            current = new LinkedHashMap<String, String>();
        }

        public void onElement(String name, String value, Object node, SAXListXmlParser.FilterType type) {
            // current is null before the first XML item and after each onEndItem, so elements
            // outside an item are dropped.
            if (current != null) {
                current.put(name, value);
            }
        }

        public void onEndItem(String name, Object node, SAXListXmlParser.FilterType type) {
            rows.add(current);
            current = null;
        }
    }

    @Test
    public void jsonItemsUnderTheRootPathBecomeRowsAndFilteredNodesAreReported() {
        Rows rows = new Rows();
        JSONListParser parser = new JSONListParser(rows);
        // Slash-separated path to the array whose entries become items.
        parser.setRootJPath("result/appList");
        // "code" sits outside the item array and is expected to arrive as a filtered node.
        parser.setSubFilterList(new String[] { "code" });

        // doParse returns 1 for this document and -1 for text that is not JSON.
        assertEquals(1, parser.doParse("{\"code\":\"0\",\"result\":{\"appList\":["
                + "{\"appId\":\"100001\",\"appName\":\"간단 메모\"},{\"appId\":\"100002\",\"appName\":\"오늘 날씨\"}]}}"));

        // Two entries in appList give two rows, in array order.
        assertEquals(2, rows.rows.size());
        assertEquals("오늘 날씨", rows.rows.get(1).get("appName"));
        assertEquals("0", rows.nodes.get("code"));
        assertEquals(-1, new JSONListParser(rows).doParse("not json"));
    }

    @Test
    public void xmlItemsUnderTheRootPathBecomeRows() throws Exception {
        Rows rows = new Rows();
        SAXListXmlParser parser = new SAXListXmlParser(rows);
        // Each userinfo element under message becomes one item.
        parser.setRootXPath("/message/userinfo");
        XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
        xpp.setInput(new StringReader("<message><userinfo><id>memo</id><nickname>메모</nickname></userinfo>"
                + "<userinfo><id>sky</id><nickname>하늘</nickname></userinfo></message>"));

        parser.processDocument(xpp);

        assertEquals(2, rows.rows.size());
        assertEquals("sky", rows.rows.get(1).get("id"));
        assertEquals("메모", rows.rows.get(0).get("nickname"));
    }

    @Test
    public void theScanParserReadsTheColumnAndFilterElementsOfAnItem() throws Exception {
        final List<String> texts = new ArrayList<String>();
        // The subclass records every text the parser extracts and returns it unchanged, so parsing
        // behaves as before.
        ScanListXmlParser parser = new ScanListXmlParser(new Rows()) {
            @Override
            String getElementText(byte[] source, int start, int length, ByteArray name) {
                String text = super.getElementText(source, start, length, name);
                texts.add(text);
                return text;
            }
        };
        XPathColumnList columns = XPathColumnList.newInstance();
        // Maps column "id" to the element id; the filter list adds nickname.
        columns.addColumnXPath("id", "id");
        parser.setXPathColumnList(columns);
        parser.setFilterList(new String[] { "nickname" });
        byte[] xml = "<list><item><id>memo</id><nickname>메모</nickname></item></list>".getBytes("UTF-8");

        // The length argument is the whole buffer here.
        parser.doParse(xml, xml.length);

        // The column element's text comes first, then the filter element's, in document order.
        assertEquals("[memo, 메모]", texts.toString());
    }
}
