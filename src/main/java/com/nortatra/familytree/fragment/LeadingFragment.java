/*
 * Shows one page of a guide: newInstance stores a drawable resource id, and onCreate reads it back
 * so the page's image background can be set from it. The go button opens phone login and finishes
 * the host activity.
 */
package com.nortatra.familytree.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.assist.PhoneLoginActivity;
import com.nortatra.familytree.base.BaseFragment;

import customviews.cstview.MyTextView;

/**
 * 引导页fragment
 */

public class LeadingFragment extends BaseFragment implements View.OnClickListener {

    public MyTextView tv_goto;
    private ImageView iv_guide;
    /**
     * Holds a drawable resource id despite its name. The -1 default is replaced in onCreate.
     */
    private int currentPage = -1;

    public LeadingFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The bundle exists only when the fragment is built through newInstance. Otherwise
        // getArguments returns null and this line throws.
        currentPage = bundle.getInt("currentPager");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_welcom, null);
        iv_guide = (ImageView) rootView.findViewById(R.id.iv_guide);
        tv_goto = (MyTextView) rootView.findViewById(R.id.tv_goto);
        tv_goto.setOnClickListener(this);
        initData();
        return rootView;
    }

    private void initData() {
        // Uses the stored value directly as a drawable resource id.
        iv_guide.setBackgroundResource(currentPage);
    }

    public static LeadingFragment newInstance(int currentPager) {
        LeadingFragment leadingFragment = new LeadingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("currentPager", currentPager);
        leadingFragment.setArguments(bundle);
        return leadingFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goto:
                startActivity(new Intent(getActivity(), PhoneLoginActivity.class));
                // Finishing the host activity means Back from the login screen does not return to
                // the guide.
                getActivity().finish();
                break;
        }
    }
}
