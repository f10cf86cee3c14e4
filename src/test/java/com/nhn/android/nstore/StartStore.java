package com.nhn.android.nstore;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.nhn.android.nstore.flick.NStoreUIHelper;
import com.nhn.android.nstore.main.NStoreActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubStoreServer;

/**
 * The start of the program on its host, run by hand: {@code mvn -B -ntp test -Dtest=StartStore}.
 * Robolectric builds the application with the stand-in server up and the settings pointing at it,
 * launches the launcher intent of the manifest and the home it opens, prints what the screen shows
 * and what it loaded, and saves a picture of the screen as target/start-screen.png.
 * Its name matches none of surefire's test patterns, so the suite leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartStore extends StoreTestCase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher intent: " + launcher);
        Activity intro = Robolectric.buildActivity(launcherClass(launcher), launcher).setup().get();
        settle(100);
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        System.out.println(intro.getClass().getSimpleName() + " opened: " + next);
        if (next == null) {
            throw new AssertionError("the launcher opened nothing");
        }
        NStoreActivity home = Robolectric.buildActivity(NStoreActivity.class, next).setup().get();
        settle(2000);
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null;) {
            System.out.println("the start also opened: " + i.getComponent().getShortClassName());
        }

        View screen = home.getWindow().getDecorView();
        Set<String> texts = new LinkedHashSet<String>();
        Set<String> pages = new LinkedHashSet<String>();
        collect(screen, texts, pages);
        System.out.println("the screen shows: " + texts);
        System.out.println("the latest toast: " + ShadowToast.getTextOfLatestToast());
        WebView shown = NStoreUIHelper.getCurrentPageWebView(home.getAppHomeFagment());
        String shownUrl = shown == null ? null : Shadows.shadowOf(shown).getLastLoadedUrl();
        pages.remove(shownUrl);
        System.out.println("its page loaded: " + shownUrl);
        System.out.println("the pages beside it (made ahead by the pager) loaded: " + pages);
        System.out.println("the app asked the server for:");
        for (StubStoreServer.Request r : server.requests) {
            System.out.println("  " + r.method + " " + r.path);
        }

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        File png = new File(buildDir(), "start-screen.png");
        OutputStream out = new FileOutputStream(png);
        try {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("picture of the screen: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent launcher) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
    }

    /** The visible texts and the pages the visible web views loaded, top to bottom. */
    private static void collect(View view, Set<String> texts, Set<String> pages) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            pages.add(String.valueOf(Shadows.shadowOf((WebView) view).getLastLoadedUrl()));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view.getContentDescription() != null) {
            texts.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, pages);
            }
        }
    }

    /** The build folder (target/, or the one -Dbuild.dir names): the parent of test-classes. */
    private static File buildDir() {
        return new File(StartStore.class.getResource("/robolectric.properties").getPath()).getParentFile().getParentFile();
    }
}
