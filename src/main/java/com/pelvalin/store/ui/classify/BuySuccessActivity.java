package com.pelvalin.store.ui.classify;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelvalin.store.R;

/**
 * Shows the buy-success layout when created; there is no other behaviour.
 */
public class BuySuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_success);
    }
}
