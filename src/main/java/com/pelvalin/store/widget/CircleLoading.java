package com.pelvalin.store.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvalin.store.R;

/**
 * Loading dialog: a spinner above a message. Each screen keeps the one getInstance gives it.
 */
public class CircleLoading extends Dialog {
    private ProgressBar progressBar;
    private TextView messageTextView;
    private String message = "";
    private final Runnable closer = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private CircleLoading(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_circleloading);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressBar = (ProgressBar) findViewById(R.id.progress_loading);
        messageTextView = (TextView) findViewById(R.id.txt_loadingmessage);
    }

    public static CircleLoading getInstance(Context context) {
        return new CircleLoading(context);
    }

    public void setMessage(String message) {
        this.message = message;
        messageTextView.setText(message);
    }

    /**
     * There is one spinner style here, so every type shows the same round spinner.
     */
    public void setSpinnerType(int type) {
    }

    @Override
    public void show() {
        messageTextView.removeCallbacks(closer);
        messageTextView.setText(message);
        progressBar.setVisibility(View.VISIBLE);
        super.show();
    }

    /**
     * Shows the failure words in place of the spinner for a moment, then closes.
     */
    public void dismissWithFailure(String failure) {
        progressBar.setVisibility(View.GONE);
        messageTextView.setText(failure);
        messageTextView.postDelayed(closer, 1000);
    }
}
