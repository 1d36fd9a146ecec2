/*
 * Shows the font tags of one language in a horizontal list. It has a button that opens
 * TextDownloadLayout to fetch more tags and a back arrow that pops the fragment back stack. The
 * language comes from the arguments in onViewCreated and is kept in a static field, which onResume
 * uses to rebuild the list. Language 2 lists lang-0 tags. On resume the fragment registers itself
 * as the activity's back-press listener, so system back also goes through backPressed.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;

public class FontTagsFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {
    public static FontItem currentFontItem;
    /**
     * Static, so it is shared by every instance. onAttach sets it before onViewCreated builds the
     * database adapter with it.
     */
    static Context context;
    RecyclerView first;
    LinearLayout add;
    public static Integer id;
    private FontDatabaseAdapter fontsDatabaseAdapter;
    public static int Language = 1;
    private PhotoEditorActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.font_tags_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FontTagsFragment.context = context;
        currentFontItem = new FontItem(context);
        // If the activity is not a PhotoEditorActivity the cast failure is logged, activity stays
        // null, and onResume skips registering the back listener.
        try {
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    @Override
    public void onResume() {
        // Rebuilds the list on every resume, so tags added in TextDownloadLayout show up when the
        // user returns. Language 2 lists lang-0 tags, as in onViewCreated.
        if (first != null) {
            updateListView(first, Language == 2 ? 0 : Language);
        }
        super.onResume();
        if (activity != null) {
            activity.setOnBackPressedListener(this);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle b = getArguments();
        // getArguments must be non-null. A missing "Language" key yields 0, which matches neither
        // branch below, so no list is built until onResume.
        Language = b.getInt("Language");

        fontsDatabaseAdapter = new FontDatabaseAdapter(context);
        first = view.findViewById(R.id.font_first_recycler);
        if (Language == 1) {
            updateListView(first, 1);
        } else if (Language == 2) {

            updateListView(first, 0);
        }
        add = view.findViewById(R.id.add_cat);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TextDownloadLayout.class);
                // Passes the raw value, so TextDownloadLayout can receive 2 rather than the mapped
                // 0.
                intent.putExtra("lang", Language);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onPause() {

        super.onPause();
    }

    public void updateListView(RecyclerView first, int lang) {


        // Each call builds a new adapter over a fresh list from the database, and the adapter
        // prepends the recent row to that list.
        FontTagListAdapterReady mAdapter = new FontTagListAdapterReady(context, fontsDatabaseAdapter.get_available_tags(lang), getActivity());

        first.setHasFixedSize(true);
        first.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        first.setAdapter(mAdapter);
    }

    public void backPressed() {
        FragmentManager fm = getFragmentManager();
        // Pops only when there is an entry; with an empty back stack nothing happens.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }
}
