/*
 * Shows one row per font tag in a RecyclerView, with a thumbnail, a name, a preview button, and a
 * download button that appears when the tag's fonts are not all on disk. Binding looks up each
 * tag's items in the font database and checks their file paths. Thumbnails come from a local file,
 * or are fetched with Picasso and then written to that file for later binds. Tapping a row or its
 * download button finds the items still to fetch and, when online, opens a dialog and queues one
 * DownloadTask per item. The tasks share the adapter's counter, dialog and task list, and the last
 * one to finish dismisses the dialog and rebinds every row.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.MainActivity;
import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK.PhotoEditorSDK;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FontTagListAdapter extends RecyclerView.Adapter<FontTagListAdapter.ViewHolder> {
    private final String TAG = "FontTagList";
    /**
     * Last task started by onItemClicked; it is reset to null at the start of each click.
     */
    DownloadTask downloadTask = null;
    /**
     * Tasks of the current batch. The list is cleared when a new batch starts, and the dialog's
     * cancel button walks it.
     */
    List<DownloadTask> downloadTasks = new ArrayList<>();
    /**
     * Number of tasks of the current batch that have reached onPostExecute. It is reset to 0 per
     * batch and compared with each task's taskNumber to spot the last one.
     */
    int DownloadedItems = 0;
    View view;
    /**
     * Set only by the three-argument constructor. onPostExecute reads it to check isFinishing
     * before dismissing the dialog.
     */
    public Activity activity;
    /**
     * Dialog of the current batch, replaced on each click that finds missing items. Every task of
     * the batch dismisses this same instance.
     */
    Dialog progressDialog;
    ProgressBar progressBar;
    private LayoutInflater inflater;
    private Context context;
    private List<FontTag> fontTagList;

    public FontTagListAdapter(@NonNull Context context, @NonNull List<FontTag> fontTagList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fontTagList = fontTagList;
    }

    public FontTagListAdapter(@NonNull Context context, @NonNull List<FontTag> fontTagList, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.fontTagList = fontTagList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.font_download_fragment, parent, false);
        // The row's minimum height is a quarter of the parent's measured height, so about four
        // rows fill the list. For example, an 800 px parent gives 200 px rows.
        view.setMinimumHeight(parent.getMeasuredHeight() / 4);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FontTag fontTag = fontTagList.get(position);
        holder.mTextView.setText(fontTag.getName());
        // The spinner stays visible until a thumbnail is in place, and stays up if loading fails.
        holder.mProgress.setVisibility(View.VISIBLE);
        FontDatabaseAdapter fontDatabaseAdapter = new FontDatabaseAdapter(context);
        // Each missing item adds two entries, its URL then its path. Only the list's size is read
        // afterwards.
        ArrayList<Object> missingFiles = new ArrayList<>();
        holder.download.setVisibility(View.INVISIBLE);
        // Items are matched on both the tag id and the tag's language.
        List<FontItem> fontItemList = fontDatabaseAdapter.get_items_by_tag(fontTag.getId(), fontTag.getLang());

        for (FontItem fontItem : fontItemList) {
            if (!new File(fontItem.getPath()).exists()) {
                missingFiles.add(fontItem.getUrl());
                missingFiles.add(fontItem.getPath());
            }
        }
        // The download button shows when any item file is absent or when the tag has no items at
        // all. For example, 3 items with one file absent give a size of 2, so it shows.
        if (missingFiles.size() > 0 || fontItemList.size() < 1) {
            holder.download.setVisibility(View.VISIBLE);
        } else {
            holder.download.setVisibility(View.INVISIBLE);
        }

        // The row and the download button both start the same download flow.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(fontTag, holder);
            }
        });
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClicked(fontTag, holder);
            }
        });
        holder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewClicked(fontTag);
            }
        });
        // A thumbnail cached at the tag's path is decoded directly and given 5 px rounded corners,
        // with no network request.
        if (new File(fontTag.getPath()).exists()) {
            RoundedBitmapDrawable thumbnail = RoundedBitmapDrawableFactory.create(context.getResources(), BitmapFactory.decodeFile(fontTag.getPath()));
            thumbnail.setCornerRadius(5.0f);
            holder.imageView.setImageDrawable(thumbnail);
            holder.mProgress.setVisibility(View.GONE);
        } else {

            // A recycled holder may still show another tag's thumbnail, so the loader image is set
            // before Picasso's request starts.
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.loade));
            Picasso.get().load(fontTag.getUrl())
                    .placeholder(R.drawable.loade)
                    .into(holder.imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (holder.mProgress != null) {
                                holder.mProgress.setVisibility(View.GONE);
                            }
                            // After a successful load, the shown drawable is saved as a PNG at the
                            // tag's path, so the next bind takes the cached-file branch.
                            File thumbnailFile = new File(fontTag.getPath());
                            try {
                                if (!thumbnailFile.getParentFile().getParentFile().exists()) {
                                    thumbnailFile.getParentFile().getParentFile().mkdirs();
                                }
                                if (!thumbnailFile.getParentFile().exists()) {
                                    thumbnailFile.getParentFile().mkdirs();
                                }
                                thumbnailFile.createNewFile();
                                FileOutputStream out = new FileOutputStream(thumbnailFile);
                                // PNG is lossless, so the quality argument of 100 has no effect.
                                PhotoEditorSDK.drawableToBitmap(holder.imageView.getDrawable()).compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();
                            } catch (Exception e) {
                                // A failure to write the cache is only logged. The loaded image
                                // stays on screen.
                                Crashlytics.logException(e);
                                Log.e("Exception", e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (holder.mProgress != null) {
                                holder.mProgress.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    /**
     * Opens the preview screen, passing the tag's id, preview URL and name as extras.
     */
    public void previewClicked(FontTag fontTag) {
        Intent i = new Intent(this.context, previewFont.class);
        Bundle b = new Bundle();
        b.putInt("id", fontTag.getId());
        b.putString("preview_url", fontTag.getPreview_url());
        b.putString("name", fontTag.getName());
        i.putExtras(b);
        this.context.startActivity(i);
    }

    /**
     * Checks the database for the tag's items still to download. When online, it queues them with
     * a progress dialog. When nothing is missing, it hides the button and steps back from the
     * editor screen. Offline, it only shows a toast.
     */
    public void onItemClicked(final FontTag fontTag, final ViewHolder holder) {
        try {
            downloadTask = null;
            FontDatabaseAdapter fontDatabaseAdapter = new FontDatabaseAdapter(context);
            // Unlike binding, this lookup passes only the tag id, with no language.
            ArrayList<FontItem> missingItems = fontDatabaseAdapter.get_items_for_download(fontTag.getId());
            if (MainActivity.isNetworkAvailable(context)) {
                if (missingItems.size() > 0) {
                    // The counter and task list are reset so that completions are counted against
                    // this batch's size only.
                    DownloadedItems = 0;
                    downloadTasks.clear();
                    View view = LayoutInflater.from(context).inflate(R.layout.font_dialog_download_layout, null, false);
                    progressDialog = new Dialog(context);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(view);
                    // Back and outside touches cannot close the dialog. Only the cancel button, or
                    // the last task finishing, dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(progressDialog.getWindow().getAttributes());
                    // Width is 300 dp converted to pixels, and height wraps its content.
                    layoutParams.width = PhotoEditorActivity.convertDiptoPix(300, context);
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    progressDialog.show();
                    progressDialog.getWindow().setAttributes(layoutParams);
                    view.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every task of the batch is cancelled: the running one stops and
                            // those still waiting in the queue never start.
                            progressDialog.dismiss();
                            for (DownloadTask task : downloadTasks) {
                                task.cancel(true);
                            }
                        }
                    });
                    ProgressBar progressBarItem = view.findViewById(R.id.progressBarItem);
                    ProgressBar progressBarTag = view.findViewById(R.id.progressBarTag);
                    TextView progressItem = view.findViewById(R.id.progressItem);
                    TextView progressTag = view.findViewById(R.id.progressTag);
                    // The batch label starts at zero done, for example "0/5".
                    progressTag.setText(DownloadedItems + "/" + missingItems.size());
                    // One task is started per missing font. execute() queues them on AsyncTask's
                    // default serial executor, so they run one after another. All tasks drive the
                    // same two progress bars, downloadTasks keeps them all for cancel, and
                    // downloadTask ends up referencing the last task started.
                    for (int i = 0; i < missingItems.size(); i++) {
                        // Every task gets the batch size as taskNumber, not its own index.
                        downloadTask = new DownloadTask(context, holder.download, missingItems.get(i), progressBarItem, progressItem, progressBarTag, progressTag, missingItems.size());
                        downloadTasks.add(downloadTask);
                        downloadTask.execute();
                        // Logs the share of tasks queued before this one. For example, i = 1 of 4
                        // logs 25.0%.
                        Log.i("download", ((float) i / missingItems.size()) * 100 + "%");
                    }
                } else {
                    // With nothing left to fetch, the button is hidden and the editor screen's
                    // onBackPressed is called through its static reference.
                    holder.download.setVisibility(View.INVISIBLE);
                    PhotoEditorActivity.photoEditorActivity.onBackPressed();
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure while setting up the batch is reported and logged, and no dialog result
            // is awaited.
            Crashlytics.logException(e);
            Log.i("Download Fonts", e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return fontTagList.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binding can reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        LinearLayout preview, download;
        RelativeLayout relativeLayout;
        ImageView imageView;
        ProgressBar mProgress;


        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.row_image_view_font_download);
            mProgress = itemView.findViewById(R.id.fontHeaderProgress);
            mTextView = itemView.findViewById(R.id.CategoryName);
            relativeLayout = itemView.findViewById(R.id.font_tag_relativelayout);
            preview = itemView.findViewById(R.id.preview);
            download = itemView.findViewById(R.id.download_font);
        }
    }

    /**
     * Downloads one FontItem from its URL to its path on a background thread. It reports the
     * file's percentage to the shared item bar and the batch count to the shared tag bar.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        LinearLayout downloadButton;
        FontItem downloadFile;
        ProgressBar progressbarItem, progressbarTag;
        /**
         * Set in doInBackground before the file is opened, then used to delete it on failure.
         */
        String filePath = "";
        /**
         * Total number of tasks in the batch. When DownloadedItems reaches it, the batch is done.
         */
        int taskNumber = 0;
        TextView progressTag, progressItem;

        public DownloadTask(Context context, LinearLayout downloadButton, FontItem downloadFile, ProgressBar progressbarItem, TextView progressItem, ProgressBar progressbarTag, TextView progressTag, int taskNumber) {
            this.context = context;
            this.downloadButton = downloadButton;
            this.downloadFile = downloadFile;
            this.progressbarItem = progressbarItem;
            this.progressbarTag = progressbarTag;
            this.taskNumber = taskNumber;
            this.progressItem = progressItem;
            this.progressTag = progressTag;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // On cancel, the partly written file is removed only when its path is in the app's
            // own folder. Other paths keep whatever was written.
            if (downloadFile.getPath().startsWith(context.getFilesDir().getParent())) {
                File deleteFile = new File(downloadFile.getPath());
                if (deleteFile.exists())
                    deleteFile.delete();
            }
            // The wake lock is released here as well, because AsyncTask runs onCancelled instead
            // of onPostExecute for a cancelled task.
            if (mWakeLock != null && mWakeLock.isHeld())
                mWakeLock.release();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(downloadFile.getUrl());
                connection = (HttpURLConnection) url.openConnection();
                // Asking for an unencoded body keeps Content-Length equal to the bytes read, so
                // the percentage reaches 100.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                filePath = downloadFile.getPath();
                // The grandparent and parent folders of the target path are created before the
                // file is opened.
                if (!new File(filePath).getParentFile().getParentFile().exists()) {
                    new File(filePath).getParentFile().getParentFile().mkdirs();
                }
                if (!new File(filePath).getParentFile().exists()) {
                    new File(filePath).getParentFile().mkdirs();
                }
                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(filePath);

                // The body is copied in 4096-byte chunks, and each chunk is written after the
                // progress update.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop once the task has been cancelled
                    if (isCancelled()) {
                        input.close();
                        // The partly written file is left for onCancelled to handle.
                        return null;
                    }

                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));

                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e("Download", e.getMessage());
                // A file cut short is removed, so it is not taken for a downloaded font.
                if (output != null)
                    new File(filePath).delete();
                return e.toString();
            } finally {

                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                    Crashlytics.logException(ignored);
                }

                // The connection is released on every path, including the non-200 and cancel
                // returns.
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // keep the CPU awake while the download runs
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            getClass().getName());
                    // The two-minute timeout lets the lock lapse on its own if no release is
                    // reached.
                    mWakeLock.acquire(120000L);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i(TAG, e.getMessage());
            }
        }

        @Override
        protected void onProgressUpdate(Integer ... progress) {
            try {
                Log.i("download", progress[0] + "%");
                progressbarItem.setProgress(progress[0]);
                progressItem.setText(progress[0] + "%");
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i(TAG, e.getMessage());
            }
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                DownloadedItems++;
                // The timed lock may already have lapsed, and releasing it then throws.
                if (mWakeLock.isHeld())
                    mWakeLock.release();
                if (progressbarTag != null) {
                    // For example, 2 done of 5 sets the tag bar to 40.
                    progressbarTag.setProgress((int) (((float) DownloadedItems / taskNumber) * 100));
                    progressTag.setText(DownloadedItems + "/" + taskNumber);
                }
                // Only the last task of the batch closes the dialog. notifyDataSetChanged rebinds
                // every row, so each download button checks its files again.
                if (DownloadedItems == taskNumber) {
                    if (!activity.isFinishing())
                        progressDialog.dismiss();
                    notifyDataSetChanged();
                }
                // A failed item still counts toward DownloadedItems, so the dialog closes even
                // when some downloads fail. It also shows an error toast.
                if (result != null)
                    Toast.makeText(context, context.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i(TAG, e.getMessage());
            }
        }
    }
}
