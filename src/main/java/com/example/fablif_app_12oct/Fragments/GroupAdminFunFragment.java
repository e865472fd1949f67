/*
 * Shows the group admin screen by inflating its layout and putting a CreateDietPlanFragment into
 * flGroupAdminContainer through the child fragment manager. On every resume it also closes the
 * left drawer, when a drawer was handed in.
 */
package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.CustomViews.FullDrawerLayout;
import com.vlink.fablif.R;

/**
 * Drawer item "Group Admin Functions": hosts CreateDietPlanFragment, where a group admin builds
 * the diet plans later assigned to members.
 */
public class GroupAdminFunFragment extends BaseFragment {

    /**
     * Set only by the one-argument constructor. The no-arg constructor, which Android uses when it
     * recreates a fragment, leaves it null, which is why onResume checks it.
     */
    FullDrawerLayout mDrawerLayout;

    public GroupAdminFunFragment() {
    }

    @SuppressLint("ValidFragment")
    public GroupAdminFunFragment(FullDrawerLayout mDrawerLayout) {
        this.mDrawerLayout = mDrawerLayout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_admin, container, false);
        // After a restore the child fragment manager already holds the plan screen.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.flGroupAdminContainer, new CreateDietPlanFragment())
                    .commit();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting with zero delay runs the close after onResume has returned, on the looper of the
        // thread that creates the Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        }, 0);
    }
}
