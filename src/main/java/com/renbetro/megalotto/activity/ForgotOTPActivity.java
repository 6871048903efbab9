/*
 * Checks the user's stored mobile number before opening ResetActivity. onCreate reads KEY_MOBILE
 * from Preferences and shows it in the hint. checkPermissions then compares it with the numbers of
 * the device's active SIM subscriptions. It either opens ResetActivity at once or starts Firebase
 * phone verification through initOTP. The Firebase callbacks save the verification id and resend
 * token in fields, which verifyCode and the resend button read later. One 60-second CountDownTimer
 * field hides the resend link until it expires; it is cancelled before every restart and in
 * onDestroy.
 */
package com.renbetro.megalotto.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renbetro.megalotto.R;
import com.renbetro.megalotto.helper.AppConstant;
import com.renbetro.megalotto.helper.Function;
import com.renbetro.megalotto.helper.Preferences;
import com.goodiebag.pinview.Pinview;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class ForgotOTPActivity extends Activity {
    private static final String TAG = ForgotOTPActivity.class.getName();

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_READ_PHONE_NUMBER = 100;
    private Context context;

    public Pinview otpView;
    public TextView hintTxt, timerTxt, reEnterTxt, submitTxt;
    private CountDownTimer countDownTimer;

    private FirebaseAuth mAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private String phoneVerificationId;

    /**
     * code is the country prefix without "+", and phone is the stored mobile number.
     * checkPermissions and the resend button compare phone against a SIM number that has had that
     * prefix removed.
     */
    public String code, phone;
    /**
     * Requested together, and read by index: 0 is the phone-number permission and 1 is the
     * phone-state permission.
     */
    public static String permissions[] = {
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_PHONE_STATE
    };
    public boolean isPhoneNumberPermitted = false;
    public boolean isPhoneStatePermitted = false;
    /**
     * Both are overwritten for each SIM in checkPermissions, so they keep the values of the last
     * SIM examined. The resend button reads phoneNumber again later.
     */
    public String countryCode = "";
    public String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before setContentView so that the inflated layout and
        // getString pick up that locale.
        loadLocal();
        setContentView(R.layout.activity_otp);

        initObject();
        initView();
        initListener();

        // For example, a COUNTRY_CODE of "+44" gives code "44".
        code = AppConstant.COUNTRY_CODE.replace("+", "");
        phone = Preferences.getInstance(context).getString("KEY_MOBILE");
        // The hint joins the prefix and the number with no "+" and no separator.
        hintTxt.setText(getString(R.string.please_enter_otp_sent_phone) + " " + code + phone);

        // checkPermissions may call finish() and open ResetActivity; the countdown below is
        // started either way.
        checkPermissions();
        startCountDown();
    }

    private void initObject() {
        mAuth = FirebaseAuth.getInstance();
        context = this;
    }

    private void initView() {
        otpView = findViewById(R.id.otpView);
        hintTxt = findViewById(R.id.hintTxt);
        timerTxt = findViewById(R.id.timerTxt);
        reEnterTxt = findViewById(R.id.reEnterTxt);
        submitTxt = findViewById(R.id.submitTxt);
    }

    private void initListener() {
        submitTxt.setOnClickListener(v -> {
            // getCurrentFocus can return null, so requireNonNull may throw. The catch swallows
            // that, so verifyCode still runs even when no view has focus.
            try {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            verifyCode();
        });

        reEnterTxt.setOnClickListener(v -> {
            try {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the last SIM number read by checkPermissions equals the stored number, the user
            // goes straight to reset. Otherwise a new code is requested with the token saved in
            // onCodeSent.
            if (phone.equals(phoneNumber)) {
                Function.fireIntent(ForgotOTPActivity.this, ResetActivity.class);
                finish();
            } else {
                resendVerificationCode(resendToken);
                Log.d(TAG, "Response is: OTP 0");
            }

            // The previous timer is cancelled so that two timers never toggle the same views.
            if (countDownTimer != null)
                countDownTimer.cancel();

            countDownTimer = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Example: 45000 ms left gives mins 0 and secs 45, shown as "0:45". Seconds
                    // are not zero-padded, so 5000 ms shows "0:5".
                    long mins = millisUntilFinished / 60000;
                    long secs = (millisUntilFinished % 60000) / 1000;
                    String time = (mins + ":" + secs);
                    timerTxt.setText(MessageFormat.format("{0} {1}", getString(R.string.resend_in), time));
                    timerTxt.setVisibility(View.VISIBLE);
                    reEnterTxt.setVisibility(View.GONE);
                }

                public void onFinish() {
                    reEnterTxt.setText(getString(R.string.re_send));
                    reEnterTxt.setVisibility(View.VISIBLE);
                    timerTxt.setVisibility(View.GONE);
                }
            }.start();
        });
    }

    // Skips the OTP step when the stored mobile number matches a SIM in the device
    private void checkPermissions() {
        // The permission request runs only when neither permission is held. Holding either one
        // leads to the SIM check below.
        if ((ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{permissions[0], permissions[1]}, PERMISSION_REQUEST_READ_PHONE_NUMBER);
        } else {
            isPhoneNumberPermitted = true;
            isPhoneStatePermitted = true;
            Log.d(TAG, permissions[0] + " Granted");

            SubscriptionManager subscriptionManager = SubscriptionManager.from(getApplicationContext());
            @SuppressLint("MissingPermission")
            List<SubscriptionInfo> subsInfoList = subscriptionManager.getActiveSubscriptionInfoList();

            // A null or empty subscription list falls through to OTP verification.
            if (subsInfoList != null && subsInfoList.size() != 0) {
                int index = 0;
                for (SubscriptionInfo subscriptionInfo : subsInfoList) {
                    index++;
                    countryCode = subscriptionInfo.getCountryIso();
                    // The number loses its "+" and then a leading country prefix. For example,
                    // "+441234" with code "44" becomes "1234", which matches a stored phone of
                    // "1234".
                    phoneNumber = subscriptionInfo.getNumber().replace("+", "");
                    if (phoneNumber.startsWith(code))
                        phoneNumber = phoneNumber.substring(code.length());
                    Log.d(TAG, "Response countryCode is: " + countryCode);
                    Log.d(TAG, "Response phoneNumber is  " + phoneNumber);

                    // With one SIM, a match skips OTP and anything else starts verification.
                    if (subsInfoList.size() == 1) {
                        Log.d(TAG, "Response is: No 0 " + phone + "  " + phoneNumber);
                        if (phone.equals(phoneNumber)) {
                            Function.fireIntent(ForgotOTPActivity.this, ResetActivity.class);
                            finish();
                        } else {
                            initOTP();
                            Log.d(TAG, "Response is: OTP 0");
                        }
                    } else if (subsInfoList.size() == 2) {
                        Log.d(TAG, "Response is: No 1 " + phone + "  " + phoneNumber);
                        if (index == 1) {
                            if (phone.equals(phoneNumber)) {
                                Function.fireIntent(ForgotOTPActivity.this, ResetActivity.class);
                                finish();
                                return;
                            }
                        } else if (index == 2) {
                            if (phone.equals(phoneNumber)) {
                                Function.fireIntent(ForgotOTPActivity.this, ResetActivity.class);
                                finish();
                                return;
                            } else {
                                initOTP();
                                Log.d(TAG, "Response is: OTP 1");
                                return;
                            }
                        }
                    } else {
                        Log.d(TAG, "Response is: OTP 2");
                        initOTP();
                        return;
                    }
                }
            } else {
                Log.d(TAG, "Response is: OTP 3");
                initOTP();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_READ_PHONE_NUMBER) {
            // Only the first result, the phone-number permission, is checked. If it was granted,
            // checkPermissions runs again and reaches the SIM lookup; otherwise verification
            // starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                checkPermissions();
            else
                initOTP();
        }
    }

    /**
     * Counts 60 s in 1 s ticks and shows the remaining time; the resend link reappears on finish.
     */
    private void startCountDown() {
        if (countDownTimer != null)
            countDownTimer.cancel();

        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                long mins = millisUntilFinished / 60000;
                long secs = (millisUntilFinished % 60000) / 1000;
                String time = (mins + ":" + secs);
                timerTxt.setText(MessageFormat.format("{0} {1}", getString(R.string.resend_in), time));
                timerTxt.setVisibility(View.VISIBLE);
                reEnterTxt.setVisibility(View.GONE);
            }

            public void onFinish() {
                reEnterTxt.setText(getString(R.string.re_send));
                reEnterTxt.setVisibility(View.VISIBLE);
                timerTxt.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * The callbacks must be built first because the options capture verificationCallbacks. The
     * number sent is COUNTRY_CODE with its "+" followed by the stored mobile.
     */
    private void initOTP() {
        setUpVerificationCallbacks();
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                .setActivity(this)
                .setPhoneNumber(AppConstant.COUNTRY_CODE + Preferences.getInstance(context).getString("KEY_MOBILE"))
                .setTimeout(60L, TimeUnit.SECONDS)
                .setCallbacks(verificationCallbacks)
                .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    private void setUpVerificationCallbacks() {
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                // When Firebase verifies the number without manual entry, the user is signed in
                // directly and the typed code is not needed.
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                // An invalid credential or an exhausted SMS quota clears the entered pin. Any
                // other failure only shows Firebase's message.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Log.d(TAG, "Invalid credential: " + e.getLocalizedMessage());
                    otpView.setValue("");
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Log.d(TAG, "SMS Quota exceeded.");
                    Toast.makeText(ForgotOTPActivity.this, "SMS Quota exceeded.", Toast.LENGTH_SHORT).show();
                    otpView.setValue("");
                } else {
                    Toast.makeText(ForgotOTPActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                // These are saved for later use: verifyCode needs the id, and
                // resendVerificationCode needs the token.
                phoneVerificationId = verificationId;
                resendToken = token;
            }
        };
    }

    /**
     * On success the pin is cleared and ResetActivity replaces this screen. Among failures, only
     * an invalid-credential error gives feedback; the others leave the screen unchanged.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                otpView.setValue("");
                Function.fireIntent(this, ResetActivity.class);
                finish();
            } else {
                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(this, getString(R.string.invalid_otp_entered), Toast.LENGTH_SHORT).show();
                    otpView.setValue("");
                }
            }
        });
    }

    /**
     * Same request as initOTP plus the force-resend token. It reuses the callbacks built by
     * setUpVerificationCallbacks rather than rebuilding them.
     */
    private void resendVerificationCode(PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                .setActivity(this)
                .setPhoneNumber(AppConstant.COUNTRY_CODE + Preferences.getInstance(context).getString("KEY_MOBILE"))
                .setTimeout(60L, TimeUnit.SECONDS)
                .setCallbacks(verificationCallbacks)
                .setForceResendingToken(token)
                .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    /**
     * An empty pin only shows a prompt. Otherwise a credential is built from the id saved in
     * onCodeSent and the entered code.
     */
    public void verifyCode() {
        if (otpView.getValue().equals("")) {
            Toast.makeText(context, getString(R.string.please_enter_otp), Toast.LENGTH_SHORT).show();
        } else {
            try {
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(phoneVerificationId, otpView.getValue());
                signInWithPhoneAuthCredential(credential);
            } catch (IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(context, getString(R.string.invalid_otp_entered), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating views after the activity is destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    public void loadLocal() {
        SharedPreferences prefs = getSharedPreferences("Language", Activity.MODE_PRIVATE);
        // "en" is used when no language has been saved.
        String language = prefs.getString("MyLanguage", "en");
        setLocate(language);
    }

    /**
     * Sets the default locale and the base context's resource configuration, then writes the
     * language back under the same key that loadLocal reads.
     */
    private void setLocate(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Language", Context.MODE_PRIVATE).edit();
        editor.putString("MyLanguage", lang);
        editor.apply();
    }
}
