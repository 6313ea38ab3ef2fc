/*
 * Shows a tip screen whose title comes from the optional "title" extra; tapping either the close
 * icon or the tip view closes it.
 */
package com.jalmezo.callscreen.callflash.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.utils.TypeFaceUtil;

public class TipActivity extends BaseActivity {

    private ImageView mCloseIv;
    private TextView mTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_tip);
        mCloseIv = findViewById(R.id.iv_close);
        mTitleTv = findViewById(R.id.tv_title);
        // The tip view is used only to attach a listener, so it stays local; a tap anywhere on it
        // closes the screen, just like the close icon.
        View mTipView = findViewById(R.id.tip_view);

        Typeface typeface = TypeFaceUtil.getRobotoRegular();
        mTitleTv.setTypeface(typeface);

        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a "title" extra, the title keeps whatever text the layout sets.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            mTitleTv.setText(title);
        }
    }
}
