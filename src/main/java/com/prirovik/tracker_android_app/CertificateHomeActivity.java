/*
 * Builds a three-tab certificate screen whose ViewPager is backed by CertificateHomePagerAdapter.
 * At the same time it fetches details for the vehicle id from the launching intent through Util in
 * a background task. The fetched response goes only to the "aisInfo" preferences under "response";
 * onPostExecute does nothing with the result.
 */
package com.prirovik.tracker_android_app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.prirovik.tracker_android_app.adapter.CertificateHomePagerAdapter;
import com.prirovik.tracker_android_app.util.Util;

public class CertificateHomeActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener{
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int vehId;
    private Util util;
    private Context context;
    private LinearLayout layParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_home);

        context = this;
        util = new Util();

        Intent intent = this.getIntent();
        if(intent != null){
            // Without the extra, vehId is 0, which is also what the home screen's certificate item
            // leads to.
            vehId = intent.getIntExtra("vehId",0);
        }

        layParent = (LinearLayout) findViewById(R.id.layParent);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Vehicle Info"));
        tabLayout.addTab(tabLayout.newTab().setText("VTS Info"));
        tabLayout.addTab(tabLayout.newTab().setText("Owner Info"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Created after the three tabs are added, so it receives a tab count of 3.
        final CertificateHomePagerAdapter adapter = new CertificateHomePagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Selecting a tab moves the pager to the page at the same index.
        tabLayout.setOnTabSelectedListener(this);
        // Runs once per onCreate, so a recreated activity fetches again.
        new LoadAisData().execute(null, null);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public class LoadAisData extends AsyncTask<Void,Void,Boolean> {
        private String response;
        private ProgressDialog pd;
        /**
         * Returns false if the fetch or the write throws; a response is stored only when the call
         * returns without throwing.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                response=util.LoadAisDetails(vehId);
                SharedPreferences sp=getSharedPreferences("aisInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor ped = sp.edit();
                ped.putString("response",response);
                // commit writes synchronously on this background thread before true is returned.
                ped.commit();
                return true;
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
        }

    }
}
