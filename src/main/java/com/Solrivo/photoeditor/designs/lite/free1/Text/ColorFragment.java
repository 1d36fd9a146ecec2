/*
 * Colours the editor's current text, either from a horizontal strip of preset swatches or from a
 * picker dialog opened by the add button. onAttach builds the swatch list and its adapter, and
 * onViewCreated then wires the add button, the swatch click listener and the recycler, so the
 * adapter must already exist when the view is created. The swatch list and the last chosen colours
 * are static and shared by every instance, and a colour confirmed in the dialog is appended to
 * that list and shown as a new swatch. The back key and the back arrow both pop the fragment back
 * stack.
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

public class ColorFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {

    ColorPickerAdapterTool colorPickerAdapter;
    /**
     * Last colour applied to the text, from a swatch or from the dialog. It starts as black and,
     * being static, outlasts this panel.
     */
    static int colorCodeTextView = Color.BLACK;
    /**
     * Colour the picker dialog opens with. It starts as red and changes only when a colour is
     * confirmed in the dialog; swatch taps leave it alone.
     */
    static int nextColor = Color.RED;
    /**
     * The adapter built in onAttach holds this same list, so adding to it here also grows the
     * adapter's data.
     */
    static private ArrayList<Integer> colorPickerColors;

    RecyclerView colorRecycler;
    LinearLayout addColor;
    Context context;
    private PhotoEditorActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.color_layout, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the listener again on every resume, so back presses reach this panel whenever it
        // returns to the front.
        if (activity != null) activity.setOnBackPressedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
        // A fresh preset list replaces the static one on every attach, so colours added through
        // the dialog last only until the panel is next attached.
        colorPickerColors = presetColors(context);
        // The adapter is built here, before the view exists, so that onViewCreated can set its
        // click listener.
        colorPickerAdapter = new ColorPickerAdapterTool(context, colorPickerColors);
        try {
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The twelve preset colours, in swatch order, in a new list.
     */
    public static ArrayList<Integer> presetColors(Context context) {
        ArrayList<Integer> colorPickerColors = new ArrayList<>();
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
        return colorPickerColors;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        colorRecycler = view.findViewById(R.id.colorRecycler);
        addColor = view.findViewById(R.id.add_color_text);

        addColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at nextColor, with the hex field hidden and a preview shown.
                final ColorPickerView picker = new ColorPickerView(getContext());
                picker.setColor(nextColor);
                picker.showHex(false);
                picker.showPreview(true);
                // The dialog uses the context stored in onAttach and a light device-default dialog
                // theme without an action bar.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                builder.setTitle(R.string.pick_color)
                        .setView(picker)
                        // Set up the buttons
                        .setPositiveButton(R.string.txtOk, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On OK, the text is coloured only if a current text view exists.
                                // The colour is then recorded as both the last text colour and the
                                // dialog's next starting colour, whether or not any text was
                                // coloured.
                                int colorCode = picker.getColor();
                                if (PhotoEditorActivity.currentTextView != null) {
                                    PhotoEditorActivity.currentTextView.setTextColor(colorCode);
                                }
                                colorCodeTextView = colorCode;
                                nextColor = colorCode;
                                // The colour is appended even if it is already present, so picking
                                // an existing colour gives a duplicate swatch at the end of the
                                // strip.
                                colorPickerColors.add(colorCode);
                                // No notify call is made. Instead, setting a new layout manager
                                // and the same adapter again makes the recycler lay out its items
                                // afresh from the now longer list.
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                                colorRecycler.setLayoutManager(linearLayoutManager);
                                colorRecycler.setAdapter(colorPickerAdapter);
                            }
                        });
                        // Set up the buttons
                        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.show();
            }
        });
        // A swatch tap colours the current text and updates colorCodeTextView, but not nextColor,
        // so the dialog still opens at its own last choice. A current text view is assumed to
        // exist.
        colorPickerAdapter.setOnColorPickerClickListener(new ColorPickerAdapterTool.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(int colorCode) {
                PhotoEditorActivity.currentTextView.setTextColor(colorCode);
                colorCodeTextView = colorCode;

            }
        });
        // Initial layout: a horizontal, non-reversed strip over the preset list built in onAttach.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(linearLayoutManager);
        colorRecycler.setAdapter(colorPickerAdapter);
        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    /**
     * Same back path as the arrow and the back key: it pops only when an entry exists.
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
}
