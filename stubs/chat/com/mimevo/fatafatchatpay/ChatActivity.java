// Stand-in for the app's chat client, which is not part of this source: it only shows the order it was handed.
package com.mimevo.fatafatchatpay;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import production.green.rider.R;

/**
 * Stand-in for the chat client's conversation with a store, opened by FreshActivity.switchClient
 * with the order sent via chat: the store's "name" and "phone_no" and the order message "text".
 * The chat itself is not rebuilt here: the screen only shows the store and the message.
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        ((TextView) findViewById(R.id.textViewTitle)).setText(getIntent().getStringExtra("name") + "\n"
                + getIntent().getStringExtra("phone_no") + "\n\n" + getIntent().getStringExtra("text"));
    }
}
