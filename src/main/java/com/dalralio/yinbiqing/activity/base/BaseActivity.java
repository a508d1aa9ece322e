/*
 * App-wide base activity. It stores itself as mContext, runs xUtils view injection after
 * super.onCreate, and owns one loading dialog, created on first use and shared by showProgress and
 * hideProgress.
 */
package com.dalralio.yinbiqing.activity.base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tamsiree.rxui.view.dialog.RxDialogLoading;

import org.xutils.x;

public class BaseActivity extends FragmentActivity {
    protected Context mContext;
    protected String TAG = getClass().getSimpleName();
    private RxDialogLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // applies @ContentView / @ViewInject
        x.view().inject(this);
    }

    public void showProgress() {
        // A finishing activity can no longer show a dialog window, so the call is skipped.
        if (isFinishing()) return;
        if (loading == null) loading = new RxDialogLoading(this);
        loading.show();
    }

    public void hideProgress() {
        if (loading != null) loading.dismiss();
    }

    public void finishActivity() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window is torn down, which avoids a leaked window.
        hideProgress();
        super.onDestroy();
    }
}
