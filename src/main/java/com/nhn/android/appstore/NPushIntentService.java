/*
 * Receives push service callbacks: registration, incoming messages and errors. On registration, a
 * new device token is sent to the server and saved locally only after an HTTP 200 reply. Each
 * message payload is parsed into a Notify, then routed by its type and display shape to a status
 * notification, a PushDialogActivity popup or a toast. Type 2 messages also send a success
 * feedback. The platform id and token live both in StorePreferenceManager preferences and in
 * NPushConstant statics, and setRegisterPlatform updates both.
 */
package com.nhn.android.appstore;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.nhn.android.appstore.common.util.StringUtils;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.dao.push.FeedbackMessage;
import com.nhn.android.nstore.dao.push.PushDialogActivity;
import com.nhn.android.nstore.dao.push.PushMessageNotification;
import com.nhn.android.nstore.dao.push.SetPushDeviceToken;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.npush.NPushBaseIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class NPushIntentService extends NPushBaseIntentService {

	private static final String TAG = "appstore/NPushIntentService";

	private static final String BOTH_PUSH_SHAPE = "BOTH";

	private static final String IMAGE_POPUP = "IMAGE";

	private static final String POPUP_PUSH_SHAPE = "POP";

	private static final String INDICATOR_PUSH_SHAPE = "INDR";

	public NPushIntentService() {
		super();
	}

	/**
	 * Loads the platform id from preferences only while the cache is -1. If nothing is stored, the
	 * default -1 keeps the cache invalid, so each call reads preferences again.
	 */
	public static int getRegisterPushPlatform() {
		if (NPushConstant.mPushPlatform == NPushConstant.PUSHPLATFORM_INVALID) {
			int platformId = StorePreferenceManager.getIntValue("keyPushNotiPlatform",
					NPushConstant.PUSHPLATFORM_INVALID);
			NPushConstant.mPushPlatform = platformId;

			NLogger.d(TAG, "getRegisterPushPlatform() registered pushPlatform =" + String.valueOf(platformId));
		}

		return NPushConstant.mPushPlatform;
	}

	/**
	 * Writes preferences first, then the statics. A null token removes the stored token rather
	 * than saving null. The log reads the platform back through the cache, which was just set.
	 */
	public static void setRegisterPlatform(int platformIndex, String deviceToken) {
		NLogger.d(TAG, "setRegisterPlatform() platformIndex = " + platformIndex);
		StorePreferenceManager.setIntValue("keyPushNotiPlatform", platformIndex);
		if (deviceToken != null) {
			StorePreferenceManager.setStringValue("keyPushNotiDeviceToken", deviceToken);
		} else {
			StorePreferenceManager.setRemoveValue("keyPushNotiDeviceToken");
		}
		// 변경한 정보를 static 변수에도 저장.
		NPushConstant.mDeviceToken = deviceToken;
		NPushConstant.mPushPlatform = platformIndex;
		NLogger.d(TAG, "save registered pushPlatformId =" + getRegisterPushPlatform() + ", registered pushId ="
				+ NPushConstant.mDeviceToken);
	}

	@Override
	protected void onRegistered(Context context, final String registrationId, final int pushType) {
		NLogger.d(TAG, "onRegistered() deviceToken = " + registrationId + " pushType = " + pushType);
		// Compares against the persisted token, not NPushConstant.mDeviceToken, so an unchanged
		// token skips the server request even after a process restart.
		String curDeviceToken = StorePreferenceManager.getStringValue("keyPushNotiDeviceToken", null);
		if (curDeviceToken != null && curDeviceToken.equals(registrationId)) {
			NLogger.d(TAG, "no save Token!!!!!!");
		} else {
			// 새 token을 서버에 등록하고, 성공하면 로컬에 저장한다.
			new SetPushDeviceToken().open(new JSONDataConnectorListener() {

				@Override
				public void onResult(int nCode, HttpJsonDataConnector connector) {
					// Only a 200 result saves the platform and token. On failure the stored token
					// is unchanged, so a later onRegistered with the same id tries the server
					// again. The connector is closed in both branches.
					if (nCode == 200) {
						NPushIntentService.setRegisterPlatform(pushType, registrationId);
					} else {
						NLogger.d("SetPushDeviceToken", "SetPushDeviceToken error:"
								+ ((SetPushDeviceToken) connector).resultMessageCode);
					}

					connector.close();
				}
			}, registrationId, pushType);
			NLogger.d(TAG, "save Token!!!!!!");
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId, int pushType) {
	}

	@Override
	protected void onMessage(Context context, Intent intent, String payload, int resultCode) {
		NLogger.d(TAG, "NPush payload message : " + payload);
		notifyPushMessage(context, payload);
	}

	private boolean isEnableAppstoreNotiSetting() {
		return StorePreferenceManager.getBooleanValue("keyUsePushNoti", true);
	}

	private boolean isEnableReviewNotiSetting() {
		return StorePreferenceManager.getBooleanValue("keyUseReviewPushNoti", true);
	}

	/**
	 * Any parse or display exception is caught and logged here, so a malformed payload is dropped
	 * without a notification or feedback.
	 */
	private void notifyPushMessage(Context context, String payload) {
		try {
			Notify notify = new Notify(payload);

			String pushId = notify.pushId;

			int type = notify.type;

			String target = notify.target;

			String user = notify.user;

			String detail = notify.detail;

			String pushDisplayShape = notify.pushDisplayShape;


			boolean success = false;

			// Routing by shape for types 1 and 2: POP shows only the popup; BOTH and IMAGE show a
			// notification and a popup, with IMAGE also passing the shape; any other shape,
			// including the INDR default, shows only a notification.
			switch (notify.type) {
			case 1:// 일반 이벤트 푸시.
				if (isEnableAppstoreNotiSetting()) {

					if (POPUP_PUSH_SHAPE.equals(pushDisplayShape)) {
						notifyDialog(context, detail, type);
					} else if (BOTH_PUSH_SHAPE.equals(pushDisplayShape)) {
						PushMessageNotification.pushNormalEventMessage(AppContextHolder.get(), pushId,
								detail, target, user);
						notifyDialog(context, detail, type);
					}
					else if (IMAGE_POPUP.equals(pushDisplayShape)) {
						PushMessageNotification.pushNormalEventMessage(AppContextHolder.get(), pushId,
								detail, target, user);
						notifyDialog(context, detail, type, pushDisplayShape);
					}
					else {
						PushMessageNotification.pushNormalEventMessage(AppContextHolder.get(), pushId,
								detail, target, user);
					}

				}
				break;


			// Same display routing as type 1, but records whether every required display
			// succeeded. For example, BOTH with popups turned off in preferences makes
			// notifyDialog return false, so success is false and no feedback is sent.
			case 2:// 알림 후 수신 성공 피드백 전송

				if (isEnableAppstoreNotiSetting()) {
					if (POPUP_PUSH_SHAPE.equals(pushDisplayShape)) {

						success = notifyDialog(context, detail, type);
					} else if (BOTH_PUSH_SHAPE.equals(pushDisplayShape)) {
						boolean normalPush = PushMessageNotification.pushNormalEventMessage(AppContextHolder.get(),
								pushId, detail, target, user);

						boolean popInApp = notifyDialog(context, detail, type);
						success = normalPush && popInApp;

					}
					else if (IMAGE_POPUP.equals(pushDisplayShape)) {
						boolean normalPush = PushMessageNotification.pushNormalEventMessage(AppContextHolder.get(),
								pushId, detail, target, user);

						boolean popInApp = notifyDialog(context, detail, type, pushDisplayShape);
						success = normalPush && popInApp;
					}


					else {
						success = PushMessageNotification.pushNormalEventMessage(AppContextHolder.get(), pushId,
								detail, target, user);
					}

					if (success && StringUtils.equalsNotSame(pushId, "0")) {
						FeedbackMessage.send(this, pushId, "SUCCESS");
					}
				}
				break;

			// A coupon with the IMAGE shape goes to the image popup path; any other shape shows
			// the coupon notification plus the standard popup.
			case 4:// 쿠폰

				if (isEnableAppstoreNotiSetting()) {
					if (IMAGE_POPUP.equals(pushDisplayShape)) {
						processCouponNotificationImageType(context, type, user, detail, pushDisplayShape);
					} else {
					processCouponNotification(context, type, user, detail);
					}
				}
				break;

			case 5:// 리뷰후기 쓰라고. ("앱을 리뷰해 주세요")

				// Gated by the separate review setting, not the general push setting.
				if (isEnableReviewNotiSetting()) {

					PushMessageNotification.pushNormalEventMessage(AppContextHolder.get(), notify.pushId, notify.detail,
							notify.target, notify.user);

				}
				break;

			// Unlike types 1, 2 and 4, this case is not gated by any notification setting.
			case 6: // 쿠폰 + 토스트 안내
				processCouponNotification(context, type, user, detail);
				break;

			default:
				NLogger.d(TAG, "정의되지 않은 푸쉬 타입이 왔습니다.");
				break;
			}

		} catch (JSONException e) {
			NLogger.e("error", "json object 생성시 오류 발생.", e);
		} catch (Exception e) {
			NLogger.e("error", "푸쉬 메시지 수신중 오류 발생.", e);
		}
	}

	/**
	 * detail must be a JSON object with the extra, title, noti and url strings and the uid int. A
	 * missing key throws before any notification is posted, and notifyPushMessage catches it.
	 */
	private void processCouponNotification(Context context, int type, String user, String detail)
			throws JSONException {
		JSONObject obj = new JSONObject(detail);
		String couponLinkType = obj.getString("extra");
		String linkText = obj.getString("title");
		String notiMsg = obj.getString("noti");
		String couponLinkUrl = obj.getString("url");

		int couponId = obj.getInt("uid");

		PushMessageNotification.pushCouponNotification(AppContextHolder.get(), linkText, notiMsg, couponLinkType,
				couponLinkUrl, user, couponId);

		// After the notification, type 4 also opens the popup with the whole detail JSON, and type
		// 6 shows the noti text as a toast instead.
		switch (type) {
		case 4:// 쿠폰

			notifyDialog(context, detail, type);
			break;

		case 6:// 쿠폰

			notifyToast(context, notiMsg);

			break;

		default:
			break;
		}
	}

	/**
	 * 이미지 팝업형 쿠폰 푸시를 처리한다.
	 * 
	 * @param context
	 * @param type
	 * @param user
	 * @param detail
	 * @param pushDisplayShape
	 * @throws JSONException
	 */
	private void processCouponNotificationImageType(Context context, int type, String user, String detail,
			String pushDisplayShape) throws JSONException {
		// Parses the same coupon keys as processCouponNotification, then always opens the popup
		// with the display shape attached.
		JSONObject obj = new JSONObject(detail);
		String couponLinkType = obj.getString("extra");
		String linkText = obj.getString("title");
		String notiMsg = obj.getString("noti");
		String couponLinkUrl = obj.getString("url");

		int couponId = obj.getInt("uid");

		PushMessageNotification.pushCouponNotification(AppContextHolder.get(), linkText, notiMsg, couponLinkType,
				couponLinkUrl, user, couponId);

		notifyDialog(context, detail, type, pushDisplayShape);

	}

	private void notifyToast(final Context context, final String msg) {

		// Posting to the main looper means the toast is created on the main thread, whichever
		// thread calls this.
		final Handler mHandler = new Handler(getMainLooper());

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Returns true only when the popup preference is on and startActivity did not throw, and
	 * callers use this result to decide on feedback. NEW_TASK is set because the activity is
	 * started from the service, not an activity. context is used only to build the component.
	 */
	private boolean notifyDialog(Context context, String detail, int notifyType) {
		boolean success = false;

		boolean pushPopupOn = StorePreferenceManager.getPushPopUpYn();
		if (pushPopupOn) {
			try {
				Class<?> cls = PushDialogActivity.class;

				Intent intentPushMsg = new Intent().setClass(context, cls);
				intentPushMsg.putExtra("payload", detail);
				intentPushMsg.putExtra("notifyType", notifyType);
				intentPushMsg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentPushMsg);
				success = true;
			} catch (Exception e) {
			}
		}
		return success;
	}


	private boolean notifyDialog(Context context, String detail, int notifyType, String pushDisplayShape ) {
		boolean success = false;

		boolean pushPopupOn = StorePreferenceManager.getPushPopUpYn();
		if (pushPopupOn) {
			try {
				Class<?> cls = PushDialogActivity.class;

				Intent intentPushMsg = new Intent().setClass(context, cls);
				intentPushMsg.putExtra("payload", detail);
				intentPushMsg.putExtra("notifyType", notifyType);
				// Same as the three-argument notifyDialog, plus the shape extra, which lets the
				// dialog tell IMAGE popups apart.
				intentPushMsg.putExtra("pushDisplayShape", pushDisplayShape);
				intentPushMsg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentPushMsg);
				success = true;
			} catch (Exception e) {
			}
		}
		return success;
	}
	@Override
	protected void onError(Context arg0, String arg1, int arg2) {

	}

	/**
	 * Parsed form of a push payload. The keys sendId, type, target, userId and payload are
	 * required, and any missing one throws JSONException. pushDisplayShape is optional and
	 * defaults to INDR.
	 */
	private class Notify {
		String pushId;
		int type;
		String target;
		String user;
		String detail;
		String pushDisplayShape = INDICATOR_PUSH_SHAPE;

		public Notify(String payload) throws JSONException {
			JSONObject obj = new JSONObject(payload);
			pushId = obj.getString("sendId");
			type = obj.getInt("type");
			target = obj.getString("target");
			user = obj.getString("userId");
			detail = obj.getString("payload");
			pushDisplayShape = INDICATOR_PUSH_SHAPE;
			if (obj.has("pushDisplayShape")) {
				pushDisplayShape = obj.getString("pushDisplayShape");
			}
		}
	}
}
