/*
 * Seeds stored preferences and an optional SIM from system properties, starts the chosen activity
 * through Robolectric's full lifecycle, answers any permission request it made, then advances the
 * main looper so posted work and network answers land. It then prints visible texts, phone codes
 * logged under PhoneAuthProvider, the last toast and started activities, and renders the window to
 * a PNG under target.
 */
package com.renbetro.megalotto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * Starts one screen as the Android host does and prints what it shows; not a test. Run:
 * mvn -q test -Dtest=Launch -Dscreen=MyResultsActivity -DKEY_USER_ID=7 -DKEY_CONSTANT_ID=3 [-Dscroll]
 * mvn -q test -Dtest=Launch -Dscreen=ForgotOTPActivity -DKEY_MOBILE=9876543210 [-Dpermissions=granted] [-Dsim=+919876543210]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Any other name must be a class in the activity package that extends Activity, or
        // Class.forName or asSubclass throws.
        String screen = System.getProperty("screen", "MyResultsActivity");
        // Only keys given on the command line are written, and commit stores them before the
        // activity starts.
        for (String key : new String[]{"KEY_MOBILE", "KEY_USER_ID", "KEY_CONSTANT_ID"})
            if (System.getProperty(key) != null)
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, System.getProperty(key)).commit();
        if (System.getProperty("sim") != null)
            shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                    SubscriptionInfoBuilder.newBuilder().setId(1).setNumber(System.getProperty("sim")).buildSubscriptionInfo());

        Class<? extends Activity> cls = Class.forName("com.renbetro.megalotto.activity." + screen).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, so the screen is laid out and
        // has made any permission request before this returns.
        Activity activity = Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // Anything but the exact word granted refuses, and leaving the property out refuses
            // too.
            boolean granted = "granted".equals(System.getProperty("permissions"));
            // Granting before the callback lets permission checks made inside
            // onRequestPermissionsResult see the permission as held.
            if (granted)
                shadowOf(app).grantPermissions(request.requestedPermissions);
            // One result for each requested permission, all alike: a request for two gets two
            // GRANTED or two DENIED.
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            System.out.println("Permission request answered: " + (granted ? "granted" : "refused"));
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // This runs after the permission answer, so work that the answer posts also runs.
        runMainLooper(5);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        if (System.getProperty("scroll") != null && list != null) {
            // Scrolling to the last row lets a screen that pages at the end request more; three
            // more seconds let that answer arrive.
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            runMainLooper(3);
            System.out.println("Scrolled to the end: " + list.getAdapter().getItemCount() + " rows in the list");
        }

        View decor = activity.getWindow().getDecorView();
        View content = activity.findViewById(android.R.id.content);
        System.out.println("== " + screen + " shows:");
        // The decor is walked with content skipped, so window texts such as the action bar title
        // print first, then the content texts.
        printTexts(decor, content);
        printTexts(content, null);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider"))
            System.out.println("Phone sign-in stand-in logged: " + item.msg);
        System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        // Each call removes one started intent, until none remain.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            if (started.getComponent() != null) // the permission dialog has none
                System.out.println("Started: " + started.getComponent().getShortClassName());

        // The decor must already be laid out, or its width or height is zero and createBitmap
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + screen + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/" + screen + ".png");
    }

    // Lets posted work, server answers and timers run for that many seconds of the screen's clock
    private static void runMainLooper(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            // idleFor moves the paused main looper's clock one second and runs what falls due; the
            // real sleep gives network threads time to post answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(300);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view, View skip) {
        // isShown is false for any view under a hidden ancestor, so a hidden view ends its whole
        // branch.
        if (!view.isShown() || view == skip)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i), skip);
    }
}
