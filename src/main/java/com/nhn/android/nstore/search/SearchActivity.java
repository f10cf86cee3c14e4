/*
 * Lets the user type a keyword, shows either stored search history or server auto-completion
 * suggestions in a list, and loads search results into a web view fragment. Each text change goes
 * through searchTextWatcher into requestAutoCompletetion. An empty word fills SuggestListAdapter
 * from history, and a non-empty word starts an AutoCompletetionConnector whose reply reaches
 * autoCompletionListResultListener. The watcher writes mKeyword, and getSearchUrl reads it, so the
 * loaded URL follows the last text change. Enter, the search key, the search button and list
 * clicks all end in pushResultPage. Focusing the text field removes the result fragment again.
 */
package com.nhn.android.nstore.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.dao.AutoCompletetionConnector;
import com.nhn.android.nstore.main.optionmenu.CreateOptionMenu;
import com.nhn.android.nstore.main.optionmenu.OptionMenuLoginAfterMyAppsListListener;
import com.nhn.android.nstore.main.optionmenu.PrepareOptionMenu;
import com.nhn.android.nstore.main.optionmenu.SelectedOptionMenu;
import com.nhn.android.nstore.stats.NClicks;

import java.net.URLEncoder;
import java.util.Vector;

public class SearchActivity extends NStoreBaseActivity {
	private static String TAG = "appstore/SearchActivity";
	private static final String EMPTY_STRING = "";
	/**
	 * Built once when the class loads, from the "nstore-host" config value or the given default;
	 * getSearchUrl appends the encoded keyword after "q=".
	 */
	private static final String BASE_URL = AppstoreAppConfig.getInstance().getValue("nstore-host", "http://m.appstore.example") + "/appstore/s2/inapp/search/appSearch.nhn?t=apps&fs=apps&q=";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstore_search);

		searchTextArea = findViewById(R.id.searchTextArea);
		upperMoveButton = findViewById(R.id.search_upperMoveButton);
		searchButton = findViewById(R.id.search_searchButton);
		searchText = (EditText)findViewById(R.id.searchText);
		searchTextDefaultInfo = (TextView)findViewById(R.id.searchTextDefaultInfo);
		searchTextDeleteButton = findViewById(R.id.searchTextDeleteButton);
		
		mListView = (ListView)findViewById(R.id.searchAutoCompletionList);
		mListAdapter = new SuggestListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setBackgroundColor(0xffffffff);
		
		searchTextArea.setOnClickListener(onClickListener);
		upperMoveButton.setOnClickListener(onClickListener);
		searchButton.setOnClickListener(onClickListener);
		searchTextDeleteButton.setOnClickListener(onClickListener);
		searchText.setOnKeyListener(onKeyListener);
		searchText.addTextChangedListener(searchTextWatcher);
		searchText.setOnFocusChangeListener(onFocusChangeListener);

		centerTypeSpinner = (Spinner)findViewById(R.id.centerType);
		paymentTypeSpinner = (Spinner)findViewById(R.id.paymentType);

		ArrayAdapter<String> centerTypeAdapter = new ArrayAdapter<String>(this, R.layout.search_spinner_text_style, CenterTypeSpinner.centerType);
		ArrayAdapter<String> paymentTypeAdapter = new ArrayAdapter<String>(this, R.layout.search_spinner_text_style, PaymentTypeSpinner.paymentType);
		centerTypeSpinner.setAdapter(centerTypeAdapter);		
		paymentTypeSpinner.setAdapter(paymentTypeAdapter);
		
		centerTypeSpinner.setSelection(0, false);
		paymentTypeSpinner.setSelection(0, false);
		centerTypeSpinner.setOnItemSelectedListener(onItemSelectedListener);
		paymentTypeSpinner.setOnItemSelectedListener(onItemSelectedListener);
		
		// An empty word shows the stored history and makes no network request.
		requestAutoCompletetion(EMPTY_STRING);
	}

	/**
	 * Builds a popup over the auto-completion layout that shares mListAdapter and the item click
	 * listener, places it 140 px below the top centre, then resizes it to a height of 500 while
	 * keeping its width.
	 */
	private void showTestPopupWindow(){		
			
			   View popupView = getLayoutInflater().inflate(R.layout.appstore_auto_completion_list, null);

			   
			    autoCompletePopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			    autoCompletePopup.setTouchable(true);
			    autoCompletePopup.setOutsideTouchable(true);
			    
			    ListView listView = (ListView)popupView.findViewById(R.id.search_AutoCompletionList);
			    listView.setAdapter(mListAdapter);
			    listView.setOnItemClickListener(mOnItemClickListener);
			    // we can set one of the following constant values for screen location within a parent view:
			    // Gravity.CENTER, Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL, Gravity.LEFT, Gravity.TOP etc.
			    autoCompletePopup.showAtLocation(popupView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 140);
			    
			    autoCompletePopup.update(autoCompletePopup.getWidth(), 500);
			   
	}
	
    /**
     * The latest auto-completion request; each non-empty request replaces it, and
     * cancelAutoCompletetionConnector closes it and sets it to null.
     */
    private AutoCompletetionConnector mConnector;
    private View upperMoveButton = null;
    private View searchTextArea = null;
    private EditText searchText = null;
    private TextView searchTextDefaultInfo = null;
    private View searchButton = null;
    private View searchTextDeleteButton = null;
    private Spinner centerTypeSpinner = null;
    private Spinner paymentTypeSpinner = null;
    private ListView mListView = null;
    private SuggestListAdapter mListAdapter = null;
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// All four views share this listener, so the view id selects the action.
			switch (view.getId()) {
			case R.id.search_upperMoveButton:
				onBackPressed();
				break;
			case R.id.searchTextArea:
				searchText.setSelected(true);
				break;
			case R.id.searchTextDeleteButton:
				deleteSearchText();
				break;
			case R.id.search_searchButton:
				search();
				//nclick - 검색버튼.
				NClicks.send("sch.search");
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Clearing the text also runs searchTextWatcher, which sets mKeyword to "" and shows the
	 * history list.
	 */
	private void deleteSearchText() {
		mKeyword = null;
    	searchText.setText(EMPTY_STRING);
    	removeWebView();
    	showKeyboard(true);
	}

	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
			// Only an ACTION_DOWN of Enter or Search returns true and is consumed; other keys, and
			// key-up events, fall back to default handling.
			boolean processed = true;
			
			switch( keyEvent.getAction() ) {
			case KeyEvent.ACTION_DOWN:
				switch( keyCode )
				{
				case KeyEvent.KEYCODE_ENTER:
					NLogger.i(TAG, "엔터 클릭");
					search();
					break;
				case KeyEvent.KEYCODE_SEARCH:
					NLogger.i(TAG, "키패드 search버튼 클릭");
					search();
					break;
				default:
					processed = false;
					break;
				}
				break;
			default:
				processed = false;
				break;
			}

			return processed;
		}
	};
	
    /**
     * Showing first moves focus to the field, because showSoftInput acts on the focused view;
     * hiding uses the field's window token.
     */
    public void showKeyboard(boolean show) {
        final InputMethodManager mInputManager = (InputMethodManager)(getSystemService(Context.INPUT_METHOD_SERVICE));
        if (show) {
        	searchText.requestFocus();
        	mInputManager.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        } else {
        	mInputManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }

	/**
	 * Codes of the current spinner selections; both are refreshed whenever either spinner changes.
	 */
	private String centerCode = null;
	private String paymentCode = null;
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
			CenterTypeSpinner centerType = null;
			PaymentTypeSpinner paymentType = null;
			
			// The spinner that fired gives its new position, and the other spinner's current
			// position is read, so both codes stay in step.
			switch (parent.getId()) {
			case R.id.centerType:

		    	centerType = CenterTypeSpinner.find(position, CenterTypeSpinner.BOTH_GAME_APP);
		    	centerCode = centerType.getCode();

				paymentType = PaymentTypeSpinner.find(paymentTypeSpinner.getSelectedItemPosition(), PaymentTypeSpinner.BOTH_PAYMENT_FREE);
				paymentCode = paymentType.getCode();
				
				break;
			case R.id.paymentType:

				centerType = CenterTypeSpinner.find(centerTypeSpinner.getSelectedItemPosition(), CenterTypeSpinner.BOTH_GAME_APP);
				centerCode = centerType.getCode();
				
				paymentType = PaymentTypeSpinner.find(position, PaymentTypeSpinner.BOTH_PAYMENT_FREE);
				paymentCode = paymentType.getCode();

				break;
			default:
				break;
			}
			
		}
	};

PopupWindow autoCompletePopup = null;

/**
 * Only code 200 updates the list; any other code leaves the current list as it is.
 */
final JSONDataConnectorListener autoCompletionListResultListener = new JSONDataConnectorListener(){
	@Override
	public void onResult(int nCode, HttpJsonDataConnector connector) {
		
		//정상처리
		if( nCode == 200 ) {
			String word = ((AutoCompletetionConnector)connector).mKeyword;
			
			Vector<String> list =((AutoCompletetionConnector)connector).getWorList();
			
			if(!list.isEmpty()){
				mListAdapter.setData(list, word, false);
			}else{
				// An empty suggestion list is passed as null, together with the requested word.
				mListAdapter.setData(null, word, false);
			}
			
		}
	}
};

    TextWatcher searchTextWatcher = new TextWatcher(){
    	// Holds the word typed while a request is still running; each new change overwrites it, so
    	// only the newest word is sent.
    	String queueSearchWord = null;
    	
		@Override
		public void afterTextChanged(Editable editable) {
			String searchWord = editable.toString();
	    	
	    	if( TextUtils.isEmpty(searchWord) ){
	    		searchTextDefaultInfo.setVisibility(View.VISIBLE);
	    	}else{
	    		searchTextDefaultInfo.setVisibility(View.GONE);
	    	}
	    	
	    	// Stores the raw, untrimmed text; getSearchUrl later encodes this value.
	    	mKeyword = searchWord;

	    	//자동완성 요청이 진행중이라면.
	    	if( mConnector != null && mConnector.isProgress() ) {
	        	//대기중은 캔슬하고 서치한다. --> 덮어쓰는식으로
	        	if( searchWord.length() > 0 )
	        		showEmptyList(false);
	        	// A request is still running, so the word is queued and a 50 ms poll sends it once
	        	// the request finishes.
	        	queueSearchWord = searchWord;
	    		tryAutoCompleteionSearch();
	    	} else {
		    	// No request is running: any finished connector is closed, the queue is cleared so
		    	// a pending poll stops, and the word is requested at once.
		    	cancelAutoCompletetionConnector();
		    	queueSearchWord = null;
		    	requestAutoCompletetion(searchWord);
	    	}

	    	setDeleteButton();
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		// Runs on the UI thread through postDelayed. While the connector is busy, the poll
		// schedules itself again; once it is idle, the poll sends the queued word and clears the
		// queue.
		void tryAutoCompleteionSearch() {
			searchTextArea.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Null means a direct request has already consumed or cleared the queued word.
					if( queueSearchWord != null ) {
						if( mConnector != null && mConnector.isProgress() ) {
							tryAutoCompleteionSearch();
						}
						
						if( mConnector != null &&  !mConnector.isProgress() ) {
							requestAutoCompletetion(queueSearchWord);
							queueSearchWord = null;
						}
					} else {
						NLogger.d(TAG, "queue에 들어간 자동완성 단어 비었음.");
					}
				}
			}
			, 50
			);
		}

		
	};

	
	/**
	 * Gaining focus removes the result fragment so the list shows again and opens the keyboard;
	 * losing focus hides the keyboard.
	 */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {          
	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
	    	
	        if (hasFocus) {	//포커스가 있을경우
	        	removeWebView(); 
	        	showKeyboard(true);
            	
            	// The delete button appears only when the trimmed text is non-empty.
            	if( TextUtils.isEmpty(getSearchText()) == false ){
            		searchTextDeleteButton.setVisibility(View.VISIBLE);
            	}
            	
	        }
	        
	        if( hasFocus == false )		//포커스가 없을경우 
	        	showKeyboard(false);
	    }
	};

 
	/**
	 * Text is replaced only when it differs from mKeyword, which avoids a second watcher pass and
	 * request for the same word. The cursor moves to the end only while the field has focus.
	 */
	private void setEditText(final String keyword, boolean activateEnabled) {
		if( mKeyword == null || mKeyword.equals(keyword) == false ) {
    		searchText.setText(keyword);
    		if( searchText.hasFocus() == true ) searchText.setSelection(searchText.length());
    	}
		
    	searchText.setEllipsize(TextUtils.TruncateAt.END);
    	searchText.setSingleLine();
    	
	}
	
	final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			
			//전체 삭제 이벤트 처리
			if( view instanceof SuggestListAdapter.HistoryDeleteCell ){

				// Clears the stored history, then the adapter's data, then shows the empty
				// message.
				AutoCompletetionConnector.clearAll();
				//Adapter 데이타 삭제
				mListAdapter.clearAll();

				//삭제 메시지 띄우기.
				showEmptyList(true);
				//adapter변경 refresh를 위한  UI쓰레드 
				view.post(new Runnable() {
					@Override
					public void run() {
						mListAdapter.notifyDataSetChanged();	//새로그려라
						mListAdapter.notifyDataSetInvalidated();
					}
				});
			}else{
				// Items are keyword strings; a null item is ignored.
				String searchWord = (String)mListAdapter.getItem(position);
			    if( searchWord != null ){   		
					//히스토리 클릭하면 검색어로 바꾸고. 
		    		setEditText(searchWord, false);
		    		
		    		pushResultPage(searchWord);
		    		
		    		// Only a clicked suggestion is added to history; clicking an existing history
		    		// entry does not add it again.
		    		if( mListAdapter.mHistory == false ) {
		    			AutoCompletetionConnector.addKeywordIntoHistory(searchWord);	
		    		}
			    }
			}
	    		
		}
	}; 
	
private void showEmptyList(boolean show){
		
		if(!show){
			findViewById(R.id.emptySearchList).setVisibility(View.GONE);
		}else{
			findViewById(R.id.emptySearchList).setVisibility(View.VISIBLE);
		}
		
	}


/**
 * A non-empty word creates a fresh connector and overwrites mConnector without closing the old
 * one. An empty word shows the history with an empty highlight word and the history flag set, plus
 * the empty message when no history exists. Both branches return true.
 */
private boolean requestAutoCompletetion(String searchWord) {
		
		if( TextUtils.isEmpty(searchWord) == false ) {
			showEmptyList(false);
			
			mConnector = new AutoCompletetionConnector();
			
			mConnector.request(searchWord, autoCompletionListResultListener);
				return true;
			
		}else{
			

			Vector<String> history = AutoCompletetionConnector.getHistoryList();
			
			if(history == null || history.size() == 0){
				showEmptyList(true);
			}else{
				showEmptyList(false);
			}
			
			mListAdapter.setData(history, "", true);
			
			return true;
		}
	}



/**
 * Visibility follows mKeyword, the last text seen by the watcher.
 */
private void setDeleteButton(){
	
	if(mKeyword != null && mKeyword.length() > 0)
		searchTextDeleteButton.setVisibility(View.VISIBLE);
	else
		searchTextDeleteButton.setVisibility(View.GONE);
		
}
    
    /**
     * After this, mConnector is null, so the next text change takes the immediate-request branch.
     */
    private void cancelAutoCompletetionConnector() {
    	if( mConnector != null ) {
    		mConnector.close();	// 기존 호출중인 것은 무시한다.
    		mConnector = null;
    	}

    }
    @Override
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
    	// When the result for request code 6000 is RESULT_CANCELED, the options-menu login
    	// listener is removed from LoginManager.
    	if( requestCode == 6000) {
    		if( resultCode == RESULT_CANCELED ) {
    			LoginManager.getInstance().removeLoginEventListener(optionMenuLoginAfterMyAppsListListener);
    		}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	protected void onDestroy() {
    	// Drops the fragment reference and closes any pending auto-completion request before the
    	// activity is torn down.
    	searchResultWebViewFragment = null;
    	cancelAutoCompletetionConnector();
    	super.onDestroy();
	}

	//검색결과 보여주는 webviewFragment
	SearchResultWebViewFragment searchResultWebViewFragment = null;
	
	/**
	 * Returns the trimmed text, or "" when the field has no Editable.
	 */
	private String getSearchText(){
		String searchword = EMPTY_STRING;
		Editable edit = searchText.getText();
		
		if(edit != null){	
			searchword = searchText.getText().toString().trim();
		}
		
		return searchword;
	}
	
	private void search(){
		String searchWord = getSearchText();
		// Text made only of spaces counts as empty here, so the history list is shown.
		if( searchWord.length() == 0) {	//공백의 경우 히스토리 목록을 보여준다
			removeWebView();
			showEmptyList(true);
			requestAutoCompletetion(EMPTY_STRING);
		} else {
			// An explicit search is saved into history before its results load.
			AutoCompletetionConnector.addKeywordIntoHistory(searchWord);
			pushResultPage(searchWord);
		}
	}
	
	private String mKeyword;
	/**
	 * commitAllowingStateLoss lets the removal run even after the state has been saved, at the
	 * cost of it not being restored.
	 */
	synchronized void removeWebView() {
		if( searchResultWebViewFragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.remove(searchResultWebViewFragment);
			ft.commitAllowingStateLoss();
			searchResultWebViewFragment = null;
		}
	}
	
	/**
	 * The delete button is hidden while results are shown. The URL comes from mKeyword, not from
	 * searchWord.
	 */
	synchronized void pushResultPage(String searchWord){
		searchTextDeleteButton.setVisibility(View.GONE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		searchResultWebViewFragment = new SearchResultWebViewFragment(getSearchUrl());
		ft.replace(R.id.searchWebView, searchResultWebViewFragment);
		ft.commitAllowingStateLoss();
	}

	private String getSearchUrl(){
		// Uses the one-argument URLEncoder.encode. For example, if mKeyword is " chess app", the
		// query becomes "+chess+app", because the raw text is untrimmed and spaces encode as "+".
		return BASE_URL + URLEncoder.encode(mKeyword);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return CreateOptionMenu.createOption(menu, this);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		PrepareOptionMenu.prepareMenu(menu, this);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		// Passes the login listener so menu actions that need a login can continue after it.
		SelectedOptionMenu.processMenu(menuItem, this, optionMenuLoginAfterMyAppsListListener);
		return super.onOptionsItemSelected(menuItem);
	}
	
	/**
	 * Created while the activity is being constructed, with a reference to this activity.
	 */
	OptionMenuLoginAfterMyAppsListListener optionMenuLoginAfterMyAppsListListener = OptionMenuLoginAfterMyAppsListListener.newInstance(this);
}
