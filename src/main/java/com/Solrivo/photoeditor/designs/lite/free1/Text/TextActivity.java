/*
 * Lets the user type text and then adds it to the photo editor canvas, or updates a text already
 * on it. The intent's int "Mode" extra chooses new (0, also used when the extra is missing) or
 * edit (1). Edit mode also reads the "Text" and "Color" extras and takes its typeface from
 * TextToolsFragment.currentEditFont. The done button sends the text, color and currentFont to
 * PhotoEditorActivity.photoEditorSDK, either as a new text or as an update of
 * PhotoEditorActivity.currentTextView. The lifecycle callbacks show the soft keyboard on resume
 * and hide it on pause and on destroy.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;

public class TextActivity extends AppCompatActivity {
    /**
     * Holds one of the TextMode constants taken from the intent; the done button reads it to
     * choose between adding and updating.
     */
    int textMode =0;
    public EditText addTextEditText;
    /**
     * Static, so its value is shared by every instance and is still set after this screen closes;
     * done passes it to the editor.
     */
    static Typeface currentFont;
    public static FontItem currentFontItem;
    /**
     * Color handed to the editor, not the color of the input field, which is set to white. It
     * stays black in new mode because nothing here changes it.
     */
    int colorCodeTextView = Color.BLACK;
    private String TAG = "TextActivity";
    /**
     * These values must match the int sent as the "Mode" extra.
     */
    public class TextMode{
        public static final int New=0;
        public static final int Edit = 1;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_activity);
        Intent callingIntent = getIntent();
        addTextEditText = findViewById(R.id.add_text_edit_text);
        addTextEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,40);
        textMode = callingIntent.getIntExtra("Mode",TextMode.New);
        addTextEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,40);
        addTextEditText.setTextColor(Color.WHITE);

        // Edit mode prefills the field and takes the color and font of the text being edited, so
        // done sends them back unchanged.
        if (textMode==TextMode.Edit){
            addTextEditText.setText(callingIntent.getStringExtra("Text"));
            colorCodeTextView = (callingIntent.getIntExtra("Color",Color.BLACK));
            currentFont = TextToolsFragment.currentEditFont;

            // If applying the typeface throws, the error goes to Crashlytics and the field falls
            // back to Typeface.DEFAULT.
            try{

                addTextEditText.setTypeface(currentFont);


            } catch (Exception e){
                Crashlytics.logException(e);
                addTextEditText.setTypeface(Typeface.DEFAULT);
            }



        }else {
            addTextEditText.setText("");
            // With no font chosen, currentFont becomes the field's own layout typeface, so a new
            // text is added in that font.
            currentFont = addTextEditText.getTypeface();

            try{
                addTextEditText.setTypeface(currentFont);
            } catch (Exception e){

                Crashlytics.logException(e);
                Log.i(TAG,e.getMessage());
            }


        }



        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is closed first; the keyboard is then hidden using the field's window
                // token.
                onBackPressed();


                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null && addTextEditText != null) {
                    imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
                }

            }
        });

        findViewById(R.id.done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes before the text is sent. In new mode an empty field adds
                // nothing, while in edit mode the text is sent even when it is empty.
                onBackPressed();
                if (textMode==TextMode.New){
                    if (!addTextEditText.getText().toString().isEmpty()) {

                        addText(addTextEditText.getText().toString(), colorCodeTextView,currentFont);
                    }
                }else if (textMode == TextMode.Edit){
                    updateText(addTextEditText.getText().toString(),colorCodeTextView,currentFont,PhotoEditorActivity.currentTextView);
                }


            }
        });

        findViewById(R.id.copy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Only the field's plain text is copied, under the clip label "Designs".
                ClipData clip = ClipData.newPlainText("Designs",addTextEditText.getText().toString());
                clipboard.setPrimaryClip(clip);
            }
        });
        findViewById(R.id.paste).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Paste acts only when the primary clip exists and is described as plain text;
                // otherwise nothing happens. Only the clip's first item is read, and it replaces
                // the field's whole text.
                if (!(clipboard.hasPrimaryClip())) {

                } else if (!(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {

                } else {

                    ClipData primaryClip = clipboard.getPrimaryClip();
                    ClipData.Item item = primaryClip.getItemAt(0);
                    String text = item.getText().toString();
                    addTextEditText.setText(text);
                }
            }
        });

    }
    /**
     * Any exception from the editor call is sent to Crashlytics and logged, so the done click does
     * not crash the screen.
     */
    public void addText(String text, int colorCodeTextView,Typeface typeface) {
        try {

            PhotoEditorActivity.photoEditorSDK.addText(text, colorCodeTextView,typeface);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("addText",e.getMessage());
        }
    }

    /**
     * Same as addText, except that the existing view to change is passed through to the editor.
     */
    public void updateText(String text, int colorCodeTextView,Typeface typeface,CustomTextView customTextView) {
        try {

            PhotoEditorActivity.photoEditorSDK.updateText(text, colorCodeTextView,typeface,customTextView);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("addText",e.getMessage());
        }
    }


    @Override
    public void onPause() {

        // Hides the keyboard before the screen leaves the foreground.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null && addTextEditText != null) {
            imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (addTextEditText != null) {
            addTextEditText.requestFocus();
        }

        // Focus is requested first, and the keyboard is asked for 200 ms later on the main thread.
        // By then the field holds focus, which showSoftInput with SHOW_IMPLICIT needs.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mgr != null) {
                    mgr.showSoftInput(addTextEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }

    @Override
    public void onDestroy() {

        // Hides the keyboard again in case the screen is destroyed without passing through the
        // close button.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        if (imm != null && addTextEditText != null) {
            imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
        }

        super.onDestroy();
    }
}
