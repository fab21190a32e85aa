/*
 * Runs the app once inside Robolectric as a command. It builds either the home activity or a
 * FeatureHelper modal for the requested fragment, then runs posted work and any started services.
 * It idles the main looper about one second for background loads, lays the window out at a fixed
 * 1080×1920 size and prints the visible texts and the captured log. It then draws the window
 * twice, ending animations in between, and saves the second drawing as a PNG.
 */
package com.allevan.android.goevent;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app in Robolectric, prints the texts on screen and the app's log
 * and writes target/screens/&lt;name&gt;.png. By default the home screen (MainMobileActivity);
 * with -Dscreen=&lt;fragment class&gt; [-Dargs=key=value,...] that screen through FeatureHelper.
 * <pre>mvn -q test -Dtest=StartApp [-Dscreen=...] [-Dargs=...]</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-420dpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // An empty or unset property selects the home activity.
        String screen = System.getProperty("screen", "");
        Activity activity;
        if (screen.isEmpty()) {
            activity = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
        } else {
            // The screen must be a fully qualified class name, or Class.forName throws and the run
            // fails.
            Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), Class.forName(screen), parseArgs(System.getProperty("args", "")));
            activity = Robolectric.buildActivity(GCOneFragmentActivity.class, intent).setup().get();
        }
        // Runs what setup posted to the main looper before any started services are looked at.
        shadowOf(Looper.getMainLooper()).idle();
        // Services started in onCreate run here, before the wait loop, so their results can arrive
        // during it.
        runStartedServices();
        // Screens load their data on background threads and report through the main looper.
        for (int i = 0; i < 50; i++) {
            // 50 rounds of 20 ms give background threads about one second in total.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View decor = activity.getWindow().getDecorView();
        // 1080×1920 is the qualifier screen: 411dp and 731dp times 2.625 give about 1079 and 1919
        // px.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Texts on screen ==");
        printTexts(decor);
        System.out.println("== Log ==");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.type + " " + item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
        }

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Animations start at the first drawing (e.g. a list's fade-in), and a drawing outside the
        // window's own frames does not move their time on: they are ended, and the window drawn again.
        endAnimations(decor);
        // Clears the first drawing so the second is not painted over it.
        bitmap.eraseColor(0);
        decor.draw(new Canvas(bitmap));
        // For example, "a.b.DiscoverFragment" is saved as DiscoverFragment.png.
        File file = new File("target/screens", (screen.isEmpty() ? "MainMobileActivity" : screen.substring(screen.lastIndexOf('.') + 1)) + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture: " + file.getAbsolutePath());
    }

    /**
     * Robolectric does not run the services the app starts; this runs them, and any they start.
     */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() throws Exception {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // Drains the queue; services started by a running service are queued as well and picked up
        // by the same loop.
        while ((intent = application.getNextStartedService()) != null) {
            // An intent with no component names no class to build, so it is only printed.
            if (intent.getComponent() == null) {
                System.out.println("== Not run (no service named): " + intent);
                continue;
            }
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            System.out.println("== Running service " + serviceClass.getName());
            if (IntentService.class.isAssignableFrom(serviceClass)) {
                // An IntentService is driven through handleIntent; any other service receives
                // startCommand with flags 0 and start id 1.
                Robolectric.buildIntentService((Class<? extends IntentService>) serviceClass, intent).create().handleIntent();
            } else {
                Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
            }
            // Runs what the service posted before the next one starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Turns "id=5,debug=true,name=x" into int 5, boolean true and string "x". Each non-empty pair
     * needs an '=', and the value is everything after the first one.
     */
    private static Bundle parseArgs(String args) {
        Bundle bundle = new Bundle();
        for (String pair : args.split(",")) {
            // An empty property splits into one empty string, and a trailing comma gives another;
            // both are skipped.
            if (pair.isEmpty()) {
                continue;
            }
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            // Only optionally negative whole numbers such as "-3" become ints.
            if (value.matches("-?\\d+")) {
                bundle.putInt(key, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                bundle.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                bundle.putString(key, value);
            }
        }
        return bundle;
    }

    private static void endAnimations(View view) {
        // Clears the animation of every view, depth first.
        view.clearAnimation();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
