/*
 * Shows font download lists in tabs, one DownloadFontFragment per language index. The "lang" extra
 * chooses the starting tab and the first fragment. Each later tab selection replaces the fragment
 * in the same container and also stores the index in the static FontToolsFragment.Language. The
 * closed flag, together with showProgressDialog and dismissProgressDialog, lets callers show a
 * progress dialog only while the screen is in front.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.google.android.material.tabs.TabLayout;

public class TextDownloadLayout extends AppCompatActivity {
FrameLayout frameLayout;
    ProgressDialog progressDialog;
    boolean closed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView; the action bar is then hidden straight
        // away.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.download_fonts_layout);
        frameLayout = findViewById(R.id.recycle_font_download);
        Bundle extras = getIntent().getExtras();
        // The extras must be present, and "lang" must be a valid tab index for getTabAt to return
        // a tab. A missing key reads as 0.
        int extralang = extras.getInt("lang");
        TabLayout tabLayout = findViewById(R.id.tablayout);
        TabLayout.Tab callingTab = tabLayout.getTabAt(extralang);
        // The tab is selected before the listener is added, so it does not call onTabSelected; the
        // first fragment is added further down instead.
        callingTab.select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection builds a new fragment whose "lang" argument is the tab position,
                // and replaces the container's content under the tag "fragment1".
                // commitAllowingStateLoss lets the commit go through even after state has been
                // saved.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment downloadFontFragment = new DownloadFontFragment();
                Bundle args = new Bundle();
                args.putInt("lang", tab.getPosition());
                // Only tab changes write this static field; the starting tab does not.
                FontToolsFragment.Language = tab.getPosition();
                downloadFontFragment.setArguments(args);
                ft.replace(R.id.recycle_font_download, downloadFontFragment, "fragment1");
                ft.commitAllowingStateLoss();
                frameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // The first fragment uses the extra's index directly.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment downloadFontFragment = new DownloadFontFragment();
        Bundle args = new Bundle();
        args.putInt("lang", extralang);
        downloadFontFragment.setArguments(args);
        ft.replace(R.id.recycle_font_download, downloadFontFragment, "fragment1");
        ft.commitAllowingStateLoss();
        frameLayout.setVisibility(View.VISIBLE);

    }


    @Override
    protected void onDestroy() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // closed marks the screen as not in the foreground; showProgressDialog checks it.
        closed = true;

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // Dismissing the dialog and setting closed here means a later showProgressDialog call
        // returns without showing anything until onResume clears the flag.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        closed = true;

        super.onPause();
    }

    @Override
    protected void onResume() {
        closed = false;

        super.onResume();
    }
    /**
     * Shows the dialog on the UI thread unless the screen is finishing or paused. progressDialog must
     * be non-null by then.
     */
    public void showProgressDialog(){
        if(isFinishing() || closed || isFinishing()) {
            return;
        }
        // The show call is posted to the UI thread, so callers on background threads can use this
        // method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });

    }
    /**
     * Dismissal is skipped while the activity is finishing, when there is no dialog, or when the
     * dialog is not showing.
     */
    public void dismissProgressDialog() {
        if(!isFinishing() && (progressDialog != null && progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }
}
