/*
 * Lets the user pick a shadow colour for the text currently selected in PhotoEditorActivity,
 * either from the preset swatch row or from a picker dialog. onAttach builds the swatch list and
 * its adapter before any view exists, and onViewCreated then wires the row, the add-colour button
 * and the back arrow, so both colour paths end in setShadow. onResume registers the fragment as
 * the activity's back handler, so the system Back key and the back arrow both pop the fragment
 * back stack. shadowColor is static and so shared by every instance of this panel.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;
import com.rarepebble.colorpicker.ColorPickerView;

import java.util.ArrayList;

/**
 * Shadow panel for the selected text: the colour swatches of ColorFragment plus the colour picker
 * dialog. The chosen colour becomes the text's shadow, drawn with the default radius and offsets
 * of TextEffects. Setting a shadow clears any stroke (CustomTextView.setShadowLayer).
 */
public class ShadowFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {

    /**
     * Built in onAttach over colorPickerColors; onViewCreated gives it its click listener and puts
     * it in the row.
     */
    ColorPickerAdapterTool colorPickerAdapter;
    /**
     * Static, so the picker dialog opens on the last shadow colour picked there.
     */
    static int shadowColor = Color.BLACK;
    /**
     * Rebuilt from ColorFragment.presetColors on every onAttach, so colours added through the
     * picker last only until the fragment is attached again.
     */
    private ArrayList<Integer> colorPickerColors;

    RecyclerView colorRecycler;
    LinearLayout addColor;
    Context context;
    /**
     * Stays null when the host cannot be cast, and then onResume does not register the back
     * handler.
     */
    private PhotoEditorActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold the ids colorRecycler, add_color_text and back_arrow that
        // onViewCreated looks up.
        return inflater.inflate(R.layout.color_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume hands Back to this panel again whenever it comes back to the
        // front.
        if (activity != null) activity.setOnBackPressedListener(this);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
        // The list and adapter have to exist before onViewCreated sets the adapter's listener,
        // which would otherwise throw a NullPointerException.
        colorPickerColors = ColorFragment.presetColors(context);
        colorPickerAdapter = new ColorPickerAdapterTool(context, colorPickerColors);
        try {
            // A host that is not a PhotoEditorActivity throws ClassCastException here; it is
            // logged to Crashlytics and activity stays null.
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The radius and offsets are those a new TextEffects starts with (8, 4, 4), so a shadow shows
     * even after a stroke has zeroed the text's own shadow values.
     */
    public void setShadow(int colorCode) {
        // With no text selected the chosen colour is silently dropped.
        if (PhotoEditorActivity.currentTextView != null) {
            TextEffects defaults = new TextEffects(context);
            PhotoEditorActivity.currentTextView.setShadowLayer(defaults.getShadowRadius(), defaults.getShadowDx(), defaults.getShadowDy(), colorCode);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        colorRecycler = view.findViewById(R.id.colorRecycler);
        addColor = view.findViewById(R.id.add_color_text);

        addColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerView picker = new ColorPickerView(getContext());
                // Only the dialog updates shadowColor; swatch taps do not, so the dialog opens on
                // the last colour picked in it, not the last swatch tapped.
                picker.setColor(shadowColor);
                picker.showHex(false);
                picker.showPreview(true);
                new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
                        .setTitle(R.string.pick_color)
                        .setView(picker)
                        .setPositiveButton(R.string.txtOk, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int colorCode = picker.getColor();
                                setShadow(colorCode);
                                // Stored after applying, so the next dialog starts on this colour.
                                shadowColor = colorCode;
                                // The picked colour is appended as a swatch; setting the adapter
                                // again makes the row show it.
                                colorPickerColors.add(colorCode);
                                colorRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                                colorRecycler.setAdapter(colorPickerAdapter);
                            }
                        })
                        .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });
        // A swatch tap applies the shadow only and leaves shadowColor unchanged.
        colorPickerAdapter.setOnColorPickerClickListener(new ColorPickerAdapterTool.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(int colorCode) {
                setShadow(colorCode);
            }
        });
        colorRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setAdapter(colorPickerAdapter);
        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    public void backPressed() {
        // Pops only when the back stack has an entry; with an empty stack this panel's Back does
        // nothing.
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        // Called by PhotoEditorActivity for the system Back key once onResume has registered this
        // fragment.
        backPressed();
    }
}
