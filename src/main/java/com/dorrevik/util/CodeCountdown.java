package com.dorrevik.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.mitatec.ntktd.dnle.R;

/**
 * Keeps a "get code" button disabled for the 60 seconds after a code was sent, showing the
 * seconds left on it.
 */
public class CodeCountdown extends CountDownTimer {
    private final Context context;
    private final TextView button;

    public CodeCountdown(Context context, TextView button) {
        // 60000 ms in all, with a tick every 1000 ms.
        super(60000, 1000);
        this.context = context;
        this.button = button;
        // The button is disabled from construction, before start(), and only onFinish enables it
        // again.
        button.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59400 ms left shows "59s".
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(context.getString(R.string.dcn_get_code));
        button.setEnabled(true);
    }
}
