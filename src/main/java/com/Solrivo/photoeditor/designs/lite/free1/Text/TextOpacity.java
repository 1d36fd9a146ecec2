/*
 * Sets the opacity of the selected text's colour with a seek bar whose value becomes the colour's
 * alpha. onViewCreated sets the bar's listener first and then moves the bar to the text's current
 * alpha. Each change rebuilds the colour from the text's current colour, so red, green and blue
 * come from whatever colour the text has at that moment. onResume makes the fragment the
 * activity's back handler, and the back arrow and Back both pop the back stack.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;
import com.xw.repo.BubbleSeekBar;

/**
 * Opacity panel for the selected text: a seek bar from 0 to 255 that becomes the alpha of the
 * text colour (kept in TextEffects.opacity by CustomTextView.setTextColor).
 */
public class TextOpacity extends Fragment implements PhotoEditorActivity.onBackPressedListener {
    Context context;
    private PhotoEditorActivity activity;
    private BubbleSeekBar seekBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must hold seekBar and back_arrow.
        return inflater.inflate(R.layout.text_opacity_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // A host of another type throws ClassCastException, which is logged, leaving activity
            // null and Back unregistered.
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) activity.setOnBackPressedListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // With no text selected the bar still moves but nothing changes.
                if (PhotoEditorActivity.currentTextView != null) {
                    // The bar value becomes the alpha of the text colour; red, green and blue are
                    // kept. For example, 128 on black gives 0x80000000.
                    int color = PhotoEditorActivity.currentTextView.getCurrentTextColor();
                    // The current colour is read on every change rather than cached, so a colour
                    // chosen elsewhere after the panel opened keeps its RGB.
                    PhotoEditorActivity.currentTextView.setTextColor(Color.argb(progress, Color.red(color), Color.green(color), Color.blue(color)));
                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

            }
        });
        // The bar starts at the text's current alpha.
        if (PhotoEditorActivity.currentTextView != null) {
            // The listener does not check fromUser; if setProgress notifies it, it writes back the
            // same alpha, so the colour stays the same.
            seekBar.setProgress(PhotoEditorActivity.currentTextView.getColorAlpha(PhotoEditorActivity.currentTextView.getCurrentTextColor()));
        }

        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    public void backPressed() {
        // Pops only when the back stack holds an entry.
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
