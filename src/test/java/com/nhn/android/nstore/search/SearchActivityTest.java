/*
 * Tests the search screen opened from the home's search button: typed text asks the stub server
 * for completions, a picked word or the search button loads the results page in a web-view
 * fragment and keeps the word in the history, and blank text searches nothing while the history
 * list is shown.
 */
package com.nhn.android.nstore.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.dao.AutoCompletetionConnector;
import com.nhn.android.nstore.main.NStoreActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Search from the home's search button, with autocomplete words from the server and the search history. */
public class SearchActivityTest extends StoreTestCase {

    @Test
    public void typedWordsAreCompletedAndSearched() {
        SearchActivity search = openSearch();
        EditText field = (EditText) search.findViewById(R.id.searchText);
        field.setText("메");
        // The first completion request sends the typed text behind a prefix in its q parameter.
        assertEquals("app_a_메", awaitRequests("/ac", 1).get(0).param("q"));
        // Lets the server's reply reach the completion list before it is read.
        settle(200);
        List<String> words = shownWords(search);
        assertTrue(words.toString(), words.contains("메일") && words.contains("간단 메모"));

        // picking a word searches it and keeps it in the history
        ListView list = (ListView) search.findViewById(R.id.searchAutoCompletionList);
        // Clicking the list item at the word's position searches it, as a user's tap would.
        list.performItemClick(null, words.indexOf("메일"), 0);
        settle(200);
        // The picked word reaches the results URL percent-encoded, while below the space in
        // "puzzle game" becomes '+'.
        assertEquals(RESULTS + "%EB%A9%94%EC%9D%BC", resultsUrl(search));
        assertTrue(AutoCompletetionConnector.getHistoryList().contains("메일"));

        // the search button searches the typed word
        field.setText("puzzle game");
        search.findViewById(R.id.search_searchButton).performClick();
        settle(200);
        assertEquals(RESULTS + "puzzle+game", resultsUrl(search));
        // The newest search is first in the history.
        assertEquals("puzzle game", AutoCompletetionConnector.getHistoryList().get(0));
    }

    @Test
    public void aBlankWordIsNotSearchedAndTheHistoryIsShown() {
        // Seeded before opening, so the screen has a history word to show for blank text.
        AutoCompletetionConnector.addKeywordIntoHistory("날씨");
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.searchText)).setText("   ");
        settle(100);
        search.findViewById(R.id.search_searchButton).performClick();
        settle(200);
        // No results fragment means the blank text was not searched.
        assertNull(search.getSupportFragmentManager().findFragmentById(R.id.searchWebView));
        assertEquals("[날씨]", shownWords(search).toString());
        // Still one entry: the blank text was not added to the history.
        assertEquals(1, AutoCompletetionConnector.getHistoryList().size());
    }

    /**
     * Results path and query up to the search word; resultsUrl strips the server's base so URLs
     * compare against it.
     */
    private static final String RESULTS = "/appstore/s2/inapp/search/appSearch.nhn?t=apps&fs=apps&q=";

    private static SearchActivity openSearch() {
        NStoreActivity home = Robolectric.buildActivity(NStoreActivity.class).setup().get();
        settle(300);
        home.findViewById(R.id.searchButton).performClick();
        Intent intent;
        // Skips the home's other started screens until the search screen's intent; with none,
        // intent is null.
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !SearchActivity.class.getName().equals(intent.getComponent().getClassName())) {
            // the start's own popups
        }
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Null items are skipped, so only words are returned.
     */
    private static List<String> shownWords(SearchActivity search) {
        ListView list = (ListView) search.findViewById(R.id.searchAutoCompletionList);
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object word = list.getAdapter().getItem(i);
            if (word != null) {
                words.add((String) word);
            }
        }
        return words;
    }

    private static String resultsUrl(SearchActivity search) {
        SearchResultWebViewFragment results = (SearchResultWebViewFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.searchWebView);
        // Fails unless the results fragment exists and its view is shown.
        assertFalse(results == null || results.getView() == null || results.getView().getVisibility() != View.VISIBLE);
        return Shadows.shadowOf(results.getWebView()).getLastLoadedUrl().replace(server.url(""), "");
    }
}
