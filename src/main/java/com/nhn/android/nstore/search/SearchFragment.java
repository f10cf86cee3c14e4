/*
 * Runs the search screen: a text box, a suggestion list and buttons, all wired up in onCreateView.
 * Each text change goes through searchTextWatcher. It either asks AutoCompletetionConnector for
 * suggestions or, while a request is still running, queues the word and retries every 50 ms. An
 * empty box shows the stored search history instead. Suggestions arrive in
 * autoCompletionListResultListener and go to SuggestListAdapter. A search from the button, Enter,
 * the keypad search key or a list tap opens SearchActivity with the word, and history taps are not
 * stored again. mKeyword mirrors the raw box text and drives the delete button and setEditText.
 */
package com.nhn.android.nstore.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.nhn.android.appstore.R;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.common.ui.NStoreFragment;
import com.nhn.android.nstore.dao.AutoCompletetionConnector;

import java.util.Vector;

/**
 * 검색화면. 검색어 입력과 자동완성 목록을 처리하고, 검색결과는 {@link SearchActivity}로 넘긴다.
 */
public class SearchFragment extends NStoreFragment {

    private static String TAG = "appstore/SearchActivity";

    private static final String EMPTY_STRING = "";
    // 이전화면 이동버튼.
    private View upperMoveButton = null;

    private View searchTextArea = null;

    // 서치 텍스트.
    private EditText searchText = null;

    private View searchButton = null;

    private View searchTextDeleteButton = null;

    private Spinner centerTypeSpinner = null;
    private Spinner paymentTypeSpinner = null;

    //search
    private ListView mListView = null;

    private SuggestListAdapter mListAdapter = null;

    /**
     * Raw, untrimmed box text as last seen by afterTextChanged. deleteSearchText sets it to null
     * just before the cleared text sets it again through the watcher. setDeleteButton and
     * setEditText read it.
     */
    private String mKeyword;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Routes each clickable view of the layout by id. The text area click only marks the
            // EditText selected; it does not give it focus.
            switch (v.getId()) {
                case R.id.search_upperMoveButton:
                    getActivity().onBackPressed();
                    break;
                case R.id.searchTextArea:
                    searchText.setSelected(true);
                    break;
                case R.id.searchTextDeleteButton:
                    deleteSearchText();
                    break;
                case R.id.search_searchButton:
                    search();
                    break;
            }
        }
    };

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = true; // keycode와 요청된 액션에 따라서 이벤트를 소비여부를 결젇함.

            // Only key-down is handled, so each Enter press runs search once. The matching key-up
            // and every other key return false and fall through to the EditText's own handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        NLogger.i(TAG, "엔터 클릭");
                        search();
                        break;
                    case KeyEvent.KEYCODE_SEARCH:
                        NLogger.i(TAG, "키패드 search버튼 클릭");
                        search();
                        break;
                    default:
                        result = false;
                }
            } else {
                result = false;
            }
            return result;
        };

    };


    private String centerCode = null;
    private String paymentCode = null;
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            CenterTypeSpinner centerType;
            PaymentTypeSpinner paymentType;
            switch (parent.getId()) {
                case R.id.centerType:
                    centerType = CenterTypeSpinner.find(position, CenterTypeSpinner.BOTH_GAME_APP);
                    centerCode = centerType.getCode();

                    paymentType = PaymentTypeSpinner.find(paymentTypeSpinner.getSelectedItemPosition(),
                            PaymentTypeSpinner.BOTH_PAYMENT_FREE);
                    paymentCode = paymentType.getCode();

                    break;
                case R.id.paymentType:
                    centerType = CenterTypeSpinner.find(centerTypeSpinner.getSelectedItemPosition(),
                            CenterTypeSpinner.BOTH_GAME_APP);
                    centerCode = centerType.getCode();

                    paymentType = PaymentTypeSpinner.find(position, PaymentTypeSpinner.BOTH_PAYMENT_FREE);
                    paymentCode = paymentType.getCode();

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    SearchResultWebViewFragment searchResultWebViewFragment = null;

    final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // In history mode the delete cell is the extra last row. Tapping it wipes the stored
            // history and the adapter's word list.
            if (view instanceof SuggestListAdapter.HistoryDeleteCell) {
                AutoCompletetionConnector.clearAll();
                mListAdapter.clearAll();
                showEmptyList(true);
                // The notifications are posted to the view's message queue, so they run after this
                // click callback returns.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        mListAdapter.notifyDataSetChanged();
                        mListAdapter.notifyDataSetInvalidated();
                    }
                });
            } else {
                // getItem returns null for a position past the word list, so such a row does
                // nothing here.
                String keyword = (String) mListAdapter.getItem(position);
                if (keyword != null) {
                    // setText inside setEditText fires searchTextWatcher, which then requests
                    // suggestions for the tapped word.
                    setEditText(keyword, false);
                    pushResultPage(keyword);
                    // Only suggestion taps are added to history; in history mode the word already
                    // came from the history list.
                    if (mListAdapter.mHistory == false) {
                        AutoCompletetionConnector.addKeywordIntoHistory(keyword);
                    }
                }
            }
        }
    };

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // On gaining focus the keyboard opens, and the delete button is shown when the trimmed
            // text is non-empty. This listener never hides the button.
            if (hasFocus) { // 키보드 올리기.
                showKeyboard(true);

                if(!TextUtils.isEmpty(getSearchText())) {
                    searchTextDeleteButton.setVisibility(View.VISIBLE);
                }
            }

            if (hasFocus == false) { // 키보드 내리기.
                showKeyboard(false);
            }
        }
    };

    View searchLayout = null;

    /**
     * Showing first requests focus on searchText so that showSoftInput is called on the focused
     * view. Hiding uses searchText's window token with no flags.
     */
    public void showKeyboard(boolean show) {
        InputMethodManager mInputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (show == true) {
            searchText.requestFocus();
            mInputManager.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            mInputManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }

    /**
     * setText fires searchTextWatcher, which sets mKeyword to the empty string, leads to the
     * history list and hides the delete button, all before the keyboard is raised.
     */
    private void deleteSearchText() {
        mKeyword = null;
        searchText.setText(EMPTY_STRING);
        showKeyboard(true);
    }

    /**
     * Surrounding whitespace is trimmed, so a box holding only spaces counts as empty. A null
     * Editable gives the empty string.
     */
    private String getSearchText() {
        Editable searchWord = searchText.getText();

        if (searchWord != null) {
            return searchWord.toString().trim();
        } else {
            return EMPTY_STRING;
        }
    }




    //------------------------------------------------------------------
    // A : auto completetion
    //------------------------------------------------------------------
    private AutoCompletetionConnector mConnector;

    /**
     * 자동 완성 데이터 처리 로직.
     */
    final JSONDataConnectorListener autoCompletionListResultListener = new JSONDataConnectorListener() {
        @Override
        public void onResult(int nCode, HttpJsonDataConnector connector) {

            // Only code 200 updates the list; any other code leaves the previous rows on screen.
            if (nCode == 200) {
                AutoCompletetionConnector result = (AutoCompletetionConnector) connector;
                String word = result.mKeyword;
                Vector<String> words = result.getWorList();

                // An empty result passes null, and setData then clears the rows while keeping the
                // old list object and mode.
                if (!words.isEmpty()) {
                    mListAdapter.setData(words, word, false);
                } else {
                    mListAdapter.setData(null, word, false);
                }
            }
        }
    };

    TextWatcher searchTextWatcher = new TextWatcher() {

        // 처리중일 경우, queue에 대기중인 단어.
        String queueSearchWord = null;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable sequence) {
            // Kept untrimmed, unlike getSearchText, so a box of spaces still shows the delete
            // button.
            String searchWord = sequence.toString();
            mKeyword = searchWord;

            // While a request runs, the word is queued instead of sent. Each change overwrites
            // queueSearchWord, so only the latest word waits.
            if(mConnector != null && mConnector.isProgress()) {
                if(searchWord.length() > 0) {
                    showEmptyList(false);
                }
                queueSearchWord = searchWord;
                tryAutoCompleteionSearch();
            } else {
                // Otherwise the current connector is closed and dropped, the queue is emptied, and
                // the word is requested at once.
                cancelAutoCompletetionConnector();
                queueSearchWord = null;
                requestAutoCompletetion(searchWord);
            }
            setDeleteButton();
        }

        /**
         * 자동완성 네트워크 대기처리.
         */
        void tryAutoCompleteionSearch() {
            // Polls every 50 ms on the text area's handler. While the connector is busy it
            // reschedules; once idle it sends the queued word and clears the queue. If mConnector
            // is null, neither branch runs. Each busy text change starts its own chain, and chains
            // that find the queue empty only log.
            searchTextArea.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if(queueSearchWord != null) {
                        if(mConnector != null && mConnector.isProgress()) {
                            tryAutoCompleteionSearch();
                        }
                        if(mConnector != null && !mConnector.isProgress()) {
                            requestAutoCompletetion(queueSearchWord);
                            queueSearchWord = null;
                        }
                    } else {
                        NLogger.d(TAG, "queue에 들어간 자동완성 단어 비었음.");
                    }
                }
            }, 50L);
        }
    };

    /**
     * Closes and forgets the current connector; does nothing when there is none.
     */
    private void cancelAutoCompletetionConnector() {

        if (mConnector != null) {
            mConnector.close();
            mConnector = null;
        }
    }

    /**
     * 자동완성 데이터 요청처리
     */
    private boolean requestAutoCompletetion(String word) {

        // Empty input shows the stored history in history mode with an empty keyword, so the
        // adapter adds the delete row. Other input starts a new connector whose result reaches
        // autoCompletionListResultListener. The method always returns true.
        if (word == null || word.length() == 0) {

            Vector<String> history = AutoCompletetionConnector.getHistoryList();

            if (history == null || history.size() == 0) {
                showEmptyList(true);
            } else {
                showEmptyList(false);
            }
            // A null history passes null, which empties the rows without switching to history
            // mode.
            mListAdapter.setData(history, EMPTY_STRING, true);
        } else {
            showEmptyList(false);
            // 새로 요청함.
            mConnector = new AutoCompletetionConnector();
            // The new connector replaces mConnector, so the watcher's isProgress checks follow
            // this latest request.
            mConnector.request(word, autoCompletionListResultListener);
        }
        return true;
    }
    //----------------------------------------------------------------
    // Z : auto completetion
    //----------------------------------------------------------------

    /**
     * 검색화면 뷰 생성 및 이벤트 리스너 등록.
     */
     @Override
     public View onCreateView(LayoutInflater inflater,
             ViewGroup container, Bundle savedInstanceState) {
         // The layout uses container for its layout params but is not attached to it here; the
         // framework adds the returned view itself.
         searchLayout = inflater.inflate(R.layout.appstore_search, container, false);

         searchTextArea = (View)searchLayout.findViewById(R.id.searchTextArea);
         upperMoveButton = (View)searchLayout.findViewById(R.id.search_upperMoveButton);
         searchButton = (View)searchLayout.findViewById(R.id.search_searchButton);

        //search
        searchText = (EditText) searchLayout.findViewById(R.id.searchText);
        searchTextDeleteButton = (View) searchLayout.findViewById(R.id.searchTextDeleteButton);
        mListView = (ListView)searchLayout.findViewById(R.id.searchAutoCompletionList);
        mListAdapter = new SuggestListAdapter();
        mListView.setAdapter(mListAdapter);


        mListView.setOnItemClickListener(mOnItemClickListener);

         //etc event listener listen rule
        searchTextArea.setOnClickListener(onClickListener);
        upperMoveButton.setOnClickListener(onClickListener);
        searchButton.setOnClickListener(onClickListener);
        searchTextDeleteButton.setOnClickListener(onClickListener);
        // Key, text and focus listeners all go on the EditText; the text watcher is what drives
        // autocompletion.
        searchText.setOnKeyListener(onKeyListener);
        searchText.addTextChangedListener(searchTextWatcher);
        searchText.setOnFocusChangeListener(onFocusChangeListener);


        return searchLayout;
     }

     private void search() {

         // The trimmed text decides the path. Empty text shows the history list; otherwise the
         // word is saved to history before SearchActivity opens.
         String searchWord = getSearchText();

         if(searchWord.length() == 0) {
             showEmptyList(true);
             requestAutoCompletetion(EMPTY_STRING);
         } else {
            AutoCompletetionConnector.addKeywordIntoHistory(searchWord);
            pushResultPage(searchWord);
         }
     }

    /**
     * Starts SearchActivity from the hosting activity with the word under the "searchWord" extra;
     * synchronized on this fragment.
     */
    synchronized void pushResultPage(String searchWord) {

        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("searchWord", searchWord);
        getActivity().startActivity(intent);
    }


     private void showEmptyList(boolean show) {
     }

    /**
     * The text is replaced only when it differs from mKeyword, so an unchanged word does not fire
     * the watcher and request again. With focus, the caret moves to the end. The box is made
     * single-line with end ellipsis either way.
     */
    private void setEditText(String keyword, boolean editable) {

        if (mKeyword == null || !mKeyword.equals(keyword)) {
            searchText.setText(keyword);
            if (searchText.hasFocus()) {
                searchText.setSelection(searchText.length());
            }
        }

        searchText.setEllipsize(TextUtils.TruncateAt.END);
        searchText.setSingleLine();
    }

    /**
     * Hidden when mKeyword is null or empty, shown otherwise. mKeyword is untrimmed, so a single
     * space shows the button.
     */
    private void setDeleteButton() {

        if (mKeyword == null || mKeyword.length() <= 0) {
            searchTextDeleteButton.setVisibility(View.GONE);
        } else {
            searchTextDeleteButton.setVisibility(View.VISIBLE);
        }
    }

}
