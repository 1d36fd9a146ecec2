/*
 * Shows font tags as rows in a horizontal RecyclerView, and the three-argument constructor puts a
 * "Recent" row in front of them. Binding handles three kinds of row. A row whose url is the
 * literal "url" shows the recent label. A negative-id tag is a bundled asset that is copied to its
 * path on first bind. Any other tag is previewed with the first font file stored in the database
 * for it. Clicking any row adds a FontItemFragment to the bottom tools container, carrying the
 * tag's language, its id and a flag saying whether it was the recent row.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class FontTagListAdapterReady extends RecyclerView.Adapter<FontTagListAdapterReady.ViewHolder> {
    FontDatabaseAdapter fontDatabaseAdapter;
    boolean valid;
    static ProgressDialog mProgressDialog;
    private LayoutInflater inflater;
    private List<FontTag> fontTagList;
    /**
     * Read from the first tag in the three-argument constructor; it picks the label of the recent
     * row (0 English, 1 Arabic) and otherwise stays 1.
     */
    private int lang = 1;
    private Context context;
    /**
     * Set to the clicked row's position when a non-recent row is clicked.
     */
    int selectedPosition = 0;
    public PhotoEditorActivity activity;


    /**
     * Sets only the inflater and list. fontDatabaseAdapter and activity stay null, lang stays 1,
     * and no recent row is added.
     */
    public FontTagListAdapterReady(@NonNull Context context, @NonNull List<FontTag> fontTagList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fontTagList = fontTagList;
    }

    /**
     * The recent row is inserted into the caller's own list, so that list grows by one. Its url
     * "url" is the marker that onBindViewHolder and the click handler test for.
     */
    public FontTagListAdapterReady(@NonNull Context context, @NonNull List<FontTag> fontTagList, Activity activity) {
        this.context = context;
        // The language is read before the insert. With an empty list lang stays 1, so the Arabic
        // recent row is added and it becomes the only row.
        if (fontTagList != null && fontTagList.size() > 0)
            this.lang = fontTagList.get(0).getLang();
        if (lang == 0) {
            fontTagList.add(0, new FontTag(context, 0, "Recent", 0, "url", 0, 1, new com.google.firebase.Timestamp(new Date(0))));
        } else if (lang == 1) {
            fontTagList.add(0, new FontTag(context, 0, "مؤخراً", 1, "url", 0, 1, new com.google.firebase.Timestamp(new Date(0))));
        }
        this.fontDatabaseAdapter = new FontDatabaseAdapter(context);
        // Throws ClassCastException unless the activity is a PhotoEditorActivity; the click
        // handler needs its fragment manager.
        this.activity = (PhotoEditorActivity) activity;
        this.inflater = LayoutInflater.from(context);
        this.fontTagList = fontTagList;
    }

    /**
     * Counts words separated by single spaces, not lines: "Bold Script Pack" gives 3, so
     * updateView shows it on two lines.
     */
    private static int countLines(String str) {
        String[] lines = str.split(" ");
        return lines.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.font_view_fragment, parent, false);
        // Each row is at least a quarter of the parent's measured height, or has no minimum if the
        // parent has not been measured yet (height 0).
        view.setMinimumHeight(parent.getMeasuredHeight() / 4);
        return new ViewHolder(view);
    }

    /**
     * Blocks the calling thread for up to 10 seconds waiting for a GET of JSON. It returns null on
     * interruption, timeout or request failure and logs the exception. Volley delivers responses
     * on the main thread, so a call made from the main thread waits out the full timeout.
     */
    public static JSONObject volleySyncRequest(Context ctx, String
            url) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future);
        RequestQueue queue = Volley.newRequestQueue(ctx);
        queue.add(request);

        try {
            return future.get(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Handle error, processing was interrupted
            Crashlytics.logException(e);
            e.printStackTrace();

        } catch (TimeoutException e) {
            // Handle error, did not finish within 10 seconds
            Crashlytics.logException(e);
            e.printStackTrace();
        } catch (ExecutionException e) {
            // Handle error, the background thread threw an exception
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            // Each call makes its own queue, and finally stops it whether the request succeeded or
            // failed, so its worker threads do not outlive the call.
            queue.stop();
        }
        return null;


    }

    /**
     * Copies an asset at path src to the file dst and creates missing parent folders first.
     * Failures are logged, not thrown, so callers check afterwards whether dst exists.
     */
    private void copyFile(Context ctx, String src, String dst) {
        AssetManager assetManager = ctx.getAssets();
        try (InputStream in = assetManager.open(src)) {
            File file = new File(dst);
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            try (OutputStream out = new FileOutputStream(dst)) {
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                byte[] buffer = new byte[1024];
                int read = in.read(buffer);
                while (read != -1) {
                    out.write(buffer, 0, read);
                    read = in.read(buffer);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.getMessage();
            // A copy cut short is not left behind as the font.
            new File(dst).delete();
        }
    }

    @Override
    public int getItemCount() {
        return fontTagList.size();
    }


    /**
     * Loads the typeface from path and falls back to the default typeface if the file cannot be
     * loaded. It then colours the text pink and gives more than two words two lines: "Arabic
     * Calligraphy Fonts" (3 words) gets 2 lines, "Handwriting" gets 1.
     */
    public void updateView(String text, ViewHolder h, String path, int position) {
        try {
            Typeface font = Typeface.createFromFile(path);
            h.textView.setTypeface(font);
        } catch (Exception e) {
            Crashlytics.logException(e);
            h.textView.setTypeface(Typeface.DEFAULT);
        }
        h.textView.setTextColor(context.getResources().getColor(R.color.pink));
        if (countLines(text) > 2) {
            h.textView.setLines(2);
        } else {
            h.textView.setLines(1);
        }
        h.textView.setText(text);

    }

    public interface OnFontPickerClickListener {
        void onFontPickerClickListener(FontTag fontTag);
    }

    public OnFontPickerClickListener onFontPickerClickListener;

    public void onFontPickerClickListener(OnFontPickerClickListener onFontPickerClickListener) {
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(final ViewHolder h, final int position) {
        // The recent layout is hidden first because holders are recycled; otherwise a holder
        // reused from the recent row would keep it visible.
        final FontTag fontTag = fontTagList.get(position);
        h.resentLayout.setVisibility(View.GONE);
        if (!fontTag.getUrl().equals("url")) {

            // For a negative id, url is an asset path and path is where the font is unpacked. The
            // copy happens only on the first bind, and later binds reuse the file.
            if (fontTag.getId() < 0) {
                if (new File(fontTag.getPath()).exists()) {
                    updateView(fontTag.getName(), h, fontTag.getPath(), position);
                } else {
                    copyFile(context, fontTag.getUrl(), fontTag.getPath());
                    if (new File(fontTag.getPath()).exists()) {
                        updateView(fontTag.getName(), h, fontTag.getPath(), position);
                    }
                }
            } else if (fontDatabaseAdapter.get_items_by_tag(fontTag.getId(), fontTag.getLang()).size() > 0) {
                if (new File(fontTag.getPath()).exists()) {
                    updateView(fontTag.getName(), h, fontDatabaseAdapter.get_items_by_tag(fontTag.getId(), fontTag.getLang()).get(0).getPath(), position);
                }
            }

        } else {
            h.resentLayout.setVisibility(View.VISIBLE);
            h.resent.setText(fontTag.getName());
        }




        // Both branches add a FontItemFragment into bottom_tools and put it on the back stack as
        // "FontItemFragment", so back pops it. commitAllowingStateLoss lets the commit go through
        // even after the activity saved its state.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recent row opens with "Resent" true. It logs a "Font" analytics event with
                // category "Recent", but only when the shared activity's analytics instance
                // exists.
                if (fontTag.getUrl().equals("url")) {
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    Fragment frag = new FontItemFragment();
                    Bundle b = new Bundle();
                    b.putInt("Language", fontTag.getLang());
                    b.putInt("Tag", fontTag.getId());
                    b.putBoolean("Resent", true);
                    frag.setArguments(b);
                    ft.add(R.id.bottom_tools, frag, "FontToolsFragment");
                    ft.addToBackStack("FontItemFragment");
                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Recent");
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Font", bundle);
                    }
                    ft.commitAllowingStateLoss();
                } else {
                    selectedPosition = position;
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    Fragment frag = new FontItemFragment();
                    Bundle b = new Bundle();
                    b.putInt("Language", fontTag.getLang());
                    b.putInt("Tag", fontTag.getId());
                    b.putBoolean("Resent", false);
                    frag.setArguments(b);
                    ft.add(R.id.bottom_tools, frag, "FontToolsFragment");
                    ft.addToBackStack("FontItemFragment");
                    ft.commitAllowingStateLoss();

                }


            }
        });

    }

    /**
     * Caches the font preview text, the recent label and the layout that wraps it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView, resent;
        LinearLayout resentLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.row_image_view_font_tag);
            resent = itemView.findViewById(R.id.resentText);
            resentLayout = itemView.findViewById(R.id.resentLayout);
        }
    }

}
