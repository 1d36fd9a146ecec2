/*
 * Hosts the two community tabs in a ViewPager and completes the image upload that the tabs start.
 * A permission result for request 3 or 4 reopens the image chooser, or shows a toast if refused. A
 * result for request 8 copies the chosen content into a cache file and starts UploadService with
 * that file's path. A local broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, turns each EVENT_SNACKBAR broadcast into a long snackbar anchored on the pager.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The community screen: a Featured tab (FeaturedFragment) and an All tab (AllFragment). The
 * fragments' storage permission requests (3, 4) and their picked image (8) come back here; the
 * picked image is copied to a file and handed to UploadService, whose EVENT_SNACKBAR is shown as a
 * snackbar.
 */
public class CommunityTabView extends AppCompatActivity {
    /**
     * Anchor for the snackbars; it is assigned in onCreate before the receiver is registered, so
     * onReceive never sees it null.
     */
    ViewPager viewPager;

    private final BroadcastReceiver snackbarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message text is read from the "Snapbar_message" extra of the broadcast.
            Snackbar.make(viewPager, intent.getStringExtra("Snapbar_message"), Snackbar.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_tab_view);
        viewPager = findViewById(R.id.community_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab's fragment reaches the
        // resumed state; the other stays at most started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 is Featured and every other position is All; with a count of 2 that
                // means exactly one of each.
                return position == 0 ? new FeaturedFragment() : new AllFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.community_featured : R.string.community_all);
            }
        });
        ((TabLayout) findViewById(R.id.community_tabs)).setupWithViewPager(viewPager);
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process, such as
        // those from UploadService.
        LocalBroadcastManager.getInstance(this).registerReceiver(snackbarReceiver, new IntentFilter("EVENT_SNACKBAR"));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate, so no
        // snackbar is attempted after the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(snackbarReceiver);
        super.onDestroy();
    }

    /**
     * The same chooser the fragments' add button opens, for after the permission is granted.
     */
    private void pickImage() {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");
        // GET_CONTENT is the chooser's main intent and the gallery PICK intent is added as an
        // extra initial choice; both ask for images only.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        Intent chooser = Intent.createChooser(getIntent, "Select Image");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
        // Started from the activity, so the request code arrives as plain 8, which the masked
        // check in onActivityResult also accepts.
        startActivityForResult(chooser, 8);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 3 and 4 come from the fragments' storage permission dialog (showMenu).
        if (requestCode == 3 || requestCode == 4) {
            // The result array is empty when the permission request is cancelled, so that case
            // falls through to the denied toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                pickImage();
            else
                Toast.makeText(this, getString(R.string.media_access_denied_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fragment's request 8 arrives with the fragment's index in the upper 16 bits.
        if ((requestCode & 0xffff) == 8 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The picked image is a content uri; UploadService takes a file path, so it is copied.
            File file = new File(getCacheDir(), "community_" + System.currentTimeMillis());
            // Try-with-resources closes both streams even when the copy fails. The cache file name
            // includes the current time in milliseconds so that separate picks do not overwrite
            // each other.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            } catch (IOException e) {
                Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                // Returning here means the service is never started for a copy that failed.
                return;
            }
            // UploadService gets the absolute path of the copy under the "image" extra.
            startService(new Intent(this, UploadService.class).putExtra("image", file.getAbsolutePath()));
        }
    }
}
