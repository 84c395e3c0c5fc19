/*
 * Builds the fragment's view once and keeps it in rootView, so later onCreateView calls return the
 * same view. On the first call it stores the inflater and container, then calls initData before
 * initViews; one of them must assign rootView, or null is returned.
 */
package net.dorverio.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类
 */

public abstract class BaseFragment extends Fragment {

    public View rootView;
    public Context context;
    public LayoutInflater layoutInflater;
    public ViewGroup container;

    public abstract void initViews();

    public abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Once rootView is set, initData and initViews never run again for this instance.
        if (rootView != null) {
            return rootView;
        }

        layoutInflater = inflater;
        this.container = container;
        initData();
        initViews();
        return rootView;
    }
}
