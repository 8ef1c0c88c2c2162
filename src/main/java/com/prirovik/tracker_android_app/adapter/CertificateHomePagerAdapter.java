/*
 * Gives the certificate screen's pager a new fragment for each page it asks for. The caller
 * decides the page count. A state pager adapter may drop pages that scroll out of range and later
 * rebuild them through getItem.
 */
package com.prirovik.tracker_android_app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.prirovik.tracker_android_app.OwnerInfoFragment;
import com.prirovik.tracker_android_app.VTSInfoFragment;
import com.prirovik.tracker_android_app.VehicleInfoFragment;

/**
 * Pages in tab order: Vehicle Info, VTS Info, Owner Info.
 */
public class CertificateHomePagerAdapter extends FragmentStatePagerAdapter {
    private int numTabs;

    public CertificateHomePagerAdapter(FragmentManager fm, int numTabs) {
        super(fm);
        this.numTabs = numTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new VehicleInfoFragment();
            case 1:
                return new VTSInfoFragment();
            // Every position from 2 upward returns an owner page, so only the caller's tab count
            // limits how many appear.
            default:
                return new OwnerInfoFragment();
        }
    }

    @Override
    public int getCount() {
        return numTabs;
    }
}
