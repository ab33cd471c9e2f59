package com.jugnoo.pay.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import production.green.rider.R;

/**
 * The UPI pay screen, opened from the checkout with "go_back" 1 to come back to it. Payment is
 * billing and is not rebuilt here: the screen only says what it is; back returns to the checkout.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        ((TextView) findViewById(R.id.textViewTitle)).setText(R.string.pay_with_upi);
    }
}
