// Stand-in for rarepebble's ColorPickerView: a view on which the user picks a colour with hue,
// saturation and value sliders. A preview swatch shows the colour while showPreview is on, and a
// hex field (#AARRGGBB, editable) while showHex is on. The alpha given by setColor is kept.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class ColorPickerView extends LinearLayout {
    private static final String[] LABELS = {"Hue", "Saturation", "Value"};
    private static final int[] MAX = {360, 100, 100};

    private final View preview;
    private final EditText hex;
    private final SeekBar[] sliders = new SeekBar[3];
    private final float[] hsv = new float[3];
    private int color;
    private boolean updating;

    public ColorPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);

        preview = new View(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        hex = new EditText(context);
        hex.setSingleLine(true);
        hex.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        hex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!updating) {
                    hexEdited(s.toString());
                }
            }
        });
        addView(hex, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < 3; i++) {
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            label.setPadding(0, dp(8), 0, 0);
            addView(label);
            final int component = i;
            SeekBar slider = new SeekBar(context);
            slider.setMax(MAX[i]);
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        sliderMoved(component, progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            sliders[i] = slider;
            addView(slider, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setColor(Color.RED);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, hsv);
        showColor(true, true);
    }

    public void showHex(boolean show) {
        hex.setVisibility(show ? VISIBLE : GONE);
    }

    public void showPreview(boolean show) {
        preview.setVisibility(show ? VISIBLE : GONE);
    }

    private void sliderMoved(int component, int progress) {
        hsv[component] = component == 0 ? progress : progress / 100f;
        color = Color.HSVToColor(Color.alpha(color), hsv);
        showColor(false, true);
    }

    private void hexEdited(String text) {
        String digits = text.startsWith("#") ? text.substring(1) : text;
        if (!digits.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
            return;
        }
        long value = Long.parseLong(digits, 16);
        color = digits.length() == 6 ? (int) (0xff000000L | value) : (int) value;
        Color.colorToHSV(color, hsv);
        showColor(true, false);
    }

    /** Shows the colour on the swatch and, as asked, on the sliders and in the hex field. */
    private void showColor(boolean toSliders, boolean toHex) {
        updating = true;
        preview.setBackgroundColor(color);
        if (toSliders) {
            sliders[0].setProgress(Math.round(hsv[0]));
            sliders[1].setProgress(Math.round(hsv[1] * 100));
            sliders[2].setProgress(Math.round(hsv[2] * 100));
        }
        if (toHex) {
            hex.setText(String.format(Locale.US, "#%08X", color));
        }
        updating = false;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
