/*
 * Shows two horizontal lists: font tags at the top and the fonts of one tag below. Arabic and
 * English toggles switch both lists, and an add button opens TextDownloadLayout. Static fields
 * hold the context, the lower list, the database adapter and Language, so the static getFontItem
 * can refresh the lower list without an instance, using whichever fragment was set up last.
 * onAttach must run before onViewCreated, which creates the database adapter and finds the lower
 * list. Until then getFontItem does nothing.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;

import java.util.ArrayList;

public class FontToolsFragment extends Fragment {
    public static FontItem currentFontItem;
    static Context context;
    static Typeface currentFont;
    RecyclerView first;
    static RecyclerView second;
    LinearLayout add;
    LinearLayout arabicFonts;
    LinearLayout englishFonts;
    ImageView add_color_text;
    public static Integer id;
    TextView insert, close, textToEdit;
    public static TextView addTextEditText;
    int lang = 1;

    public static int Language = 1;
    static FontDatabaseAdapter fontsDatabaseAdapter;

    /**
     * Loads every font item of tag through get_items_by_tag_ready; language does not filter the
     * query and only goes to the list adapter. The initial load and both toggles ask for tag 0.
     */
    public static void getFontItem(int tag, int language) {
        if (fontsDatabaseAdapter != null) {
            ArrayList<FontItem> fonts = fontsDatabaseAdapter.get_items_by_tag_ready(tag);
            updateFontView(context, fonts, second, language);
        }

    }

    /**
     * Builds a new adapter and layout manager on every call, so the lower list starts again from
     * its first item.
     */
    public static void updateFontView(Context context, ArrayList<FontItem> fontItems, RecyclerView second, int language) {
        FontItemListAdapter adapter = new FontItemListAdapter(context, fontItems, language);
        second.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        second.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.font_tools_layout, container, false);
    }

    /**
     * Modes of the text being worked on: 0 adds new text, 1 edits existing text. textMode starts
     * at New.
     */
    public class TextMode {
        public static final int New = 0;
        public static final int Edit = 1;

    }

    int textMode = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FontToolsFragment.context = context;
        // Static, so each attach replaces the empty FontItem that every instance shares.
        currentFontItem = new FontItem(context);

    }

    @Override
    public void onResume() {
        // Rebuilds the tag list with the static Language, so tags fetched in TextDownloadLayout
        // appear after returning.
        if (first != null) {
            updateListView(first, Language);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard tied to the shared text view's window; it is skipped when there
        // is no text view.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null && addTextEditText != null) {
            imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The activity's current text view; the keyboard is hidden from its window token here and
        // in onDestroy.
        addTextEditText = PhotoEditorActivity.currentTextView;

        fontsDatabaseAdapter = new FontDatabaseAdapter(context);
        second = view.findViewById(R.id.font_second_recycler);
        first = view.findViewById(R.id.font_first_recycler);
        arabicFonts = view.findViewById(R.id.arabic);
        englishFonts = view.findViewById(R.id.english);

        arabicFonts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights Arabic, clears English, lists lang-1 tags and loads tag 0 with
                // language 1.
                arabicFonts.setBackgroundColor(Color.parseColor("#952C2D"));
                englishFonts.setBackgroundColor(Color.TRANSPARENT);
                updateListView(first, 1);
                Language = 1;
                getFontItem(0, 1);
            }
        });
        englishFonts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                englishFonts.setBackgroundColor(Color.parseColor("#952C2D"));
                arabicFonts.setBackgroundColor(Color.TRANSPARENT);
                // Language is set after getFontItem here and before it in the Arabic handler. Both
                // pass a literal language, so the order does not change what is loaded.
                updateListView(first, 0);
                getFontItem(0, 0);
                Language = 0;
            }
        });
        add = view.findViewById(R.id.add_cat);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before leaving for the download screen.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(addTextEditText != null) {
                    imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
                }
                Intent intent = new Intent(context, TextDownloadLayout.class);
                // Passes the language last chosen, so the download screen opens on the same
                // language.
                intent.putExtra("lang", Language);
                startActivity(intent);
            }
        });

        // The first load uses the static Language, the one chosen last, as onResume does right
        // after, so the tag list and the items agree.
        updateListView(first, Language);
        getFontItem(0, Language);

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


        FontTagListAdapterReady mAdapter = new FontTagListAdapterReady(context, fontsDatabaseAdapter.get_available_tags(lang), getActivity());

        first.setHasFixedSize(true);
        first.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        first.setAdapter(mAdapter);
    }

}
