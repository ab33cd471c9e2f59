package com.mimevo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import production.green.rider.R;

/**
 * Shown while a payment request of an order waits in the rider's UPI app: whom to pay, the time
 * left to pay, a button to check the status now and one to cancel the order with a reason. When
 * the time is up it tells its listener once.
 */
public class CheckoutRequestPaymentDialog {

    public interface CheckoutRequestPaymentListener {
        void onCancelOrder(String reason);

        void onTimerComplete();

        void onCheckStatus();
    }

    private static final long TICK_MS = 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private TextView textViewTimer;
    private long endTime;
    private boolean timerRunning, timerComplete;
    private CheckoutRequestPaymentListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - System.currentTimeMillis();
            if (left <= 0) {
                timerRunning = false;
                textViewTimer.setText(formatTime(0));
                if (!timerComplete) {
                    timerComplete = true;
                    listener.onTimerComplete();
                }
            } else {
                textViewTimer.setText(formatTime(left));
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private CheckoutRequestPaymentDialog(Activity activity) {
        this.activity = activity;
    }

    public static CheckoutRequestPaymentDialog init(Activity activity) {
        return new CheckoutRequestPaymentDialog(activity);
    }

    /**
     * @param startTime when the request was sent (ms); the time left counts from it
     * @param timeoutMs how long the request waits for the rider
     * @param reasons the reasons offered for cancelling
     * @param merchantVpa the UPI id that the rider pays to
     */
    public void setData(String title, Long startTime, long timeoutMs, ArrayList<String> reasons,
                        final CheckoutRequestPaymentListener listener, String merchantVpa) {
        this.listener = listener;
        pauseTimer();
        endTime = (startTime == null ? System.currentTimeMillis() : startTime) + timeoutMs;
        timerComplete = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_checkout_request_payment);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.textViewTitle)).setText(activity.getString(R.string.order_id_format, title));
        ((TextView) dialog.findViewById(R.id.textViewMessage)).setText(merchantVpa == null
                ? activity.getString(R.string.payment_request_sent)
                : activity.getString(R.string.payment_request_sent_format, merchantVpa));
        textViewTimer = (TextView) dialog.findViewById(R.id.textViewTimer);
        final Spinner spinnerReasons = (Spinner) dialog.findViewById(R.id.spinnerReasons);
        spinnerReasons.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item,
                reasons == null ? new ArrayList<String>() : reasons));
        dialog.findViewById(R.id.buttonCheckStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCheckStatus();
            }
        });
        dialog.findViewById(R.id.buttonCancelOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object reason = spinnerReasons.getSelectedItem();
                listener.onCancelOrder(reason == null ? "" : reason.toString());
            }
        });
    }

    public void showDialog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        resumeTimer();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        pauseTimer();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void pauseTimer() {
        handler.removeCallbacks(tick);
        timerRunning = false;
    }

    /** Goes on counting from the request's start, so the time paused counts too. */
    public void resumeTimer() {
        if (!timerRunning && !timerComplete) {
            timerRunning = true;
            handler.post(tick);
        }
    }

    /** A status check that could not reach the server is told to the rider. */
    public void setRequestSuccessful(boolean successful) {
        if (!successful) {
            Toast.makeText(activity, R.string.payment_status_not_checked, Toast.LENGTH_SHORT).show();
        }
    }

    private static String formatTime(long millis) {
        long seconds = (millis + 999) / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
