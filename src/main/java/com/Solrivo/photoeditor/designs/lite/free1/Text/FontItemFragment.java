package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;

import java.util.ArrayList;

/**
 * Shows the font items of one tag, or the recent items, in a horizontal list. Its fields are
 * static, so the static getFontItem uses whichever instance last attached and created its view;
 * they are cleared when a fragment is destroyed.
 */
@SuppressWarnings("ALL")
public class FontItemFragment extends Fragment {

    static Context context;
    static FontDatabaseAdapter fontsDatabaseAdapter;
    public static FontItem currentFontItem;

    public static int Language = 1;
    public static Integer id;
    public static TextView addTextEditText;


    static RecyclerView second;

    LinearLayout add;



    private int tag;
    Boolean recent;

    int lang = 1;



    /**
     * Does nothing until onViewCreated has created the database adapter. When recent is true, tag
     * is ignored and recent items for the language are shown.
     */
    public static void getFontItem(int tag, int Language, boolean recent) {

        if (fontsDatabaseAdapter != null) {

            if (recent) {
                updateFontView(context, fontsDatabaseAdapter.get_resent_items_by_lang(Language), second, Language);
            } else {
                updateFontView(context, fontsDatabaseAdapter.get_items_by_tag(tag, Language), second, Language);
            }
        }
    }


    public class TextMode {
        public static final int New = 0;
        public static final int Edit = 1;
    }


    public FontItemFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.font_item_layout, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        // Each attach replaces the shared current item with a new one.
        currentFontItem = new FontItem(context);
    }


    @Override
    public void onResume() {
        super.onResume();


    }


    @Override
    public void onDestroy() {

        // Hides the keyboard opened for the shared text view before the fragment goes away.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (addTextEditText != null)
                imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
        }
        // The static fields let go of the activity and its views, which would otherwise outlive it.
        context = null;
        fontsDatabaseAdapter = null;
        currentFontItem = null;
        addTextEditText = null;
        second = null;

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();

        // Without arguments: language 1, tag 0, not recent.
        if (bundle != null) {
            Language = bundle.getInt("Language");
            tag = bundle.getInt("Tag");
            recent = bundle.getBoolean("Resent");
        } else {
            Language = 1;
            tag = 0;
            recent = false;
        }

        addTextEditText=PhotoEditorActivity.currentTextView;

        fontsDatabaseAdapter = new FontDatabaseAdapter(context);

        second = view.findViewById(R.id.font_second_recycler);

        // The adapter and second must be assigned before this call, or nothing is shown.
        getFontItem(tag, Language, recent);

        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed();
            }
        });

    }


    // Refresh font view
    public static void updateFontView(Context context, ArrayList<FontItem> fontItems, RecyclerView recyclerView, int Language) {
        // A new adapter is built on every refresh.
        FontItemListAdapter fontItemListAdapter = new FontItemListAdapter(context, fontItems, Language);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(fontItemListAdapter);
    }


    //handle the back button pressed on the toolbar
    public void backPressed() {

        FragmentManager fm = getFragmentManager();
        // Pops only when an entry exists, so back does nothing if this fragment was never added to
        // the back stack.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }


}
