/*
 * Switches the selected text between its normal and bold style through two buttons. setStyle
 * derives the new typeface from the text's current one, so the font family is kept and only the
 * style changes. onResume makes the fragment the activity's back handler, and the back arrow and
 * Back both pop the back stack.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;

/**
 * Weight panel for the selected text (the "Width" tool with the bold icon): normal or bold. The
 * text keeps its font; the bold style goes through CustomTextView.setTypeface, so TextEffects
 * records the bold typeface.
 */
public class WidthFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {
    Context context;
    private PhotoEditorActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold width_normal, width_bold and back_arrow.
        return inflater.inflate(R.layout.text_width_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // A ClassCastException from another host type is logged and activity stays null.
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume so Back reaches this panel whenever it is in front.
        if (activity != null) activity.setOnBackPressedListener(this);
    }

    public void setStyle(int style) {
        // Without a selected text a tap does nothing.
        if (PhotoEditorActivity.currentTextView != null) {
            // Typeface.create keeps the family of the current typeface and asks for the given
            // style, so NORMAL also works starting from a bold face.
            PhotoEditorActivity.currentTextView.setTypeface(Typeface.create(PhotoEditorActivity.currentTextView.getTypeface(), style));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.width_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStyle(Typeface.NORMAL);
            }
        });
        view.findViewById(R.id.width_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStyle(Typeface.BOLD);
            }
        });
        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    public void backPressed() {
        // Pops only when the back stack has an entry.
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }
}
