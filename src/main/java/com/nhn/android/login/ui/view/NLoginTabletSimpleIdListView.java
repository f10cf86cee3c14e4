/*
 * Shows stored login ids in a tablet layout, with an optional description line above the list and
 * an optional margin view. On construction it asks for secure ids for all stored ids when there
 * are any, and refreshes when that result comes back. The host then calls setConfig,
 * setConfigForMyInfo or onResume, and each of these rebuilds the list through refreshView and
 * populateList. Every rebuild creates a new SimpleIdListAdapter that shares the same click and
 * delete listeners. Deleting an id goes through a confirmation dialog, then a background thread,
 * then an account callback that reports the id to the delete handler.
 */
package com.nhn.android.login.ui.view;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.R;
import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AddIdPolicy;
import com.nhn.android.login.proguard.DisplayUtil;
import com.nhn.android.login.proguard.IdDeleteHelper;
import com.nhn.android.login.proguard.IdListCallback;
import com.nhn.android.login.proguard.LoginIdItem;
import com.nhn.android.login.proguard.SecureIdRequest;
import com.nhn.android.login.proguard.SimpleIdClickListener;
import com.nhn.android.login.proguard.SimpleIdDeleteListener;
import com.nhn.android.login.proguard.SimpleIdListAdapter;
import com.nhn.android.login.ui.dialog.NLoginTabletDialog;
import com.nhn.android.login.ui.handler.NLoginTabletListViewClickHandler;
import com.nhn.android.login.util.CookieUtil;

import java.util.ArrayList;

public class NLoginTabletSimpleIdListView extends LinearLayout {
	protected static final String TAG = "NLoginTabletSimpleIdListView";
	
	/**
	 * Set only through setListViewClickHandler and may be null; deleteHandler receives a message
	 * with what 0 and the id after each delete attempt.
	 */
	private NLoginTabletListViewClickHandler clickHandler;
	private NLoginTabletListViewClickHandler deleteHandler;
	private SimpleIdListAdapter adapter;
	private LinearLayout listContainer;
	private TextView descriptionView;
	private View marginView;
	private ListView idListView;
	/**
	 * Chooses which stored id list AddIdPolicy.getIdList returns; setConfigForMyInfo sets it to
	 * null.
	 */
	private String listKey;
	/**
	 * When non-empty, this text is shown in descriptionView ahead of descriptionText.
	 */
	private String headerText;
	private CharSequence descriptionText;
	private boolean showDeleteButton;
	/**
	 * Once setConfigForMyInfo sets this, nothing here clears it, so every later refresh shows at
	 * most the effective id.
	 */
	private boolean myInfoMode = false;
	private boolean showMarginView = false;

	public NLoginTabletSimpleIdListView(Context context) {
		super(context);
		
		// The callback registered here calls refreshView, which uses listContainer and the other
		// views, so it relies on the result arriving after initViews has looked them up.
		fetchIdList(context);
		initViews(context);
	}
	
	/**
	 * Returns the adapter from the latest refresh; populateList replaces it each time, so an older
	 * reference goes stale.
	 */
	public static SimpleIdListAdapter getAdapter(NLoginTabletSimpleIdListView nLoginSimpleIdListView) {
		return nLoginSimpleIdListView.adapter;
	}

	/**
	 * Field initializers run after super() and before the constructor body, so both listeners
	 * exist before fetchIdList or any refresh hands them to an adapter.
	 */
	private View.OnClickListener itemClickListener = new SimpleIdClickListener(this);

	private View.OnClickListener itemDeleteListener = new SimpleIdDeleteListener(this);
	
	public NLoginTabletSimpleIdListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		fetchIdList(context);
		initViews(context);
	}
	
	private void fetchIdList(final Context context) {
		if (AddIdPolicy.getAllIds().size() > 0) {
			// 미리 secureid를 확보한다.
			SecureIdRequest request = new SecureIdRequest();
			// The refresh after the secure id result passes false, so this path never reconfigures
			// auth cookies.
			request.requestSecretIdList(context, AddIdPolicy.getAllIds(), false, new IdListCallback(context) {
				@Override
				public void onResult(ResponseData result) {
					super.onResult(result);
					refreshView(false);
				}
			});
		}
	}

	private void populateList(ArrayList<String> idKeys, boolean reConfigAuthCookies) {
		ArrayList<LoginIdItem> ids = new ArrayList<LoginIdItem>();
		for (String key : idKeys) {
			// An item is marked logged in only when a session exists and its key equals the
			// effective id; with no session every item is false.
			boolean loginState = (NLoginManager.isLoggedIn() && NLoginManager.getEffectiveId().equals(key));
			ids.add(new LoginIdItem(getContext(), key, AddIdPolicy.getIdData(key), loginState));
		}
		
		// A new adapter is built on every refresh, carrying the current showDeleteButton flag and
		// the cookie flag of that call.
		adapter = new SimpleIdListAdapter(getContext(), ids, showDeleteButton, reConfigAuthCookies,
				itemClickListener, itemDeleteListener);
		idListView.setAdapter(adapter);
		try {
			// Scrolling is disabled, so the list is sized to its rows; a failure is only logged
			// and the list keeps its current height.
			DisplayUtil.setListViewHeight(idListView);
		} catch (Exception e) {
			Logger.error(TAG, "changing height of Listview failed! " + e.getMessage());
		}
	}
	
	private void refreshView(boolean reConfigAuthCookies) {
		ArrayList<String> idKeys = null;
		// Any exception from the lookup is swallowed and leaves idKeys null, which hides the list
		// below.
		try {
			idKeys = AddIdPolicy.getIdList(listKey);
		} catch (Exception e) {
		}
		
		// My-info mode discards the stored list: a logged-in session gives a one-item list with
		// the effective id, and otherwise an empty list hides the container.
		if (myInfoMode) {
			if (NLoginManager.isLoggedIn()) {
				idKeys = new ArrayList<String>();
				idKeys.add(NLoginManager.getEffectiveId());
			} else {
				idKeys = new ArrayList<String>();
			}
		}
		
		if (idKeys != null && idKeys.size() > 0) {
			listContainer.setVisibility(View.VISIBLE);
			populateList(idKeys, reConfigAuthCookies);
		} else {
			listContainer.setVisibility(View.GONE);
		}

		// descriptionView의 문구 설정 기본적으로 headerText로, 대체할 기본문구로 descriptionText사용
		if (TextUtils.isEmpty(headerText)) {
			if (TextUtils.isEmpty(descriptionText)) {
				descriptionView.setVisibility(View.GONE);
			} else {
				descriptionView.setVisibility(View.VISIBLE);
				descriptionView.setText(descriptionText);
			}
		} else {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(headerText);
		}
		
		if (showMarginView)
			// margin view의 visibility설정
			marginView.setVisibility(View.VISIBLE);
		else
			marginView.setVisibility(View.GONE);
	}
	
	public static NLoginTabletListViewClickHandler getClickHandler(NLoginTabletSimpleIdListView nLoginSimpleIdListView) {
		return nLoginSimpleIdListView.clickHandler;
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without attaching and then added, so it becomes this view's only
		// child; the lookups below search inside it.
		addView(inflater.inflate(R.layout.nloginresource_commonlayout_simple_id_list, this, false));
		
		listContainer = (LinearLayout) findViewById(R.id.nloginglobal_simple_id_managing_list_ok);
		idListView = (ListView) findViewById(R.id.nloginglobal_simple_id_managing_list);
		idListView.setScrollContainer(false);
		
		marginView = findViewById(R.id.nloginresource_simple_signin_margin_view);
		descriptionView = (TextView) findViewById(R.id.nloginglobal_simple_signin_tv_signin_desc);
	}

	@Override
	protected void onFinishInflate() {
		setClickable(true);
	}
	
	public void onResume(String listKey) {
		// Defaults to not reconfiguring auth cookies.
		onResume(listKey, false);
	}

	public void onResume (String listKey, boolean reConfigAuthCookies) {
		this.listKey = listKey;
		
		refreshView(reConfigAuthCookies);
	}

	public void setConfig(CharSequence descriptionText, String listKey, boolean showDeleteButton, boolean showMarginView) {
		this.descriptionText = descriptionText;
		// Passes a null header so refreshView shows descriptionText; the stored description stays
		// for later calls that pass an empty header.
		setConfig(null, listKey, showDeleteButton, showMarginView);
	}
	
	public void setConfig(String headerText, String listKey, boolean showDeleteButton, boolean showMarginView) {
		this.listKey = listKey;
		this.showDeleteButton = showDeleteButton;
		this.showMarginView = showMarginView;
		// headerText 와 descriptionText가 모두 있는 경우 headerText를 descriptionView에 출력되도록 한다.
		this.headerText = headerText;
		
		// Applies the new settings at once rather than waiting for onResume.
		refreshView(false);
	}

	public void setConfigForMyInfo(String headerText) {
		myInfoMode = true;

		// Null list key, delete button shown, no margin view.
		setConfig(headerText, null, true, false);
	}
	
	public void setListViewClickHandler (NLoginTabletListViewClickHandler clickHandler,
										NLoginTabletListViewClickHandler deleteHandler) {
		this.clickHandler = clickHandler;
		this.deleteHandler = deleteHandler;
	}
	
	/**
	 * Asks for confirmation, then deletes the id off the UI thread while a progress dialog is
	 * shown; isOtnAccount also sends a server delete request with the current cookies.
	 */
	public void showDiglogForListViewElement(final String id, final boolean isOtnAccount) {
		NLoginTabletDialog.showConfirmDlgNoTitle2Btn(getContext(), R.string.nloginglobal_simple_delete_id_str_desc_logout, 
				R.string.nloginglobal_common_delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				NLoginTabletDialog.showProgressDlg(getContext(), R.string.nloginglobal_deleting_token, null);

				new Thread(new Runnable() {
					public void run() {
						AccountManagerCallback<Boolean> callback = new AccountManagerCallback<Boolean>() {
							@Override
							public void run(AccountManagerFuture<Boolean> future) {
								boolean result = false;
								try {
									// If getResult throws, result stays false and the failure
									// toast is shown.
									result = future.getResult();
								} catch (Exception e) {
									Logger.printStackTrace(e);
								}

								// The handler is told about the id whether or not the delete
								// succeeded.
								if (deleteHandler != null) {
									Message delMessage = new Message();
									delMessage.what = 0;
									delMessage.obj = id;
									deleteHandler.sendMessage(delMessage);
								}
								NLoginTabletDialog.hideProgressDlg();
								if (!result) {
									Toast.makeText(getContext(), R.string.nloginglobal_logout_toast_id_delete_fail, Toast.LENGTH_SHORT).show();
								}
								if (isOtnAccount) {
									IdDeleteHelper.sendDeleteRequest(getContext(), CookieUtil.getAllNidCookie(), id, false, true, null, null);
								}
							}
						};
				
						// The delete runs on the new thread, and its outcome reaches the UI only
						// through the callback above.
						AddIdPolicy.deleteId(getContext(), id, true, callback, null);
					}
				}).start();
			}
		});
	}

	/**
	 * Empty content keeps the previous descriptionText. This method ignores headerText, so it can
	 * replace a header that refreshView put in the same view.
	 */
	public void updateListDescription(Spanned content) {
		if (!TextUtils.isEmpty(content)) {
			this.descriptionText = content;
		}
		
		if (TextUtils.isEmpty(this.descriptionText)) {
			descriptionView.setVisibility(View.GONE);
		} else {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(this.descriptionText);
		}
	}
}
