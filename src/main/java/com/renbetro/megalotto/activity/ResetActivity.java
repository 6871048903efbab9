package com.renbetro.megalotto.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renbetro.megalotto.R;

// The screen both OTP paths open; its reset form is not part of this app's code yet
public class ResetActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows the layout and reads nothing from the Intent that opened it.
        setContentView(R.layout.activity_reset);
    }
}
