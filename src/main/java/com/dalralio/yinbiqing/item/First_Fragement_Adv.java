/*
 * A full-size layout that holds one image stretched to fill it once init() is called. The
 * constructor sets match-parent params itself, and nothing is shown until init() runs.
 */
package com.dalralio.yinbiqing.item;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalralio.yinbiqing.R;

/** Home banner: one placeholder image (ads are not rebuilt). */
public class First_Fragement_Adv extends RelativeLayout {

    public First_Fragement_Adv(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void init() {
        ImageView iv = new ImageView(getContext());
        // FIT_XY stretches the banner without keeping its aspect ratio.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageResource(R.drawable.banner_default);
        addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
