/*
 * Asks the server whether mileage can be earned for an app and turns the returned code into
 * user-facing text. open builds the URL from the user id and app id and filters the response to
 * message, code and data. updateRow stores the parsed code, which getCode and eventAlreadyClose
 * read. The two static methods map such a code to download text for free and paid apps.
 */
package com.nhn.android.nstore.dao.common;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.common.MileageConst;
import com.nhn.android.nstore.dao.devcenter.DevCenterBaseDataConnector;

/**
 <pre>
 마일리지 적립 가능 여부를 확인한다.
 
 resultCode는 다음 중 하나
 0 : 성공
 6000 : 이벤트 종료
 6001 : 보유 한도 제한
 6002 : 일일 적립 횟수 초과
 6003 : 이미 참가한 상품
 1013 : 마일리지 미적립 상품
 2999 : 정보를 확인할 수 없습니다.
 </pre>
 */
public class GetMileageSavingAvailable extends DevCenterBaseDataConnector {

	/**
	 * These are the cases of both message switches; any other code falls to the default text.
	 */
	static final int SUCCESS = 0;
	static final int ERROR_EVENT_CLOSE = 6000;
	static final int ERROR_OVERCHARGE = 6001;
	static final int ERROR_OVERACTION = 6002;
	static final int ERROR_ALREADY_SAVING = 6003;
	static final int ERROR_INVALID_ITEM = 1013;
	static final int ERROR_SERVER = 2999;
	
	String URL = "/appStoreApp/appStore/checkStatusForFree.json";

	String URL_PARAM = "?userId=%s&appId=%s";

	/**
	 * Stays -1 until updateRow runs, so before a response getCode returns -1 and eventAlreadyClose
	 * returns false.
	 */
	int mResultCode = -1;

	String[] mSubNodes = { "message", "code", "data" };

	public GetMileageSavingAvailable() {

	}

	public boolean eventAlreadyClose() {
		return (getCode() == ERROR_EVENT_CLOSE);
	}
	
	@Override
	public int getCode() {
		return mResultCode;
	}

	/**
	 * Text shown before a free download; 1013 and 2999 share one message, and an unlisted code
	 * such as -1 gives the plain download-start text.
	 */
	public static String getMessageForFree(int code) {
		String title = "";
		switch (code) {
		case SUCCESS: {
	title = "앱 설치 완료 후 " + "마일리지가 적립됩니다. " + "\n" + "다운로드를 시작합니다.";
		}
			break;
		case ERROR_EVENT_CLOSE: {
			title = "다운로드를 시작합니다" + "\0";
		}
			break;
		case ERROR_OVERCHARGE:
			title = "마일리지 보유한도 제한으로 마일리지 적립없이 다운로드를 시작합니다.";
			break;
		case ERROR_INVALID_ITEM:
		case ERROR_SERVER: {
			title = "마일리지 정보를 확인할 수 없습니다." + "\n" +
					"마일리지 적립없이 다운로드를 시작합니다.";
		}
			break;
		case ERROR_OVERACTION:
			title = "일일 적립 횟수 초과로 마일리지 적립없이 다운로드를 시작합니다.";
			break;
		case ERROR_ALREADY_SAVING:
			title = "이미 마일리지 이벤트에 참여하여 마일리지 적립 없이 다운로드를 시작합니다.";
			break;
		default: {
		title = "다운로드를 시작합니다.";
		}
		}
		
		return title;
	}
	/**
	 * Paid variant: the success and event-closed texts include MileageConst.MILEAGE_ADD_DAYS as
	 * the day count until mileage is credited, and the 1013 and 2999 text speaks of additional
	 * mileage.
	 */
	public static String getMessageForSale(int code) {
		String title = "";
		switch (code) {
		case SUCCESS: {
		title = "구매가 완료되었으며, 마일리지는 "+MileageConst.MILEAGE_ADD_DAYS+"일 후에 적립 예정입니다."+"\n" + "다운로드를 시작합니다.";
		break;
		}
		case ERROR_EVENT_CLOSE: {
		title = "마일리지 이벤트가 종료되어 기본 10% 마일리지만 " + MileageConst.MILEAGE_ADD_DAYS + "일 후 적립 예정입니다. " + "\n"
				+ "다운로드를 시작합니\0다";
		break;
		}
		case ERROR_OVERCHARGE:
			title = "마일리지 보유한도 제한으로 마일리지 적립없이 다운로드를 시작합니다.";
			break;
		case ERROR_INVALID_ITEM:
		case ERROR_SERVER: {
			title = "마일리지 정보를 확인할 수 없습니다." + "\n"
				+ "추가 마일리지 적립없이 다운로드를 시작합니다.";
		}
			break;
		case ERROR_OVERACTION:
			title = "일일 적립 횟수 초과로 마일리지 적립없이 다운로드를 시작합니다.";
			break;
		case ERROR_ALREADY_SAVING:
			title = "이미 마일리지 이벤트에 참여하여 마일리지 적립 없이 다운로드를 시작합니다.";
			break;
		default: {
		title = "다운로드를 시작합니다.";
		}
		}
		
		return title;
	}

	public boolean open(JSONDataConnectorListener handler, String appId) {

		String requestUrl = AppstoreAppConfig.getInstance().getValue("mileageAvailable", API_HOST + URL);
		requestUrl = requestUrl + URL_PARAM;

		// The app id is the second format argument, after the user id.
		mRequestURL = String.format(requestUrl, LoginManager.getInstance().getNaverId(), appId);

		setNodeFilters(mSubNodes);
		// execute
		return open(handler);

	}

	@Override
	protected boolean updateRow(DbRow dbRow, DbRow dbSubRow) {
		String codeText = dbRow.getValue("code");
		// The code text is parsed as a decimal int, so "6002" becomes 6002; missing or non-numeric
		// text throws NumberFormatException.
		int code = Integer.valueOf(codeText);

		mResultCode = code;
		return true;

	}
}
