/*
 * Supplies rows for a navigation list from a fixed list holding a single account entry. The
 * constructor applies Firebase Remote Config settings with developer mode off, builds that entry
 * from string and image resources and gets the analytics instance. getView reuses recycled rows,
 * fills the icon, name and description, and attaches a click that opens CommunityControl and logs
 * a Navigation event when the row's name matches the account string.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Solrivo.photoeditor.designs.lite.free1.Community.CommunityControl;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {
    Context context;
    ArrayList<navItem> navItemArrayList;
    private FirebaseAnalytics mFirebaseAnalytics;
    public NavigationAdapter(Context context) {
        this.context = context;
        // Only the config settings are applied here; this class fetches no values.
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        navItemArrayList = new ArrayList<>();
        navItemArrayList.add(new navItem(context.getResources().getDrawable(R.mipmap.ic_account), context.getResources().getString(R.string.account), context.getResources().getString(R.string.pref_description_account)));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public int getCount() {
        return navItemArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return navItemArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; BaseAdapter's default hasStableIds is false, so the list does
        // not depend on these ids.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row;
        // A recycled row is reused; otherwise a new one is inflated without attaching it to the
        // parent.
        if (view != null) {
            row = view;
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.activity_nav_list_item, viewGroup, false);
        }
        ImageView icon = row.findViewById(R.id.nav_icon);
        TextView name = row.findViewById(R.id.nav_name);
        TextView pref = row.findViewById(R.id.nav_pref);
        final navItem item = navItemArrayList.get(i);
        icon.setImageDrawable(item.getIcon());
        name.setText(item.getName());
        pref.setText(item.getPref());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows are matched by their display text, so this compares against the same
                // account string resource used in the constructor.
                if (item.getName().equals(context.getResources().getString(R.string.account))) {
                    //open the account screen
                    context.startActivity(new Intent(context, CommunityControl.class));
                    if (mFirebaseAnalytics != null){
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Account");
                        mFirebaseAnalytics.logEvent("Navigation", bundle);
                    }

                }
            }
        });
        return row;
    }

    /**
     * Holds one row's icon, title and description text.
     */
    class navItem {
        private Drawable icon;
        private String name;
        private String pref;

        public navItem(Drawable icon, String name, String pref) {
            this.icon = icon;
            this.name = name;
            this.pref = pref;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPref() {
            return pref;
        }

        public void setPref(String pref) {
            this.pref = pref;
        }
    }
}
