/*
 * Turns push payloads into status-bar notifications and reports through the boolean result whether
 * one was posted. Both methods first check that the push is meant for the user now logged in: the
 * event method checks only for the "USER" target, and the coupon method always checks. The event
 * method parses a JSON message and posts through NStoreNotificationManager. The coupon method
 * chooses between a bridge activity and a web link by link type. Nothing is posted on any early
 * return.
 */
package com.nhn.android.nstore.dao.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.appstore.common.util.GlobalVariableHolder;
import com.nhn.android.appstore.coupon.CouponNotiLinkType;
import com.nhn.android.appstore.coupon.MyCouponBridgeActivity;
import com.nhn.android.baseapi.ActivityUtil;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.NStoreNotificationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageNotification {
	public static String TAG = "PushMessageNotification";

	/**
	 * Numeric codes for the kinds of push message, from 1 to 7.
	 */
	public final static int MESSAGE_TYPE_NORMAL_EVENT = 1;
	public final static int MESSAGE_TYPE_USER_TARGET_EVENT = 2;
	public final static int MESSAGE_TYPE_UPDATE = 3;
	public final static int MESSAGE_TYPE_COUPON = 4;
	public final static int MESSAGE_TYPE_REVIEW = 5;
	public final static int MESSAGE_TYPE_COUPON_REALTIME = 6;
	public final static int MESSAGE_TYPE_IMAGE = 7;

	
	public static boolean pushNormalEventMessage(Context context, String pushId, String message, String macthTarget, String userID)
	{
		boolean successShowNoti = false;
		// The match ignores case, so "user" also counts as a user target. A null userID, or one
		// that differs from the logged-in id, returns false. Other target values skip this check.
		if(macthTarget != null && macthTarget.equalsIgnoreCase("USER"))
		{
			//유저 타겟에 대한 처리 
			if(userID == null || userID.equalsIgnoreCase(LoginManager.getInstance().getNaverId()) ==false)
			{
				return successShowNoti;
			}

		}
		
		String showTitle = "";
		String showSubTitle = "";
		String showTicker = "";
		String targetUrl = "";
		int noti = 0;

		try {
			// "title", "url", "noti" and "uid" are required, and "uid" must read as an int. If any
			// is missing or of the wrong type, a JSONException is thrown and the method returns
			// false. For example, {"title":"A","url":"u","uid":3} with no "noti" posts nothing.
			JSONObject jsonObj = new JSONObject(message);
			showTitle = jsonObj.getString("title");
			if(jsonObj.has("subtitle"))
			{
				showSubTitle = jsonObj.getString("subtitle");
			}else{
				// If the payload has no subtitle, the title is shown twice.
				showSubTitle = showTitle;
			}
			targetUrl = jsonObj.getString("url");
			showTicker = jsonObj.getString("noti");
			noti = jsonObj.getInt("uid");

		} catch (JSONException e) {
			e.printStackTrace();
			
			successShowNoti = false;
			return successShowNoti;
		}

		//LOGIN 타겟일때는 login이 되어있는지 체크해야 한다.
		if(macthTarget != null && macthTarget.equalsIgnoreCase("LOGIN"))
		{
			// Without a login cookie the method returns false before the notification is posted.
			boolean isLoginState = false;
			String key = LoginManager.getInstance().getCookie();
			if(key != null && key.length() > 0)
			{
				isLoginState = true;
			}
			
			if(isLoginState == false)
			{
				successShowNoti = false;
				return successShowNoti;
			}
			
		}
		
		// The "noti" string becomes the ticker text and "uid" becomes the notification id.
		NStoreNotificationManager.notificationEventPushNoti(context, showTitle, showSubTitle, showTicker, noti , targetUrl );

		successShowNoti = true;
			
		return successShowNoti;
	}
	
	
	public static boolean pushCouponNotification(Context context, String title, String message, String linkType, String linkUrl, String receiveUserId, int uid)
	{
		boolean successShowNoti = false;
		
		// The receiver id is compared ignoring case, before the link type is read. A mismatch or a
		// null receiver logs a warning and returns false.
		if(receiveUserId == null || receiveUserId.equalsIgnoreCase(LoginManager.getInstance().getNaverId()) == false)
		{
			NLogger.w(TAG, "user가 logout 되어 있습니다.");
			return successShowNoti;
		}
		
		Intent intent;
		// An unknown or null name is logged and returns false, as default does. Default only
		// catches constants other than COUPONBOX and WEBLINK.
		CouponNotiLinkType type;
		try {
			type = CouponNotiLinkType.valueOf(linkType);
		} catch (RuntimeException e) {
			NLogger.e(TAG, "coupon 알림 노출시 지원되지 않는 type 입니다. type : " + linkType);
			return successShowNoti;
		}
		switch (type) {
		case COUPONBOX:
			intent = new Intent(context, MyCouponBridgeActivity.class);
			// The PendingIntent is built with request code 0 and no flags.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			NStoreNotificationManager.notificationWithTickerText(context, title, message, uid, pendingIntent, Notification.FLAG_AUTO_CANCEL);
			// Stores the result of ActivityUtil.isInAppstore(context) in GlobalVariableHolder when
			// the notification is posted.
			GlobalVariableHolder.getInstance().setIsOpenedAppstoreApp(ActivityUtil.isInAppstore(context));
			
		
			break;

		case WEBLINK:
			// A web link reuses the event notification path, with message as the subtitle and
			// linkUrl as the target.
			NStoreNotificationManager.notificationEventPushNoti(context, title, message, uid , linkUrl );
			
			break;

		default:
			NLogger.e(TAG, "coupon 알림 노출시 지원되지 않는 type 입니다. type : " + linkType);
			return successShowNoti;
		}

		successShowNoti = true;

		return successShowNoti;
	}

	
	
}
