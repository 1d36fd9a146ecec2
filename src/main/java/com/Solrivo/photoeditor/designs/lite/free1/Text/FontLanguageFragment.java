/*
 * Shows a font-language menu in the photo editor. Tapping Arabic or English adds a
 * FontTagsFragment on top in the bottom_tools container, with a "Language" argument of 1 or 0, and
 * pushes it on the back stack so the back arrow or the system back button pops it. A separate
 * button hides the keyboard and starts the TextDownloadLayout activity, passing the static
 * Language value as "lang". Most fields are static (context, database adapter, a recycler view,
 * the text view and the current font item), so every instance shares them and they outlive this
 * fragment's view. On each resume the fragment registers itself as the activity's back-press
 * listener.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;

public class FontLanguageFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener{
    /**
     * Created anew in each onViewCreated.
     */
    static FontDatabaseAdapter fontsDatabaseAdapter;
    public static Integer id;
    /**
     * A copy of the editor's current text view taken in onViewCreated, used here only for its
     * window token when hiding the keyboard.
     */
    public static TextView addTextEditText;
    /**
     * Set in onAttach; onDestroy and the add button both rely on it being set before they run.
     */
    static Context context;
    static RecyclerView second;
    /**
     * Starts at 1 and is sent as the "lang" extra when the download screen is opened.
     */
    public static int Language = 1;
    /**
     * Replaced by a blank FontItem on every attach.
     */
    public static FontItem currentFontItem;
    LinearLayout add;
    RecyclerView first;
    LinearLayout arabicFonts;
    LinearLayout englishFonts;
    private PhotoEditorActivity activity;
    int lang = 1;

    public class TextMode {
        public static final int New = 0;
        public static final int Edit = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.font_language_layout, container, false);
        return view;
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        context = mContext;
        // Every attach replaces the shared current font item, so a value left by an earlier
        // instance does not carry over.
        currentFontItem = new FontItem(context);
        try {
            // A host that is not a PhotoEditorActivity throws here; the exception is caught and
            // activity stays null, which onResume checks.
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            // Registering again on every resume makes this fragment the back-press listener again
            // whenever it returns to the front.
            activity.setOnBackPressedListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // Both null checks are needed: the system service lookup can return null, and there may be
        // no text view to take a window token from.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && addTextEditText != null)
            imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Taken once, so a later change to PhotoEditorActivity.currentTextView is not seen by this
        // field.
        addTextEditText = PhotoEditorActivity.currentTextView;
        fontsDatabaseAdapter = new FontDatabaseAdapter(context);
        second = view.findViewById(R.id.font_second_recycler);
        first = view.findViewById(R.id.font_first_recycler);
        arabicFonts = view.findViewById(R.id.arabic);
        englishFonts = view.findViewById(R.id.english);
        arabicFonts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Arabic button passes Language 1 and the English button passes 0. add keeps
                // this fragment underneath the new one, and commitAllowingStateLoss lets the
                // commit run even after the activity has saved its state.
                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                FontTagsFragment fragment = new FontTagsFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("Language", 1);
                fragment.setArguments(arguments);
                transaction.add(R.id.bottom_tools, fragment, "FontTagsFragment");
                transaction.addToBackStack("FontTagsFragment");
                transaction.commitAllowingStateLoss();
            }
        });
        englishFonts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                FontTagsFragment fragment = new FontTagsFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("Language", 0);
                fragment.setArguments(arguments);
                transaction.add(R.id.bottom_tools, fragment, "FontTagsFragment");
                transaction.addToBackStack("FontTagsFragment");
                transaction.commitAllowingStateLoss();
            }
        });
        add = view.findViewById(R.id.add_cat);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (addTextEditText != null)
                    imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
                // The screen reads the language from the "lang" extra.
                Intent intent = new Intent(context, TextDownloadLayout.class);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Pops whichever entry is on top of the back stack; with an empty stack, nothing happens.
     */
    public void backPressed() {
        FragmentManager mFragmentManager = getFragmentManager();
        if (mFragmentManager.getBackStackEntryCount() > 0)
            mFragmentManager.popBackStack();
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }
}
