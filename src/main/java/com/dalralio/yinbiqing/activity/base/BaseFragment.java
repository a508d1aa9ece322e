/*
 * Fragment base whose view comes from xUtils injection rather than a manual inflate. It keeps the
 * context from onAttach and creates a loading dialog against the host activity on first use.
 */
package com.dalralio.yinbiqing.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tamsiree.rxui.view.dialog.RxDialogLoading;

import org.xutils.x;

public class BaseFragment extends Fragment {
    protected Context mContext;
    private RxDialogLoading loading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflates @ContentView and fills @ViewInject fields
        return x.view().inject(this, inflater, container);
    }

    public void showProgress() {
        // A detached fragment has no activity to attach a dialog to, so nothing is shown.
        if (getActivity() == null) return;
        if (loading == null) loading = new RxDialogLoading(getActivity());
        loading.show();
    }

    public void hideProgress() {
        if (loading != null) loading.dismiss();
    }
}
