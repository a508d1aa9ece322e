/*
 * A DecoratedBarcodeView is added to fill the content area and is asked for a single decode; its
 * callback writes the decoded text and shows a success toast. The scanner follows the activity
 * lifecycle: it resumes in onResume and pauses in onPause, so the camera is stopped whenever the
 * page leaves the foreground.
 */
package com.dalralio.yinbiqing.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.tamsiree.rxkit.view.RxToast;

/**
 * 扫一扫: 扫到的内容显示在 tv_content
 */
public class CaptureActivity extends SimplePageActivity {
    private DecoratedBarcodeView barcodeView;

    @Override
    protected String title() { return "扫一扫"; }

    /**
     * Empty rather than null, so tv_content stays visible and can receive the scan result.
     */
    @Override
    protected String content() { return ""; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new DecoratedBarcodeView(this);
        content.addView(barcodeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        barcodeView.decodeSingle(result -> {
            tv_content.setText(result.getText());
            RxToast.success(this, "扫描成功", Toast.LENGTH_SHORT, true).show();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
