/*
 * Drives the invite-code and starter-package event flows. Each request method builds an anonymous
 * ApiCallback, hands it to the ApptoreEventApiBO singleton, and when a reply arrives parses its
 * JSON result string to update views of the activity it was given. The invite-progress check turns
 * the invite-code row in the slide menu on or off and can start AppstoreEventPopupActivity through
 * visisbleEventPage. The invite-screen methods enable or disable controls on
 * AppStoreInviteCodeInputActivity and show result dialogs. The preference
 * key_event_starter_request_finish records whether the starter request already succeeded, and the
 * static navigation helpers open the invite screen (logging in first if needed) or a mini browser.
 */
package com.nhn.android.appstore.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.download.AddShortcutDialog;
import com.nhn.android.inappwebview.webbrowser.MiniBrowser;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the singleton instance; each callback captures the activity passed to its
 * request method and updates it when the reply comes back.
 */
public class AppstoreEventHelper {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static AppstoreEventHelper instance;

    public static AppstoreEventHelper getInstance() {
        // Locking on the class object makes the null check and the assignment one step, so
        // concurrent first calls still yield a single instance.
        synchronized (AppstoreEventHelper.class) {
            if (instance == null) {
                instance = new AppstoreEventHelper();
            }

            return instance;
        }
    }

    /**
     * 초대이벤트 중인지 여부 체크
     */
    public void requestAppStoreEvent(final NStoreActivity activity, final String pageType) {
        // A null activity skips the request entirely, so neither the slide menu nor the shortcut
        // dialog is touched.
        if (activity != null) {
            ApiCallback apiCallback = new ApiCallback() {
                @Override
                public void onSucceed(ApiSuccess result) {
                    if (result != null) {

                        String apiResult = result.getResult();
                        // A success with a null result string leaves the slide menu unchanged and
                        // offers no shortcut dialog.
                        if (apiResult != null) {

                            try {
                                JSONObject resultJsonObject = new JSONObject(apiResult);

                                // getBoolean and getString throw JSONException when a key is
                                // missing or has the wrong type, and that lands in the catch
                                // below. Because menuTitle is read before inProgress is tested, a
                                // reply such as {"inProgress":false} without menuTitle also ends
                                // in the catch, which produces the same state as "no event".
                                boolean inProgress = resultJsonObject.getBoolean("inProgress");
                                String meuTitle = resultJsonObject.getString("menuTitle");

                                if (inProgress) {
                                    // eventUrl and eventBenefit are required only while an event
                                    // is running; if either is missing, the row is switched off
                                    // through the catch even though inProgress was true.
                                    String eventUrl = resultJsonObject.getString("eventUrl");
                                    String eventBenifit = resultJsonObject.getString("eventBenefit");

                                    // myMenu가 아닌 경우 이벤트 알림 화면을 보여준다.
                                    if (!pageType.equals("myMenu")) {
                                        // pageType must not be null here, because equals is called
                                        // on it and only JSONException is caught around this
                                        // block.
                                        visisbleEventPage(activity, meuTitle, eventUrl, eventBenifit);
                                    }

                                    //초대코드 이벤트가 있으면 main에서도 보여주고
                                    activity.mSlideMenuController.getMyAppicationView().setInviteCodeInputLayout(true, meuTitle);
                                } else {
                                    // With no event, the row is still given the default title
                                    // string but flagged off, and the add-shortcut dialog is
                                    // offered instead of the event popup.
                                    activity.mSlideMenuController.getMyAppicationView().setInviteCodeInputLayout(false, activity.getResources().getString(R.string.event_invite_mymenu));
                                    AddShortcutDialog.showAddShortcutDialog(activity);
                                }

                            } catch (JSONException e) {
                                // Unparseable or incomplete JSON falls back to exactly the
                                // no-event state.
                                activity.mSlideMenuController.getMyAppicationView().setInviteCodeInputLayout(false, activity.getResources().getString(R.string.event_invite_mymenu));
                                AddShortcutDialog.showAddShortcutDialog(activity);
                            }
                        }

                    }
                }

                @Override
                public void onFailed(ApiFailure result) {
                    if (result != null) {
                        // A null failure object skips resetting the row, but the shortcut dialog
                        // below is shown either way.
                        activity.mSlideMenuController.getMyAppicationView().setInviteCodeInputLayout(false, activity.getResources().getString(R.string.event_invite_mymenu));
                    }

                    AddShortcutDialog.showAddShortcutDialog(activity);
                }

            };

            // The check sends no parameters, and all of the outcome handling happens in the
            // callback above.
            ApptoreEventApiBO.getInstance().requestAppstoreEvent(activity, apiCallback);
        }
    }

    public void requestAppstoreEventInviteEnable(final AppStoreInviteCodeInputActivity activity) {
        // Skipped when the activity is null or the user is logged out, so the invite screen's
        // controls keep whatever state they had before.
        if (activity != null && !LoginManager.getInstance().isLoggedOut()) {
            ApiCallback apiCallback = new ApiCallback() {
                @Override
                public void onSucceed(ApiSuccess result) {
                    // activity is already known to be non-null from the outer check. A null result
                    // goes to the else branch, which disables every control and clears the
                    // own-code text.
                    if (result != null && activity != null) {
                        try {
                            String apiResult = result.getResult();
                            if (apiResult != null) {
                                JSONObject obj = new JSONObject(apiResult);
                                // inviteCode is read even when the user is acceptable, so a reply
                                // without it takes the outer catch and locks everything.
                                // isAcceptableUser true unlocks the input; false shows the
                                // returned inviteCode in the field and locks both the field and
                                // the button.
                                boolean enableUser = obj.getBoolean("isAcceptableUser");
                                String inviteCode = obj.getString("inviteCode");

                                if (enableUser) {
                                    activity.getInputEditTextView().setEnabled(true);
                                    activity.getInputButton().setEnabled(true);
                                } else {
                                    activity.getInputEditTextView().setText(inviteCode);
                                    activity.getInputEditTextView().setEnabled(false);
                                    activity.getInputButton().setEnabled(false);
                                }

                                // This nested try means a missing myInviteCode only resets the
                                // own-code area and does not undo the input state set just above.
                                try {
                                    String myInviteCode = obj.getString("myInviteCode");

                                    // An empty string is treated like no code: the text is cleared
                                    // and the copy and friend-invite controls stay disabled.
                                    if (myInviteCode != null && !myInviteCode.equals("")) {
                                        activity.getMyCodeText().setText(myInviteCode);
                                        activity.getMyCodeCopy().setEnabled(true);
                                        activity.getFriendInviteTextView().setEnabled(true);
                                    } else {
                                        activity.getMyCodeCopy().setEnabled(false);
                                        activity.getFriendInviteTextView().setEnabled(false);
                                        activity.getMyCodeText().setText("");
                                    }
                                } catch (Exception e) {
                                    activity.getMyCodeCopy().setEnabled(false);
                                    activity.getFriendInviteTextView().setEnabled(false);
                                    activity.getMyCodeText().setText("");
                                }

                            }
                        } catch (Exception e) {
                            // Any failure in the outer block, such as bad JSON or a missing
                            // isAcceptableUser or inviteCode, disables all four controls and
                            // clears the own-code text.
                            activity.getInputEditTextView().setEnabled(false);
                            activity.getInputButton().setEnabled(false);
                            activity.getMyCodeCopy().setEnabled(false);
                            activity.getFriendInviteTextView().setEnabled(false);
                            activity.getMyCodeText().setText("");
                        }
                    } else {
                        activity.getInputEditTextView().setEnabled(false);
                        activity.getInputButton().setEnabled(false);
                        activity.getMyCodeCopy().setEnabled(false);
                        activity.getFriendInviteTextView().setEnabled(false);
                        activity.getMyCodeText().setText("");
                    }


                }

                @Override
                public void onFailed(ApiFailure result) {
                    if (result != null) {
                        // On failure, only the input field and button are locked and the own-code
                        // area is left as it was; a null failure object changes nothing.
                        activity.getInputEditTextView().setEnabled(false);
                        activity.getInputButton().setEnabled(false);
                    }
                }

            };

            ApptoreEventApiBO.getInstance().requestAppstoreEventInviteEnable(activity, apiCallback);
        }
    }



    public void requestAppstoreEventInviteLottery(final AppStoreInviteCodeInputActivity activity, String inviteCode) {


        // A null activity or null code does nothing. An empty code shows a local failure dialog
        // without any network call.
        if (activity != null && inviteCode != null) {
            if ("".equals(inviteCode)) {
                // "fail" goes into the same code slot of showInviteDialog that receives the
                // server's code on success, so the dialog reacts to it like a server result.
                activity.showInviteDialog("fail", activity.getResources().getString(R.string.event_erro_message4));
            } else {
                ApiCallback apiCallback = new ApiCallback() {
                    @Override
                    public void onSucceed(ApiSuccess result) {
                        if (result != null) {
                            String apiResult = result.getResult();
                            if (apiResult != null) {
                                try {
                                    JSONObject object = new JSONObject(apiResult);

                                    String message = object.getString("message");
                                    String code = object.getString("code");

                                    // The server's code and message are passed through unchanged,
                                    // so the dialog alone decides from the code how to present the
                                    // result.
                                    activity.showInviteDialog(code, message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A reply that cannot be parsed, or that lacks message or
                                    // code, shows the generic error with the fail code.
                                    activity.showInviteDialog("fail", activity.getResources().getString(R.string.event_erro_message1));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(ApiFailure result) {
                        // A null failure object shows no dialog at all, so the user gets no
                        // feedback in that case.
                        if (result != null) {
                            try {
                                activity.showInviteDialog("fail", activity.getResources().getString(R.string.event_erro_message1));
                            } catch (Exception e) {
                                activity.showInviteDialog("fail", activity.getResources().getString(R.string.event_erro_message1));
                            }

                        }
                    }
                };

                // ApptoreEventApiBO adds the hashed device id next to the code.
                ApptoreEventApiBO.getInstance().requestAppstoreEventInviteLottery(activity, apiCallback, inviteCode);
            }
        }
    }


    /**
     * 이벤트 알람 보여주기
     */
    private static void visisbleEventPage(Context context, String eventTitle, String landingUrl, String message) {
        Intent intent = new Intent(context, AppstoreEventPopupActivity.class);
        intent.putExtra("landing_url", landingUrl);
        intent.putExtra("event_message", message);
        // CLEAR_TOP together with SINGLE_TOP makes an existing popup at the top receive
        // onNewIntent instead of a second instance being stacked. The extra keys must match the
        // ones AppstoreEventPopupActivity reads.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void goAppStoreInputNumber(Activity context) {
        Intent intent = new Intent(context, AppStoreInviteCodeInputActivity.class);
        context.startActivity(intent);

    }

    public static void goAppStoreInputNumber(final Activity activity, final AppstoreLoginEventListener eventListener) {
        // Logged-in users go straight to the invite screen. Otherwise the listener is registered
        // before login starts so that it receives the result; it stays registered until removed,
        // which AppstoreEventPopupActivity's listener does on success and in onDestroy.
        if (LoginManager.getInstance().isLoggedIn()) {
            goAppStoreInputNumber(activity);
        } else {
            LoginManager.getInstance().addLoginEventListener(eventListener);
            LoginManager.getInstance().login(activity, 6000);
        }
    }


    public void requestAppStoreStarterPackage(Context context) {
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSucceed(ApiSuccess result) {
                // Only a reply whose code is exactly 0 marks the request finished. Any other code,
                // a null code or a failure leaves the flag false, so the next call asks again.
                if (result != null && result.getCode() != null && result.getCode().intValue() == 0) {
                    // 입력성공
                    StorePreferenceManager.setBooleanValue("key_event_starter_request_finish", true);
                }

            }

            @Override
            public void onFailed(ApiFailure result) {
            }

        };

        //isFinish가 false일때만 api를 등록된 이벤트에 요청해서 사용자가 등록된 대상이면 스타터팩을 준다. 이 값의 초기값은 false이다.
        if (!StorePreferenceManager.getBooleanValue("key_event_starter_request_finish", false)) {
            ApptoreEventApiBO.getInstance().requestAppStoreStarterPackage(context, apiCallback);
        }
    }

    public void getMyStarterPackageInfo(final NStoreActivity activity, final boolean myMenu) {
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSucceed(ApiSuccess result) {
                // Replies that arrive after the activity began finishing, or null results, are
                // ignored so that views of a closing screen are not touched.
                if (activity.isFinishing() || result == null) {
                    return;
                }

                try {
                    // Code 0 with a result shows the popup only when myMenu is true. Any other
                    // code hides the popup whatever myMenu is, whereas onFailed below hides it
                    // only for myMenu.
                    if (result.getCode() != null && result.getCode().intValue() == 0 && result.getResult() != null) {
                        JSONObject jsonObject = new JSONObject(result.getResult());
                        // A missing linkUrl throws JSONException, which is swallowed silently and
                        // leaves the popup as it was.
                        String linkUrl = jsonObject.getString("linkUrl");

                        // 이미지가 있는 경우 myapp에서만 이벤트 이미지를 보여준다.
                        if (myMenu) {
                            activity.mSlideMenuController.getEventPopupView().setEventPopData(linkUrl);
                            activity.mSlideMenuController.getEventPopupView().setVisibility(View.VISIBLE);
                            activity.mSlideMenuController.getEventPopupView().getEventImageView().setVisibility(View.VISIBLE);
                        }
                    } else {
                        // 이미지가 없는 경우 이미지를 제거한다.
                        activity.mSlideMenuController.getEventPopupView().getEventImageView().setVisibility(View.GONE);
                        activity.mSlideMenuController.getEventPopupView().setVisibility(View.GONE);
                    }

                } catch (JSONException e) {

                }  catch(IllegalStateException ee) {
                    // IllegalStateException and other exceptions are logged under the same tag;
                    // only JSONException goes unlogged.
                    NLogger.e("AppstoreEventHelper/appEvent", "saveInstance error" + ee);
                } catch (Exception e) {
                    NLogger.e("AppstoreEventHelper/appEvent", "" + e);
                }
            }

            @Override
            public void onFailed(ApiFailure result) {
                if (activity.isFinishing()) {
                    return;
                }

                // 결과가 없는 경우 이미지를 제거한다.
                if (myMenu) {
                    activity.mSlideMenuController.getEventPopupView().getEventImageView().setVisibility(View.GONE);
                    activity.mSlideMenuController.getEventPopupView().setVisibility(View.GONE);
                }
            }
        };

        ApptoreEventApiBO.getInstance().getMyStaterPackageInfo(activity, apiCallback);
    }

    public static void goEventDetail(AppStoreInviteCodeInputActivity activity, String url) {
        Intent intent = new Intent(activity, MiniBrowser.class);

        // The mini-toolbar type is the only extra; the page itself travels as the intent's data
        // URI.
        intent.putExtra("type", MiniBrowser.TYPE_MINI_TOOLBAR);

        // url must not be null, since Uri.parse throws on null before the browser is started.
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }
}
