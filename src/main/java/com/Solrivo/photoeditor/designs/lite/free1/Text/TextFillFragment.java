/*
 * Sets the background color and its alpha for the text view held in
 * PhotoEditorActivity.currentTextView. onAttach builds a palette adapter with twelve colors and
 * reads the current background's alpha into Opacity. onViewCreated wires up the palette, a dialog
 * for a custom color and a seek bar that rewrites the background's alpha. onResume registers the
 * fragment as the activity's back-press listener and syncs the bar with the background. Picking
 * any color resets the bar to full alpha 255. Moving the bar keeps the RGB and replaces only the
 * alpha.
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

import androidx.annotation.ColorInt;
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

public class TextFillFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {
    /**
     * Static and overwritten on each attach; the dialog and the layout managers use it.
     */
    static Context context;
    LinearLayout addColor;
    private PhotoEditorActivity activity;
    /**
     * Static and rebuilt on every attach, so custom colors added through the dialog last only
     * until the next onAttach.
     */
    private static ArrayList<Integer> colorPickerColors;
    ColorPickerAdapterTool colorPickerAdapter;
    /**
     * Last color picked, starting as red; the custom color dialog opens on it.
     */
    int colorCodeTextView = Color.RED;
    RecyclerView colorRecycler;
    private BubbleSeekBar seekBar;
    /**
     * Alpha from 0 to 255 shown on the seek bar.
     */
    private int Opacity = 255;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.text_background_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TextFillFragment.context = context;
        colorPickerColors = new ArrayList<>();
        colorPickerColors.add(context.getResources().getColor(R.color.black));
        colorPickerColors.add(context.getResources().getColor(R.color.blue_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.brown_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.green_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.orange_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.red_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.red_orange_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.sky_blue_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.violet_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.white));
        colorPickerColors.add(context.getResources().getColor(R.color.yellow_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.yellow_green_color_picker));
        colorPickerAdapter = new ColorPickerAdapterTool(context, colorPickerColors);

        try {
            // If the host is not a PhotoEditorActivity, the cast exception is reported and
            // activity stays null; onResume then skips registering the back-press listener.
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        if (PhotoEditorActivity.currentTextView != null) {

            int backgroundColor = PhotoEditorActivity.currentTextView.getTextEffects().getBackgroundColor();

            // A background of 0 gives opacity 0. Otherwise the top byte is used, so for example
            // 0x80FF0000 gives 128.
            if (backgroundColor == 0) {

                Opacity = 0;
            } else {

                Opacity = getColorAlpha(backgroundColor);
            }
        }



    }





    @Override
    public void onResume() {

        super.onResume();
            // Registering on every resume makes the activity's back presses reach this fragment
            // again after it returns to the front.
            if (activity != null) {
                activity.setOnBackPressedListener(this);
            }
        // Re-read on resume because the selected text or its background may have changed while
        // paused; the bar is moved to match.
        if (PhotoEditorActivity.currentTextView != null) {

            int backgroundColor = PhotoEditorActivity.currentTextView.getTextEffects().getBackgroundColor();

            if (backgroundColor == 0) {

                Opacity = 0;
            } else {

                Opacity = getColorAlpha(backgroundColor);
            }
            if (seekBar != null) seekBar.setProgress(Opacity);
        }
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        colorRecycler = view.findViewById(R.id.colorRecycler);
        addColor = view.findViewById(R.id.add_color_text);
        addColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ColorPickerView picker = new ColorPickerView(getContext());
                picker.setColor(colorCodeTextView);

                picker.showHex(false);

                picker.showPreview(true);
                new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
                        .setTitle(R.string.pick_color)
                        .setView(picker)
                        .setPositiveButton(R.string.txtOk, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The chosen color is applied and remembered, the bar is reset to
                                // 255, and the color is added to the palette. Setting the adapter
                                // on the list again rebinds it so the new entry shows.
                                int colorCode = picker.getColor();
                                PhotoEditorActivity.currentTextView.setBackgroundColor(colorCode);
                                colorCodeTextView = colorCode;
                                Opacity = 255;
                                seekBar.setProgress(Opacity);
                                colorPickerColors.add(colorCode);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                                colorRecycler.setLayoutManager(layoutManager);
                                colorRecycler.setAdapter(colorPickerAdapter);

                            }
                        }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();


            }
        });
        colorPickerAdapter.setOnColorPickerClickListener(new ColorPickerAdapterTool.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(int colorCode) {

                // A palette tap applies that color and moves the bar to full alpha.
                PhotoEditorActivity.currentTextView.setBackgroundColor(colorCode);
                colorCodeTextView = colorCode;
                Opacity = 255;
                seekBar.setProgress(Opacity);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(layoutManager);
        colorRecycler.setAdapter(colorPickerAdapter);

        seekBar = view.findViewById(R.id.seekBar);

        // Each change rebuilds the current background with the progress as its alpha. For example,
        // 0xFF2196F3 at progress 128 becomes 0x802196F3.
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                if (PhotoEditorActivity.currentTextView != null) {

                    PhotoEditorActivity.currentTextView.setBackgroundColor(adjustAlpha(PhotoEditorActivity.currentTextView.getTextEffects().getBackgroundColor(), progress));
                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

            }
        });

      // Starts the bar at the opacity read in onAttach.
      seekBar.setProgress(Opacity);



        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed();
            }
        });

    }

    /**
     * Pops the back stack only when it has entries; otherwise nothing happens.
     */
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

    @ColorInt
    public int adjustAlpha(@ColorInt int color, float factor) {
        final int alpha = Math.round(factor);
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }
    @ColorInt
    public int getColorAlpha(@ColorInt int color) {
        return Math.round(Color.alpha(color));
    }

}
