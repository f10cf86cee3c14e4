/*
 * Tests deliver push messages the way the push library does: a RECEIVE intent carrying a JSON
 * message, started on NPushIntentService. They check the notifications, PushDialogActivity popups,
 * image dialogs, opened links and feedback requests that each message produces. Each message wraps
 * a detail payload built by event() or coupon() and adds a sendId, a type and an optional display
 * shape. Setup signs a user in on the device, reports NStoreActivity as the running task, and
 * drains earlier activity and service starts, so only what a push starts is seen. The event,
 * review and popup switches are flipped through StorePreferenceManager to cover muted pushes.
 */
package com.nhn.android.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.nhn.android.appstore.coupon.MyCouponBridgeActivity;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.nstore.ProcessHolders;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.dao.push.PushDialogActivity;
import com.nhn.android.nstore.dao.push.PushImageDialog;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.main.NStoreSchemeActivity;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.search.ui.UICommonProfile;
import com.nhn.npush.NPushMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubStoreServer;

/** Push messages reach NPushIntentService by the push library's intent and become notifications and popups. */
public class PushMessageTest extends StoreTestCase {

    private static final String USER = "pushuser";
    private static final String FEEDBACK = "/appStoreApp/appStore/feedbackMessage.json";

    private Context app;
    private NotificationManager notifications;
    /**
     * Each event() or coupon() call takes the next value, so every payload gets its own uid,
     * starting from 700.
     */
    private int uid = 700;

    @Before
    public void signInWithTheStoreOpen() {
        app = RuntimeEnvironment.getApplication();
        // Registers this application as the process's holder. @After releases it again.
        ProcessHolders.holdThisApplication(RuntimeEnvironment.getApplication());
        // a device has its storage mounted when the store starts, and the start makes the store's folders on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UICommonProfile.getInstance().createCacheFolder(app);
        // Runs what the cache folder setup posted before the login step depends on it.
        ShadowLooper.idleMainLooper();
        NLoginManager.loginOnDevice(app, LoginType.NORMAL, USER, null, false);
        ShadowLooper.idleMainLooper();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the coupon path asks which task is in front; a device reports the store's own task
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, NStoreActivity.class);
        task.topActivity = task.baseActivity;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        // Activities started during setup are dropped, so the tests see only what the pushes open.
        drainStartedActivities();
        // the start's own push registration is left aside: the tests start the service for each message
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // dropped
        }
    }

    @After
    public void endProcess() {
        ProcessHolders.release();
    }

    @Test
    public void eachTypeAndShapeGivesItsNotificationAndPopup() throws Exception {
        int feedbacks = server.requestsTo(FEEDBACK).size();
        // type, shape -> notifications posted, popup started
        Object[][] cases = {
                { 1, null, 1, false }, { 1, "POP", 0, true }, { 1, "BOTH", 1, true }, { 1, "IMAGE", 1, true },
                { 2, "BOTH", 1, true }, { 4, null, 1, true }, { 4, "IMAGE", 1, true }, { 5, null, 1, false },
                { 6, "POP", 1, false } };
        // Type 1 gives only a notification with no shape, only a popup with POP, and both with
        // BOTH or IMAGE. Type 5 gives no popup, and type 6 with POP gives a notification and no
        // popup.
        for (Object[] c : cases) {
            int type = (Integer) c[0];
            String shape = (String) c[1];
            // Cleared each round so the count below covers only this message.
            notifications.cancelAll();
            // sendId 9000 + type lets the type 2 feedback be matched to its message, 9002.
            int sendId = 9000 + type;
            // Types 4 and 6 carry a coupon detail. The others carry an event linking to the coupon
            // box.
            deliver(message(String.valueOf(sendId), type, type == 4 || type == 6 ? coupon("COUPONBOX") : event("appstore://couponbox"), shape));
            String what = "type " + type + " shape " + shape;
            assertEquals(what, (int) (Integer) c[2], Shadows.shadowOf(notifications).getAllNotifications().size());
            Intent popup = nextStartedActivity();
            // A popup counts only if the next started activity is PushDialogActivity. It is given
            // notifyType, and pushDisplayShape only for IMAGE.
            assertEquals(what, (Boolean) c[3], popup != null && PushDialogActivity.class.getName().equals(popup.getComponent().getClassName()));
            if (popup != null) {
                assertEquals(what, type, popup.getIntExtra("notifyType", 0));
                assertEquals(what, "IMAGE".equals(shape) ? "IMAGE" : null, popup.getStringExtra("pushDisplayShape"));
            }
            if (type == 2) {
                // Only type 2 sends feedback. Its jsondata parameter is JSON holding the send id,
                // SUCCESS and the user.
                Map<?, ?> feedback = StubStoreServer.MAPPER.readValue(awaitRequests(FEEDBACK, feedbacks + 1).get(feedbacks).param("jsondata"), Map.class);
                assertEquals(String.valueOf(sendId), feedback.get("pushSendLogId"));
                assertEquals("SUCCESS", feedback.get("resultCode"));
                assertEquals(USER, feedback.get("userId"));
            }
            if (type == 4) {
                // the coupon-box coupon opens the coupon bridge
                Notification n = Shadows.shadowOf(notifications).getAllNotifications().get(0);
                assertEquals(MyCouponBridgeActivity.class.getName(),
                        Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            }
            if (type == 6) {
                // Type 6 shows the coupon text as a toast instead of a popup.
                assertEquals("쿠폰이 도착했습니다", ShadowToast.getTextOfLatestToast());
            }
        }
        // Across all nine cases exactly one feedback request went out: the type 2 one.
        assertEquals(feedbacks + 1, server.requestsTo(FEEDBACK).size());
    }

    @Test
    public void theEventNotificationAndPopupOpenTheirAppstoreLink() throws Exception {
        String link = "appstore://append?productNo=100001";
        deliver(message("11", 1, event(link), "BOTH"));

        // the notification opens the link, which the store's scheme activity takes
        Notification n = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("이벤트 알림", n.extras.getString(Notification.EXTRA_TITLE));
        // The popup's start is taken first, so the next started activity after send() is the one
        // the notification opened.
        Intent popupIntent = nextStartedActivity();
        n.contentIntent.send();
        Intent opened = nextStartedActivity();
        assertEquals(link, opened.getDataString());
        // Resolving the intent against the manifest shows that the appstore link goes to
        // NStoreSchemeActivity.
        assertEquals(NStoreSchemeActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);

        // the popup shows the message and its OK button opens the same link
        PushDialogActivity popup = Robolectric.buildActivity(PushDialogActivity.class, popupIntent).create().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("새 이벤트를 확인하세요", Shadows.shadowOf(dialog).getMessage().toString());
        // Clicking OK starts the link from the popup activity, and the popup then finishes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(link, Shadows.shadowOf(popup).getNextStartedActivity().getDataString());
        assertTrue(popup.isFinishing());

        // an image push: the popup downloads the banner and shows it, and its button opens the link
        String banner = server.url("/push/banner/100001.png");
        deliver(message("12", 1, new JSONObject(event(link)).put("imageUrl", banner).toString(), "IMAGE"));
        PushDialogActivity imagePopup = Robolectric.buildActivity(PushDialogActivity.class, nextStartedActivity()).create().get();
        awaitRequests("/push/banner/100001.png", 1);
        PushImageDialog imageDialog = awaitImageDialog();
        assertTrue(imageDialog.isShowing());
        // A non-null drawable shows that the fetched banner was set on the image view.
        assertNotNull(((ImageView) imageDialog.findViewById(R.id.push_image_view)).getDrawable());
        imageDialog.findViewById(R.id.go_content).performClick();
        assertEquals(link, Shadows.shadowOf(imagePopup).getNextStartedActivity().getDataString());
        assertTrue(imagePopup.isFinishing());
    }

    @Test
    public void aCouponPushWithNoRunningTaskStillGivesItsNotificationAndPopup() throws Exception {
        // the store has no task at all: the device reports an empty task list
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
        deliver(message("13", 4, coupon("COUPONBOX"), null));

        assertEquals(1, Shadows.shadowOf(notifications).getAllNotifications().size());
        Notification n = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        // With no task, the coupon still gets a notification that opens MyCouponBridgeActivity,
        // and the popup still starts.
        assertEquals(MyCouponBridgeActivity.class.getName(),
                Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        Intent popup = nextStartedActivity();
        assertNotNull("the coupon popup was not started", popup);
        assertEquals(PushDialogActivity.class.getName(), popup.getComponent().getClassName());
    }

    @Test
    public void aPopupWithoutALinkJustClosesOnItsButtons() throws Exception {
        JSONObject noLink = new JSONObject(event("appstore://couponbox"));
        // Without url the payload has no link, so neither button has anything to open.
        noLink.remove("url");

        // the plain popup: OK closes it and opens nothing
        deliver(message("14", 1, noLink.toString(), "POP"));
        PushDialogActivity popup = Robolectric.buildActivity(PushDialogActivity.class, nextStartedActivity()).create().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isFinishing());
        assertNull(Shadows.shadowOf(popup).getNextStartedActivity());

        // the image popup: its go button closes it and opens nothing
        String banner = "/push/banner/100001.png";
        // Counts banner requests so far, because an earlier test on the shared server may have
        // fetched the same path.
        int banners = server.requestsTo(banner).size();
        deliver(message("15", 1, noLink.put("imageUrl", server.url(banner)).toString(), "IMAGE"));
        PushDialogActivity imagePopup = Robolectric.buildActivity(PushDialogActivity.class, nextStartedActivity()).create().get();
        awaitRequests(banner, banners + 1);
        PushImageDialog imageDialog = awaitImageDialog();
        imageDialog.findViewById(R.id.go_content).performClick();
        assertTrue(imagePopup.isFinishing());
        assertNull(Shadows.shadowOf(imagePopup).getNextStartedActivity());
    }

    @Test
    public void switchedOffPushesShowNothingAndSendNoFeedback() throws Exception {
        int feedbacks = server.requestsTo(FEEDBACK).size();
        // With keyUsePushNoti off, types 1, 2 and 4 all post nothing and start nothing.
        StorePreferenceManager.setBooleanValue("keyUsePushNoti", false);
        deliver(message("21", 1, event("appstore://couponbox"), "BOTH"));
        deliver(message("22", 2, event("appstore://couponbox"), "BOTH"));
        deliver(message("24", 4, coupon("COUPONBOX"), null));
        assertEquals(0, Shadows.shadowOf(notifications).getAllNotifications().size());
        assertNull(nextStartedActivity());
        // the review push keeps to its own switch; type 6 to none
        deliver(message("25", 5, event("appstore://couponbox"), null));
        assertEquals(1, Shadows.shadowOf(notifications).getAllNotifications().size());
        // Once keyUseReviewPushNoti is off as well, type 5 shows nothing.
        StorePreferenceManager.setBooleanValue("keyUseReviewPushNoti", false);
        notifications.cancelAll();
        deliver(message("26", 5, event("appstore://couponbox"), null));
        assertEquals(0, Shadows.shadowOf(notifications).getAllNotifications().size());

        // with events on but popups off, a type 2 push is only a notification, and that is no success to feed back
        StorePreferenceManager.setBooleanValue("keyUsePushNoti", true);
        StorePreferenceManager.setBooleanValue("keyPushPopUp", false);
        deliver(message("27", 2, event("appstore://couponbox"), "BOTH"));
        assertEquals(1, Shadows.shadowOf(notifications).getAllNotifications().size());
        assertNull(nextStartedActivity());
        // Gives any feedback request time to go out before checking that the count has not
        // changed.
        settle(300);
        assertEquals(feedbacks, server.requestsTo(FEEDBACK).size());
    }

    @Test
    public void malformedPayloadsAreDroppedQuietly() throws Exception {
        // Text that is not JSON must post nothing and start nothing.
        deliver("{not json");
        // a message without its payload key, and a coupon whose detail lacks the coupon id
        JSONObject noPayload = new JSONObject(message("31", 1, event("appstore://couponbox"), "BOTH"));
        noPayload.remove("payload");
        deliver(noPayload.toString());
        JSONObject coupon = new JSONObject(coupon("COUPONBOX"));
        coupon.remove("uid");
        deliver(message("32", 4, coupon.toString(), null));
        assertEquals(0, Shadows.shadowOf(notifications).getAllNotifications().size());
        assertNull(nextStartedActivity());

        // the popup itself finishes on a payload it can't read
        Intent bad = new Intent(app, PushDialogActivity.class).putExtra("payload", "[broken").putExtra("notifyType", 1);
        assertTrue(Robolectric.buildActivity(PushDialogActivity.class, bad).create().get().isFinishing());
    }

    // --- helpers

    private String event(String url) throws Exception {
        // Event detail: its title becomes the notification title and noti becomes the popup
        // message. The uid is new on each call.
        return new JSONObject().put("title", "이벤트 알림").put("url", url).put("noti", "새 이벤트를 확인하세요")
                .put("uid", uid++).toString();
    }

    private String coupon(String linkType) throws Exception {
        // Coupon detail: it adds extra as the link type, which is COUPONBOX in every use here.
        return new JSONObject().put("title", "쿠폰 알림").put("noti", "쿠폰이 도착했습니다").put("extra", linkType)
                .put("url", "appstore://couponbox").put("uid", uid++).toString();
    }

    private static String message(String sendId, int type, String detail, String shape) throws Exception {
        // The detail goes in as a JSON string, not a nested object, and is addressed to ALL and to
        // the signed-in user.
        JSONObject m = new JSONObject().put("sendId", sendId).put("type", type).put("target", "ALL")
                .put("userId", USER).put("payload", detail);
        // The shape key is left out when null, as the shapeless cases need.
        if (shape != null) {
            m.put("pushDisplayShape", shape);
        }
        return m.toString();
    }

    /** Delivers a message as the push library does, and waits until the service has handled it. */
    private void deliver(String payload) throws Exception {
        // The action, package, message and push type extras are what NPushIntentService reads as a
        // delivered message. setPackage keeps the intent inside the app.
        Intent intent = new Intent("com.nhn.nni.intent.RECEIVE");
        intent.setPackage(app.getPackageName());
        intent.putExtra("message", payload);
        intent.putExtra(NPushMessaging.EXTRA_PUSH_TYPE, 16);
        app.startService(intent);
        NPushIntentService service = runNextStartedService(NPushIntentService.class);
        // Handling can end after onStartCommand returns, so this polls isStoppedBySelf every 10 ms
        // for up to 5 s. The test fails if the service never stops.
        long end = System.currentTimeMillis() + 5000;
        while (!Shadows.shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("the push service did not finish", Shadows.shadowOf(service).isStoppedBySelf());
        // Runs what the service posted to the main looper before the caller checks notifications,
        // toasts or starts.
        ShadowLooper.idleMainLooper();
    }

    /** The image popup's dialog, once its banner has arrived. */
    private static PushImageDialog awaitImageDialog() {
        // Polls in 50 ms settles for up to 5 s. After that it returns the latest dialog anyway,
        // and the cast fails if that dialog is of another kind.
        long end = System.currentTimeMillis() + 5000;
        while (!(ShadowDialog.getLatestDialog() instanceof PushImageDialog) && System.currentTimeMillis() < end) {
            settle(50);
        }
        return (PushImageDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent nextStartedActivity() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void drainStartedActivities() {
        // Empties the queue of started activities, so the next nextStartedActivity call sees only
        // later starts.
        ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        while (shadow.getNextStartedActivity() != null) {
            // dropped: only what the pushes start is looked at
        }
    }

}
