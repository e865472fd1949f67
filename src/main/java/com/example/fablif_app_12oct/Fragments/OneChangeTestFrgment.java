package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.CustomViews.FullDrawerLayout;
import com.vlink.fablif.R;

public class OneChangeTestFrgment extends Fragment {
    FullDrawerLayout mDrawerLayout;

    public OneChangeTestFrgment() {
    }

    /**
     * The drawer is passed in directly rather than through arguments; an instance built with the
     * empty constructor takes it from the host activity in onResume.
     */
    @SuppressLint("ValidFragment")
    public OneChangeTestFrgment(FullDrawerLayout mDrawerLayout) {
        this.mDrawerLayout = mDrawerLayout;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.test_onechange, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDrawerLayout == null) {
            mDrawerLayout = (FullDrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        }
        System.out.println(" one change resume");
        // A zero delay still posts the close to the main looper, so it runs after onResume returns
        // rather than inside it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        }, 0);
    }
}
