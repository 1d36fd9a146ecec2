/*
 * Lets the user outline the selected text with a colour from the preset swatches or a picker
 * dialog, and set its width with a seek bar. Every path first writes the static strokeColor or
 * strokeWidth and then calls applyStroke, which reads both statics, so the panel keeps no
 * per-instance style state. onAttach prepares the swatch list and adapter, onViewCreated wires the
 * row, dialog, bar and back arrow, and onResume makes the fragment the activity's back handler.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;
import com.rarepebble.colorpicker.ColorPickerView;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;

/**
 * Outline panel for the selected text: colour swatches, the colour picker dialog and a width bar.
 * Each choice calls CustomTextView.setStroke with the current colour and width, which clears any
 * shadow. The bar's 0 to 255 maps to a width factor of 0 to 0.255 of the text size.
 */
public class StrokeFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {
    Context context;
    LinearLayout addColor;
    private PhotoEditorActivity activity;
    private ArrayList<Integer> colorPickerColors;
    ColorPickerAdapterTool colorPickerAdapter;
    RecyclerView colorRecycler;
    private BubbleSeekBar seekBar;
    /**
     * Static, so the last stroke colour and width carry over between visits of the panel.
     */
    static int strokeColor = Color.BLACK;
    /**
     * The default 50 gives a width factor of 50 / 1000 = 0.05 on the first apply.
     */
    static int strokeWidth = 50;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must hold colorRecycler, add_color_text, seekBar and back_arrow, all looked
        // up in onViewCreated.
        return inflater.inflate(R.layout.text_background_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Fresh preset list on each attach, so swatches added by the picker do not survive a new
        // attach.
        colorPickerColors = ColorFragment.presetColors(context);
        colorPickerAdapter = new ColorPickerAdapterTool(context, colorPickerColors);
        try {
            // A ClassCastException from a host of another type is logged and activity stays null,
            // so Back is then not routed here.
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registered on every resume so Back reaches this panel whenever it is in front.
        if (activity != null) activity.setOnBackPressedListener(this);
    }

    /**
     * Both statics are read at call time, so callers must update strokeColor or strokeWidth before
     * calling. The float division keeps fractions, for example 255 / 1000f = 0.255f, where integer
     * division would give 0.
     */
    public void applyStroke() {
        // With no text selected nothing is drawn, but the statics keep the new choice for later.
        if (PhotoEditorActivity.currentTextView != null) {
            PhotoEditorActivity.currentTextView.setStroke(strokeWidth / 1000f, strokeColor, Paint.Join.ROUND, 10);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        colorRecycler = view.findViewById(R.id.colorRecycler);
        addColor = view.findViewById(R.id.add_color_text);
        addColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerView picker = new ColorPickerView(getContext());
                picker.setColor(strokeColor);
                picker.showHex(false);
                picker.showPreview(true);
                new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
                        .setTitle(R.string.pick_color)
                        .setView(picker)
                        .setPositiveButton(R.string.txtOk, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The colour is stored before applyStroke, because applyStroke
                                // reads it from the static.
                                strokeColor = picker.getColor();
                                applyStroke();
                                // The picked colour is appended as a swatch, and setting the
                                // adapter again shows it in the row.
                                colorPickerColors.add(strokeColor);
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
        colorPickerAdapter.setOnColorPickerClickListener(new ColorPickerAdapterTool.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(int colorCode) {
                // Unlike the shadow panel, a swatch tap also becomes the remembered stroke colour.
                strokeColor = colorCode;
                applyStroke();
            }
        });
        colorRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setAdapter(colorPickerAdapter);

        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Only a drag changes the stroke; setProgress below just shows the last width.
                if (fromUser) {
                    // The raw bar value is stored; applyStroke does the scaling to a width factor.
                    strokeWidth = progress;
                    applyStroke();
                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

            }
        });
        // Called after the listener is set, so the bar shows the remembered width without
        // restroking the text.
        seekBar.setProgress(strokeWidth);

        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    public void backPressed() {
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
