/*
 * Lets the user resize the editor's current text with a seek bar. The bar's progress maps to the
 * text view's scale at 0.015 per step, both when the bar is seeded from currentScale() and when a
 * move is applied through adjustScale. The scale is read again in onAttach, onStart and onResume,
 * but the bar is set from it only once, in onViewCreated. The back arrow and the system back
 * button pop the top back-stack entry.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.xw.repo.BubbleSeekBar;

public class FontSizeFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {
    /**
     * Stays 0 when no text view is current, so the bar then starts at 0.
     */
    float scale;
    BubbleSeekBar seekBar;
    Context context;
    private PhotoEditorActivity activity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.font_size_layout, container, false);
    }

    @Override
    public void onAttach(Context mcontext) {
        super.onAttach(mcontext);
        context = mcontext;
        // This cast throws if the host is not a PhotoEditorActivity; nothing here catches it.
        activity = (PhotoEditorActivity) getActivity();
        if (PhotoEditorActivity.currentTextView != null)
            scale = PhotoEditorActivity.currentTextView.currentScale();
    }


    @Override
    public void onStart() {
        if (PhotoEditorActivity.currentTextView != null)
            scale = PhotoEditorActivity.currentTextView.currentScale();
        super.onStart();
    }

    @Override
    public void onResume() {
        if (PhotoEditorActivity.currentTextView != null)
            scale = PhotoEditorActivity.currentTextView.currentScale();
        super.onResume();
        // Registered after super.onResume on each resume, so this fragment takes back presses
        // whenever it is in front.
        if (activity != null) activity.setOnBackPressedListener(this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

                if (PhotoEditorActivity.currentTextView != null) {
                    // Auto-sizing is switched off first so it cannot override the size set by the
                    // manual scale.
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(PhotoEditorActivity.currentTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                    // For example, progress 100 gives a scale of 1.5.
                    PhotoEditorActivity.currentTextView.adjustScale(progress * 0.015f);

                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

            }
        });
        // The inverse of the mapping above; the cast truncates, so a scale of 1.0 gives about 66.7
        // and sets progress to 66.
        seekBar.setProgress((int) (scale / 0.015f));

        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed();
            }
        });
    }

    /**
     * Pops whichever entry is on top of the back stack; with an empty stack, nothing happens.
     */
    public void backPressed() {
        FragmentManager mFragmentManager = getFragmentManager();
        if (mFragmentManager.getBackStackEntryCount() > 0)
            mFragmentManager.popBackStack();
    }

    public void onBackPressed() {
        backPressed();
    }
}
