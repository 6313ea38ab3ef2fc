package com.jalmezo.callscreen.callflash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.utils.Utils;

/**
 * Asks the user to rate the app: "Rate" opens the app's store page, "Later" just closes.
 */
public class DialogToRate extends Dialog implements View.OnClickListener {

    public DialogToRate(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.dialog_rate_ok).setOnClickListener(this);
        findViewById(R.id.dialog_rate_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_rate_ok) {
            Utils.showMarket(getContext(), getContext().getPackageName());
        }
        dismiss();
    }
}
