package com.renvirel.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.o0_2;

import com.renvirel.android.R;
import com.renvirel.android.base.fragment.BaseFragment;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.fragment_top_menu)
public class TopMenuFragment extends BaseFragment {
    @o0_2
    @Override
    public View onCreateView(LayoutInflater inflater, @o0_2 ViewGroup container,
                             @o0_2 Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public void onViewCreated(View view, @o0_2 Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
