package com.nhn.android.nstore.bo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.appstore.coupon.MyCouponPageActivity;
import com.nhn.android.download.DownloadTestCase;
import com.nhn.android.nstore.common.SpecialUpdateUtil;
import com.nhn.android.nstore.main.model.SpecialUpdateInfo;

import org.junit.Test;
import org.robolectric.Shadows;

import stubserver.Catalog;
import stubserver.StubStoreServer;

/** The coupon packs of a special update are downloaded once the app it installs is in. */
public class CouponSpecialUpdateTest extends DownloadTestCase {

    static final String DOWNLOAD_COUPON = "/appStoreApp/ncoupon/downloadCouponList";
    static final int RECOMMENDED_INSTALL_NOTI = 34952;

    @Test
    public void installingASpecialUpdateDownloadsItsCouponsAndPointsAtTheBox() throws Exception {
        signIn("special13");
        Catalog.App weather = server.catalog.byProductNo("100002");
        appDetail("100002").commitIntoTable();
        // the update list kept the special update's coupon packs for the package it installs
        SpecialUpdateUtil.addSpecialUpdateInfo(app, weather.packageName,
                new SpecialUpdateInfo("100002", "com.example.weather.old", new String[] { "8801", "8802" }));
        install(weather.packageName, weather.versionCode);
        int downloads = server.requestsTo(DOWNLOAD_COUPON).size();

        // added while the store started no install of it: no coupons, the packs stay kept
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, weather.packageName);
        settle(300);
        assertEquals(downloads, server.requestsTo(DOWNLOAD_COUPON).size());
        assertArrayEquals(new String[] { "8801", "8802" }, SpecialUpdateUtil.getSpecialUpdateCoupackNoList(app, weather.packageName));

        // the store's installer was started for it (as the install receiver records), then the system adds it
        StorePackageManager.getInstance().setInstallStartTime(AppKey.selectAppKeyByPkgNameOnService(weather.packageName));
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, weather.packageName);

        StubStoreServer.Request request = awaitRequests(DOWNLOAD_COUPON, downloads + 1).get(downloads);
        assertEquals("8801,8802", request.param("coupackNoList"));
        assertEquals("100002", request.param("giveObjectId"));
        assertEquals("special13", request.param("userId"));
        assertNull(SpecialUpdateUtil.getSpecialUpdateCoupackNoList(app, weather.packageName));
        // the notification of the gift opens the coupon box
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification gift = Shadows.shadowOf(nm).getNotification(RECOMMENDED_INSTALL_NOTI);
        assertNotNull(gift);
        Intent opens = Shadows.shadowOf(gift.contentIntent).getSavedIntent();
        assertEquals(MyCouponPageActivity.class.getName(), opens.getComponent().getClassName());
    }
}
