/*
 * Builds a RelativeLayout in code with three children: a 40 dp square left image showing the back
 * drawable, a centred single-line white title, and a 40 dp square right image with no drawable.
 * Both images start GONE. Callers use the getters to show them, set a drawable or attach click
 * handlers, and use setTitle for the text. Sizes and margins are converted from dp once, at
 * construction, using the screen density.
 */
package com.dalralio.yinbiqing.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralio.yinbiqing.R;

/** Top bar: left image, centred title, right image (both images hidden until shown; left defaults to back). */
public class TopBarView extends RelativeLayout {
    private final ImageView iv_left, iv_right;
    private final TextView tv_title;

    public TopBarView(Context context) {
        // Passes null attributes so that bars created in code take the same construction path as
        // inflated ones.
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // size and pad are in pixels: at density 2.0, dp(40) gives 80 and dp(8) gives 16.
        int size = dp(40), pad = dp(8);
        iv_left = new ImageView(context);
        iv_left.setId(View.generateViewId());
        iv_left.setPadding(pad, pad, pad, pad);
        iv_left.setImageResource(R.drawable.back);
        iv_left.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        lp.leftMargin = dp(5);
        addView(iv_left, lp);

        tv_title = new TextView(context);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_title.setSingleLine(true);
        // Long titles are cut with an ellipsis at the end instead of wrapping, so the bar stays
        // one line tall.
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(tv_title, lp);

        iv_right = new ImageView(context);
        iv_right.setId(View.generateViewId());
        iv_right.setPadding(pad, pad, pad, pad);
        iv_right.setVisibility(View.GONE);
        lp = new LayoutParams(size, size);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        lp.rightMargin = dp(5);
        addView(iv_right, lp);
    }

    private int dp(float v) {
        // Rounds to the nearest pixel by adding 0.5 before the int cast truncates: 5 dp at density
        // 1.5 is 7.5 + 0.5 = 8 px.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public ImageView getIv_left() {
        return iv_left;
    }

    public ImageView getIv_right() {
        return iv_right;
    }

    public void setLeftImgVListener(OnClickListener l) {
        iv_left.setOnClickListener(l);
    }

    public void setRightImgVListener(OnClickListener l) {
        iv_right.setOnClickListener(l);
    }
}
