/*
 * Binds a list of font items to rows. Each row shows a "Designs" label (Arabic or English) drawn
 * in that item's own typeface, and the selected row is shown in pink. For items with a negative
 * tag, the font file is first copied out of the app's assets, from the item's url to its path, if
 * it is not already there. Other items are drawn only when their file already exists. Tapping a
 * row loads the font into the editor's current text view and into FontToolsFragment's static font
 * fields, logs a "Font" analytics event, records the selection and redraws every row. It then
 * marks the item used in the font database.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.MD5Checksum;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FontItemListAdapter extends RecyclerView.Adapter <FontItemListAdapter.ViewHolder> {
    private final String TAG = "FontItemAdapter";
    /**
     * Position of the tapped row; -1 means nothing is chosen yet, so no row matches and every
     * label draws gray.
     */
    int selectedPosition = -1;
    /**
     * Tag of the last tapped item, written on each tap that finds its font file.
     */
    int lastSelectedCategory = -1;
    private List<FontItem> fontItemList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * 1 selects the Arabic label text; any other value selects the English one.
     */
    int lang;
    /**
     * Used on tap to look up the tag's name for analytics and to record that an item was used.
     */
    FontDatabaseAdapter fontDatabaseAdapter;

    // Constructor
    public FontItemListAdapter(@NonNull Context context, @NonNull List<FontItem> fontItemList, int lang) {
        this.context = context;
        this.lang = lang;
        this.inflater = LayoutInflater.from(context);
        this.fontItemList = fontItemList;
        fontDatabaseAdapter = new FontDatabaseAdapter(context);
    }

    @Override
    public FontItemListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.font_row, parent, false);
        // Sets a minimum row height of a quarter of the list's measured height, for example at
        // least 200 px inside an 800 px list.
        view.setMinimumHeight(parent.getMeasuredHeight() / 4);
        return new FontItemListAdapter.ViewHolder(view);
    }

    /**
     * The label falls back to the default typeface when the file cannot be turned into a typeface,
     * so the row still shows its text.
     */
    public void updateView(String text, FontItemListAdapter.ViewHolder viewHolder, FontItem item, int position, int current_category) {
        int color = context.getResources().getColor(R.color.textGray);
        if (position == selectedPosition) {
            color = context.getResources().getColor(R.color.pink);
        }
        try {
            // Typeface.createFromFile throws for a missing or unreadable font, which the catch
            // below turns into a logged exception.
            Typeface typeface = Typeface.createFromFile(item.getPath());
            viewHolder.textView.setTypeface(typeface);
        } catch (Exception e) {
            Crashlytics.logException(e);
            viewHolder.textView.setTypeface(Typeface.DEFAULT);
        }
        viewHolder.textView.setText(text);
        viewHolder.textView.setTextColor(color);
    }

    /**
     * Streams the asset named by in to the file path out, creating the parent directories first.
     * On any failure it logs the error and deletes out, so the caller's later exists() check
     * treats the font as absent.
     */
    private void copyFile(Context context, String in, String out) {
        AssetManager assetManager = context.getAssets();

        try (InputStream in_stream = assetManager.open(in)) {

            File file = new File(out);


            // out must name a file inside a directory; with no parent part, getParentFile returns
            // null and the resulting exception ends up in the catch below.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            try (OutputStream out_stream = new FileOutputStream(out)) {

                byte[] buffer = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written
                // as 1024, 1024 and 452 bytes.
                int read = in_stream.read(buffer);
                while (read != -1) {
                    out_stream.write(buffer, 0, read);
                    read = in_stream.read(buffer);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage());
            // A copy cut short is not left behind as the font.
            new File(out).delete();
        }

    }

    /**
     * Compares the stored MD5 with a checksum of the file on disk. On a match it applies the
     * typeface to the current text view and to currentFont. On a mismatch it shows a toast and
     * deletes the file. With no stored MD5 it applies the font unchecked. Returns true on every
     * path that completes.
     */
    private boolean checkFont(FontItem item) {

        if (item.getMd5() != null && !item.getMd5().isEmpty()) {
            try {
                if (item.getMd5().equals(MD5Checksum.getMD5Checksum(item.getPath()))) {
                    Typeface typeface = Typeface.createFromFile(item.getPath());
                    PhotoEditorActivity.currentTextView.setTypeface(typeface);
                    FontToolsFragment.currentFont = typeface;
                    Log.i("md5", "Valid");
                } else {
                    Log.i("md5", "ERROR");
                    Toast.makeText(context, context.getResources().getString(R.string.Invalid_file), Toast.LENGTH_LONG).show();
                    File file = new File(item.getPath());
                    if (file.exists()) file.delete();

                }

            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        } else {
            // In this branch a failure from createFromFile is not caught here and reaches the
            // caller.
            Typeface typeface = Typeface.createFromFile(item.getPath());
            PhotoEditorActivity.currentTextView.setTypeface(typeface);
            FontToolsFragment.currentFont = typeface;
            Log.i("md5", "Not Checked");
        }
        return true;
    }

    @Override
    public void onBindViewHolder(FontItemListAdapter.ViewHolder holder, int position) {
        final FontItem fontItem = fontItemList.get(position);
        // A recycled holder starts blank, so a row without its font file shows nothing of the last one.
        holder.textView.setText("");
        holder.textView.setTypeface(Typeface.DEFAULT);

        // For a negative tag, the url is used as an asset name, and the font is copied to its path
        // the first time the row is bound without the file.
        if (fontItem.getTag() < 0) {
            if (new File(fontItem.getPath()).exists()) {
                if (lang == 1)
                    updateView("تصاميم", holder, fontItem, position, fontItem.getTag());
                else
                    updateView("Designs", holder, fontItem, position, fontItem.getTag());
            } else {
                copyFile(context, fontItem.getUrl(), fontItem.getPath());
                // Checked again after copying, because copyFile deletes its output on failure; if
                // the file is still missing, the row stays blank from the reset above.
                if (new File(fontItem.getPath()).exists()) {
                    if (lang == 1)
                        updateView("تصاميم", holder, fontItem, position, fontItem.getTag());
                    else
                        updateView("Designs", holder, fontItem, position, fontItem.getTag());
                }
            }
        } else if (new File(fontItem.getPath()).exists()) {
            if (lang == 1)
                updateView("تصاميم", holder, fontItem, position, fontItem.getTag());
            else
                updateView("Designs", holder, fontItem, position, fontItem.getTag());
        } else {
            // An item with a non-negative tag whose file is absent gets only this toast and keeps
            // the blank label.
            Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this row was bound, not the holder's current
                // position.
                FontItem item = fontItemList.get(position);
                if (new File(item.getPath()).exists()) {
                    try {
                        // Both branches load the same file into the current text view and
                        // currentFont; only the second checks the text view for null before using
                        // it.
                        if (item.getTag() < 0) {
                            Typeface typeface = Typeface.createFromFile(fontItemList.get(position).getPath());
                            PhotoEditorActivity.currentTextView.setTypeface(typeface);
                            FontToolsFragment.currentFont = typeface;
                        } else {
                            Typeface typeface = Typeface.createFromFile(item.getPath());
                            if (PhotoEditorActivity.currentTextView != null)
                                PhotoEditorActivity.currentTextView.setTypeface(typeface);
                            FontToolsFragment.currentFont = typeface;
                        }
                        // The analytics event names the item by its url and its category by the
                        // tag name stored in the font database.
                        if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, fontItem.getUrl());
                            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, fontDatabaseAdapter.get_tag_name(fontItem.getTag()));
                            PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Font", bundle);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        holder.textView.setTypeface(Typeface.DEFAULT);
                        if (PhotoEditorActivity.currentTextView != null)
                            PhotoEditorActivity.currentTextView.setTypeface(Typeface.DEFAULT);
                        FontToolsFragment.currentFont = Typeface.DEFAULT;
                    } finally {
                        // currentFontItem is updated even when loading the typeface failed.
                        FontToolsFragment.currentFontItem = fontItemList.get(position);
                    }
                    selectedPosition = position;
                    lastSelectedCategory = fontItemList.get(position).getTag();
                    // Redraws all rows so the old selection turns gray and the new one pink.
                    notifyDataSetChanged();
                } else {
                    // With no file on disk the selection is left unchanged.
                    Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                }

                // Usage is recorded on every tap, including when the font file was missing.
                fontDatabaseAdapter.item_used(fontItemList.get(position).getId());

            }
        });

    }

    @Override
    public int getItemCount() {
        return fontItemList.size();
    }

    /**
     * Holds the single text view of a font row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.row_image_view_font_download);
        }
    }
}
