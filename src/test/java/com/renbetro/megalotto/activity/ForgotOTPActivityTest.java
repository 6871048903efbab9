/*
 * Checks ForgotOTPActivity against Robolectric's fake SIMs, permissions and toasts, and against
 * PhoneAuthProvider, whose codes are read back from the log under its tag. Each test stores
 * KEY_MOBILE first and sets SIMs before opening, because the outcome is settled while the screen
 * opens. The main looper is idled so posted callbacks and the countdown run.
 */
package com.renbetro.megalotto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;

import com.renbetro.megalotto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForgotOTPActivityTest {
    private static final String MOBILE = "9876543210";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storeMobile() {
        // Runs before every test; Robolectric gives each test fresh preferences, so nothing
        // carries over.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KEY_MOBILE", MOBILE).commit();
    }

    private void grantWithSims(String... numbers) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE);
        SubscriptionInfo[] sims = new SubscriptionInfo[numbers.length];
        for (int i = 0; i < numbers.length; i++)
            sims[i] = SubscriptionInfoBuilder.newBuilder().setId(i + 1).setNumber(numbers[i]).buildSubscriptionInfo();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(sims);
    }

    private ForgotOTPActivity open() {
        ForgotOTPActivity activity = Robolectric.buildActivity(ForgotOTPActivity.class).setup().get();
        // Idling runs the callbacks that verifyPhoneNumber posts, such as onCodeSent, before the
        // test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String startedScreen(ForgotOTPActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started; the call consumes the intent, so asking again after one
        // start gives null.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static List<ShadowLog.LogItem> sentCodes() {
        return ShadowLog.getLogsForTag("PhoneAuthProvider");
    }

    private static String lastCode() {
        // The newest log message ends in the six-digit code: SMS to +919876543210: code 123456
        // gives 123456.
        String msg = sentCodes().get(sentCodes().size() - 1).msg;
        return msg.substring(msg.length() - 6);
    }

    private void submit(ForgotOTPActivity activity, String code) {
        activity.otpView.setValue(code);
        activity.submitTxt.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithHintAndCountdown() {
        grantWithSims("+910000000000");
        ForgotOTPActivity activity = open();
        // The hint is expected as the resource, a space, 91 and the stored number, with no plus
        // sign.
        assertEquals(app.getString(R.string.please_enter_otp_sent_phone) + " 91" + MOBILE, activity.hintTxt.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.resend_in) + " 0:58", activity.timerTxt.getText().toString());
    }

    @Test
    public void matchingSimOpensReset() {
        grantWithSims("+91" + MOBILE);
        assertEquals(ResetActivity.class.getName(), startedScreen(open()));
        // Both the +91 form and the bare number on a second SIM count as a match, and a match
        // sends no code at all.
        grantWithSims("+910000000000", MOBILE);
        assertEquals(ResetActivity.class.getName(), startedScreen(open()));
        assertEquals(0, sentCodes().size());
    }

    @Test
    public void smsCodeOpensReset() {
        grantWithSims("+910000000000");
        ForgotOTPActivity activity = open();
        assertNull(startedScreen(activity));
        // The message must match the exact form PhoneAuthProvider logs, with +91 before the stored
        // number.
        assertEquals("SMS to +91" + MOBILE + ": code " + lastCode(), sentCodes().get(0).msg);
        submit(activity, lastCode());
        assertEquals(ResetActivity.class.getName(), startedScreen(activity));
    }

    @Test
    public void noSimSendsCode() {
        grantWithSims();
        // A null subscription list, not just an empty one, must also lead to a code being sent.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(null);
        assertNull(startedScreen(open()));
        assertEquals(1, sentCodes().size());
    }

    @Test
    public void wrongOrEmptyCodeIsRefused() {
        grantWithSims("+910000000000");
        ForgotOTPActivity activity = open();
        // Picks a code sure to differ from the one sent: 111111 when 000000 was sent, otherwise
        // 000000.
        submit(activity, lastCode().equals("000000") ? "111111" : "000000");
        assertEquals(app.getString(R.string.invalid_otp_entered), ShadowToast.getTextOfLatestToast());
        submit(activity, "");
        assertEquals(app.getString(R.string.please_enter_otp), ShadowToast.getTextOfLatestToast());
        assertNull(startedScreen(activity));
    }

    @Test
    public void permissionAnswerGoesOn() {
        // No permissions are granted yet, so opening asks for them and nothing is sent until an
        // answer comes.
        ForgotOTPActivity refused = open();
        int request = shadowOf(refused).getLastRequestedPermission().requestCode;
        assertEquals(0, sentCodes().size());
        // After both are denied, one code has gone out after 61 seconds, and tapping reEnterTxt
        // sends a second.
        refused.onRequestPermissionsResult(request, ForgotOTPActivity.permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, sentCodes().size());
        refused.reEnterTxt.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sentCodes().size());

        // This screen opens before any SIM is set and is then granted with a matching SIM; the
        // same request code is expected to work for this new instance.
        ForgotOTPActivity granted = open();
        grantWithSims("+91" + MOBILE);
        granted.onRequestPermissionsResult(request, ForgotOTPActivity.permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(ResetActivity.class.getName(), startedScreen(granted));
    }

    @Test
    public void resendAfterCountdownSendsNewCode() {
        grantWithSims("+910000000000");
        ForgotOTPActivity activity = open();
        // 61 seconds of fake time outlast the countdown, after which the timer hides and the
        // resend text appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, activity.reEnterTxt.getVisibility());
        assertEquals(View.GONE, activity.timerTxt.getVisibility());
        activity.reEnterTxt.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sentCodes().size());
        assertEquals(View.VISIBLE, activity.timerTxt.getVisibility());
        // Only the newest code is submitted, and sign-in checks a code against the id it was sent
        // for, so the test expects the screen to use the resend's verification id.
        submit(activity, lastCode());
        assertEquals(ResetActivity.class.getName(), startedScreen(activity));
    }
}
