package com.nortatra.familytree.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 我的需求：进行中的需求列表（即 NeedUndoFragment），由 MyNeedActivity 直接 new 出，
 * 自己取宿主 Activity，视图建好后加载。
 */
public class MyNeedFragment extends NeedUndoFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setActivity(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }
}
