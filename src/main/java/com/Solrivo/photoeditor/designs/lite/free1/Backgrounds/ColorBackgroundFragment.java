/*
 * Shows the preset colours in a horizontal list and applies a tapped one through
 * PhotoEditorActivity.setBackgroundColor. The colour list and adapter are built in onAttach,
 * before any view exists. onViewCreated then attaches the click listener, the layout manager and
 * the back arrow to them. While resumed, the fragment registers itself as the activity's
 * back-press listener, so the hardware back key and the arrow both end in backPressed, which pops
 * the fragment manager's back stack.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Backgrounds;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.Solrivo.photoeditor.designs.lite.free1.Text.ColorFragment;
import com.Solrivo.photoeditor.designs.lite.free1.Text.ColorPickerAdapterTool;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

/**
 * Background colour panel: a horizontal row of the same preset swatches as the text colour panel.
 * The tapped colour becomes the photo's background.
 */
public class ColorBackgroundFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {

    /**
     * Created in onAttach; onViewCreated relies on it already existing, which the fragment
     * lifecycle order ensures.
     */
    ColorPickerAdapterTool colorPickerAdapter;
    private ArrayList<Integer> colorPickerColors;
    RecyclerView colorRecycler;
    Context context;
    private PhotoEditorActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_background_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is null when the cast in onAttach failed; then no back-press listener is set
        // and only the arrow pops the stack.
        if (activity != null) activity.setOnBackPressedListener(this);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
        colorPickerColors = ColorFragment.presetColors(context);
        colorPickerAdapter = new ColorPickerAdapterTool(context, colorPickerColors);
        try {
            // The cast throws when another activity hosts the fragment; the exception is logged
            // and activity stays null, which onResume checks.
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        colorRecycler = view.findViewById(R.id.colorRecycler);
        colorPickerAdapter.setOnColorPickerClickListener(new ColorPickerAdapterTool.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(int colorCode) {
                // Goes through the activity's static instance, not the activity field, so the
                // click works even when the cast in onAttach failed.
                PhotoEditorActivity.photoEditorActivity.setBackgroundColor(colorCode);
            }
        });
        // Horizontal and not reversed, so the first preset colour sits at the left edge.
        colorRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setAdapter(colorPickerAdapter);
        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    /**
     * Pops one back-stack entry. Does nothing when the stack is empty.
     */
    public void backPressed() {
        FragmentManager fm = getFragmentManager();
        // Popping an empty stack is skipped, so a back press at the root does nothing here.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }
}
