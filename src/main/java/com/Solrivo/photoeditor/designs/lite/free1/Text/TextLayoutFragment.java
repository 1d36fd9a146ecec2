/*
 * Runs the text-entry screen, where the user types a new caption or rewrites the selected one, and
 * hands the result back to PhotoEditorActivity. onAttach caches the host, and onViewCreated reads
 * the "Mode" argument. That argument picks either a blank red field or one filled from the "Text"
 * and "Color" arguments and the activity's static currentEditFont, and then forces the soft
 * keyboard open. The insert button hides the keyboard, then calls addText for non-empty new text
 * or updateText on PhotoEditorActivity.currentTextView when editing. onPause, onDestroy and the
 * close button only hide the keyboard, and the chosen typeface sits in a static field shared by
 * every instance.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;

public class TextLayoutFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {

    Context context;
    public EditText addTextEditText;
    TextView insert, close;
    /**
     * Static, so it is replaced with a fresh FontItem on every attach and seen by all instances.
     */
    public static FontItem currentFontItem;
    PhotoEditorActivity photoEditorActivity;
    /**
     * The typeface handed to addText or updateText; in edit mode it comes from the activity,
     * otherwise from the field's own default.
     */
    static Typeface currentFont;
    /**
     * Holds TextMode.New (0) or TextMode.Edit (1); it stays 0 when the fragment has no arguments.
     */
    int textMode = 0;
    /**
     * Starting colour for new text; edit mode overwrites it with the "Color" argument.
     */
    int colorCodeTextView = Color.RED;
    private final String TAG = "TextLayout";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_font_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        currentFontItem = new FontItem(context);
        // The host must be a PhotoEditorActivity, or this cast throws ClassCastException during
        // attach.
        photoEditorActivity = (PhotoEditorActivity) context;

    }

    @Override
    public void onResume() {

        InputMethodManager imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field is null until onViewCreated has run, so focus is only requested once the view
        // exists.
        if (addTextEditText != null) {
            addTextEditText.requestFocus();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding needs the field's window token, so the call is skipped when the view was
            // never built.
            if (addTextEditText!=null)
                imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        // With no arguments the screen falls back to New mode, so textMode is 1 only when it was
        // read from a non-null bundle.
        if (getArguments() != null)
            textMode = getArguments().getInt("Mode");
        else textMode = 0;

        addTextEditText = view.findViewById(R.id.add_text_edit_text);
        addTextEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        // This branch can safely read getArguments() again, because textMode can only equal Edit
        // if the bundle existed.
        if (textMode == TextMode.Edit) {

            addTextEditText.setText(getArguments().getString("Text"));
            colorCodeTextView = getArguments().getInt("Color");
            addTextEditText.setTextColor(colorCodeTextView);
            // The font is read from the activity's static field, not from the arguments; if
            // applying it throws, the error is logged and Typeface.DEFAULT is used instead.
            currentFont = PhotoEditorActivity.currentEditFont;
            try {
                addTextEditText.setTypeface(currentFont);
            } catch (Exception e) {
                Crashlytics.logException(e);
                addTextEditText.setTypeface(Typeface.DEFAULT);
            }
        } else {

            addTextEditText.setText("");
            // In New mode the layout's own typeface becomes currentFont, so inserting without
            // choosing a font keeps that face.
            currentFont = addTextEditText.getTypeface();
            addTextEditText.setTextColor(colorCodeTextView);
            try {
                addTextEditText.setTypeface(currentFont);
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i(TAG, e.getMessage());
            }
        }

        insert = view.findViewById(R.id.add_text);
        close = view.findViewById(R.id.close_font);
        PhotoEditorActivity.ActiveFragment = 8;
        insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PhotoEditorActivity context = (PhotoEditorActivity) TextLayoutFragment.this.context;

                try {

                    InputMethodManager imm = (InputMethodManager) TextLayoutFragment.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        if (addTextEditText != null)
                            imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
                    }

                    // For new text, an empty field adds nothing. Edit mode calls updateText even
                    // when the text is empty.
                    if (textMode == TextMode.New) {
                        if (!addTextEditText.getText().toString().isEmpty()) {

                            context.addText(addTextEditText.getText().toString(), colorCodeTextView, currentFont);
                            context.editTextToolsEnable();
                        }
                    } else if (textMode == TextMode.Edit) {
                        context.updateText(addTextEditText.getText().toString(), colorCodeTextView, currentFont, PhotoEditorActivity.currentTextView);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("Error", "In addTextDoneTextView click listener" + e.getMessage());
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    if (addTextEditText != null)
                        imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
                }
            }
        });

        // The field is focused before the keyboard is forced open, so typing goes straight into
        // it.
        addTextEditText.requestFocus();

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onPause() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (addTextEditText!=null)
                imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * These values match the "Mode" integer passed in the arguments; TextToolsFragment passes 1
     * for editing.
     */
    public class TextMode {

        public static final int New = 0;
        public static final int Edit = 1;

    }

}
