// Stand-in for RxTool's RxDialogLoading (com.tamsiree.rxui.view.dialog, not served by any registry): a Dialog with a ProgressBar and a text.
package com.tamsiree.rxui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RxDialogLoading extends Dialog {
    private final TextView text;

    public RxDialogLoading(Context context) {
        this(context, 0, Gravity.CENTER);
    }

    // style: the caller's loading-style number, ignored here
    public RxDialogLoading(Context context, int style, int gravity) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        box.addView(new ProgressBar(context));
        text = new TextView(context);
        text.setText("加载中...");
        box.addView(text);
        setContentView(box);
        getWindow().setGravity(gravity);
    }

    public void setLoadingText(String s) {
        text.setText(s);
    }

    public void setLoadingColor(int color) {
        text.setTextColor(color);
    }
}
