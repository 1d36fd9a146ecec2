/*
 * Shows background items as rows of thumbnails and, when a row is tapped, downloads that item's
 * full image and applies it as the editor background. Each thumbnail comes from its local thumb
 * path if that file exists. Otherwise it is fetched from its URL and then saved as a PNG at that
 * path. A tap starts a DownloadTask that streams the image into temp.png in the cache directory
 * while a progress dialog shows the percentage. When the download succeeds the task logs an
 * analytics event, passes the path to PhotoEditorActivity.photoEditorActivity.setBackground and
 * calls the DBHelper's item_used. The adapter and its tasks share the dialog, the analytics
 * instance, the DBHelper and the current task only through static fields.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Backgrounds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.MainActivity;
import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK.PhotoEditorSDK;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class BackgroundItemChangeAdapter extends RecyclerView.Adapter<BackgroundItemChangeAdapter.ViewHolder> {
    PhotoEditorActivity activity;
    static ProgressDialog mProgressDialog;
    private final String TAG = "BackgroundItemList";
    private Context context;
    private LayoutInflater inflater;
    private List<BackgroundItem> backgroundItems;
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static DBHelper backgroundDatabaseAdapter;
    private static DownloadTask downloadTask;

    /**
     * The context must be a PhotoEditorActivity; the cast fails for any other context. The
     * progress dialog, analytics instance and DBHelper are static, so each new adapter replaces
     * them for every DownloadTask, and a task shows the dialog of the most recently built adapter.
     * The task field is static too, so that dialog's cancel button reaches the running download.
     */
    public BackgroundItemChangeAdapter(@NonNull Context context, @NonNull List<BackgroundItem> data, double paid, String sku_id) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.backgroundItems = data;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        backgroundDatabaseAdapter = new DBHelper(context);
        activity = (PhotoEditorActivity) context;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getResources().getString(R.string.image_download));
        // The dialog starts indeterminate because the size is not known yet; onProgressUpdate
        // switches it to a 0 to 100 bar once the server has sent a content length.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The back key and taps outside do not close the dialog, so its Cancel button is the way
        // to stop a download from the dialog.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only a task in the RUNNING state is cancelled. cancel(true) makes doInBackground
                // stop at its next chunk, and onCancelled then runs in place of onPostExecute and
                // deletes the partial file.
                if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    downloadTask.cancel(true);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = this.inflater.inflate(R.layout.bg_row_change, viewGroup, false);
        // The minimum height is a quarter of the parent's measured height; a parent that has not
        // been measured yet gives 0, which sets no minimum.
        view.setMinimumHeight(viewGroup.getMeasuredHeight() / 4);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        final BackgroundItem backgroundItem = this.backgroundItems.get(position);

        // Items with a negative tag are shown only from their local thumbnail file and never fetch
        // a thumbnail over the network.
        if (backgroundItem.getTag() < 0) {
            viewHolder.downloadIcon.setVisibility(View.GONE);
            if (new File(backgroundItem.getThumb_path()).exists()) {
                viewHolder.progressBar.setVisibility(View.GONE);
                // A target width of 0 lets Picasso keep the aspect ratio while it scales the image
                // to 200 dp high.
                Picasso.get().load(new File(backgroundItem.getThumb_path())).placeholder(R.drawable.loade).resize(0,PhotoEditorActivity.convertDiptoPix(200,context)).into(viewHolder.imageView);
            } else {
                // A recycled row must not keep the previous item's picture or spinner.
                Picasso.get().cancelRequest(viewHolder.imageView);
                viewHolder.imageView.setImageResource(R.drawable.loade);
                viewHolder.progressBar.setVisibility(View.GONE);
            }
        } else {
            // Items with a tag of 0 or more fall back to the thumb URL when no local thumbnail
            // exists.
            if (new File(backgroundItem.getThumb_path()).exists()) {
                viewHolder.progressBar.setVisibility(View.GONE);
                Picasso.get().load(new File(backgroundItem.getThumb_path())).placeholder(R.drawable.loade).resize(0,PhotoEditorActivity.convertDiptoPix(200,context)).into(viewHolder.imageView);
            } else {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                String url = backgroundItem.getThumb_url();

                Picasso.get().load(url).placeholder(R.drawable.loade).into(viewHolder.imageView,new Callback() {
                    @Override
                    public void onSuccess() {
                        // Writing the loaded image to the thumb path means the next bind finds the
                        // file and skips the network.
                        viewHolder.progressBar.setVisibility(View.GONE);
                        File thumbFile = new File(backgroundItem.getThumb_path());
                        try {

                            // createNewFile throws if the parent directory is missing, so the
                            // directory chain is created first.
                            if (!thumbFile.getParentFile().getParentFile().exists()) {
                                thumbFile.getParentFile().getParentFile().mkdirs();
                            }
                            if (!thumbFile.getParentFile().exists()) {
                                thumbFile.getParentFile().mkdirs();
                            }

                            thumbFile.createNewFile();
                            try (FileOutputStream ostream = new FileOutputStream(thumbFile)) {
                                // The bitmap comes from the drawable now in the ImageView, which
                                // is the downloaded image after onSuccess. PNG is lossless, so the
                                // quality value of 100 does not change the output.
                                PhotoEditorSDK.drawableToBitmap(viewHolder.imageView.getDrawable()).compress(Bitmap.CompressFormat.PNG, 100, ostream);
                                ostream.flush();
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.e("Exception", e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The item is read again at the position that was bound, so it is the item
                    // shown in this row.
                    BackgroundItem backgroundItem=backgroundItems.get(position);
                    if (MainActivity.isNetworkAvailable(context)) {
                        // Each tap replaces the static task, so the dialog's Cancel button and
                        // cancel listener act on the latest download.
                        downloadTask = new DownloadTask(context,viewHolder.downloadIcon,backgroundItem);
                        // The first parameter is the full-size image URL and the second is the
                        // destination; onPostExecute rebuilds this same temp.png path to find the
                        // result.
                        downloadTask.execute(backgroundItem.getUrl(), context.getCacheDir() + File.separator + "temp.png");
                        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                downloadTask.cancel(true);
                            }
                        });

                    } else {
                        Toast.makeText(context,context.getResources().getString(R.string.internet_error),Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e){
                    Log.e("Background", e.getMessage());
                    Crashlytics.logException(e);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.backgroundItems.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView downloadIcon;
        ImageView imageView;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            downloadIcon=itemView.findViewById(R.id.imageViewDownloadDone);
            this.imageView = itemView.findViewById(R.id.background_imageView);
            this.progressBar = itemView.findViewById(R.id.pbHeaderProgress2);
        }
    }

    /**
     * Parameter 0 is the source URL and parameter 1 is the destination path. A null result means
     * success, and any non-null string is an error text. The task reaches the dialog, the
     * analytics instance and the DBHelper through the adapter's static fields.
     */
    public static class DownloadTask extends AsyncTask<String, Integer, String> {
        private final String TAG = "BackgroundItemList";
        private Context context;
        private PowerManager.WakeLock mWakeLock;
        String fpath = "";
        /**
         * CurrentPath is set only after a 200 response, so a cancel that comes earlier deletes
         * nothing in onCancelled.
         */
        String CurrentPath;
        BackgroundItem backgroundItem;
        private ImageView downloadIcon;


        public DownloadTask(Context context, ImageView downloadIcon, BackgroundItem backgroundItem) {
            this.context = context;
            this.downloadIcon=downloadIcon;
            this.backgroundItem=backgroundItem;
        }

        /**
         * This runs on the UI thread in place of onPostExecute, so a cancelled download never
         * applies a background or logs an event.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mWakeLock != null && mWakeLock.isHeld())
                mWakeLock.release();
            if (CurrentPath!=null && !CurrentPath.isEmpty()){
                File file=new File(CurrentPath);
                if (file.exists()){
                    Log.i("onCancelled before","Deleted?" +file.delete());
                }
            }

        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            HttpURLConnection connection = null;
            OutputStream output = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                // This asks for an uncompressed body, so that getContentLength matches the bytes
                // actually read and the percentage is correct.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();

                // Any status other than 200 returns an error text before the file is opened, so
                // onPostExecute shows the internet error message and writes nothing.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // The content length is -1 when the server does not send one; the progress guard
                // below then skips every update and the dialog stays indeterminate.
                int fileLength = connection.getContentLength();
                fpath = sUrl[1];
                CurrentPath = sUrl[1];

                // Both levels of the destination's directory tree are created before
                // FileOutputStream opens the file.
                if (!new File(fpath).getParentFile().getParentFile().exists()) {
                    new File(fpath).getParentFile().getParentFile().mkdirs();
                }
                if (!new File(fpath).getParentFile().exists()) {
                    new File(fpath).getParentFile().mkdirs();
                }

                input = connection.getInputStream();
                output = new FileOutputStream(sUrl[1]);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Worked example for a 1,000,000-byte file: after the first 4096-byte read the
                // progress is 4096*100/1000000 = 0, and after 500,000 bytes it is 50. total is a
                // long, so the multiplication by 100 cannot overflow for large files.
                while ((count = input.read(data)) != -1) {
                    // The null returned on cancel is not read as success, because a cancelled
                    // AsyncTask calls onCancelled and not onPostExecute.
                    if (isCancelled()) {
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
                // An exception yields a non-null result, so it takes the same error path as a bad
                // HTTP status.
                return e.toString();
            } finally {
                // The streams are closed and the connection is dropped on every exit, including
                // the early returns.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                    Crashlytics.logException(ignored);
                }

                if (connection != null)
                    connection.disconnect();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    // A partial wake lock keeps the CPU running while the screen is off, so the
                    // download keeps going.
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            getClass().getName());
                    // The 120000 ms timeout ends the wake lock after two minutes even if release
                    // is never reached; a release after that is skipped.
                    mWakeLock.acquire(120000);
                }
                // The context must be an Activity. If the cast fails, the exception is caught and
                // logged and no dialog is shown, but the download still starts.
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.show();
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                Crashlytics.logException(e);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            try {
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setMax(100);
                mProgressDialog.setProgress(progress[0]);
            }catch (Exception e){
                Log.e(TAG, e.getMessage());
                Crashlytics.logException(e);
            }

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (mWakeLock != null && mWakeLock.isHeld())
                    mWakeLock.release();

                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                        }
                    });
                }

                // Every error result, whether an HTTP status or an exception, shows the same
                // internet error message.
                if (result != null) {
                    Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                } else {
                    String path = context.getCacheDir() + File.separator + "temp.png";
                    File file = new File(path);
                    // The background is applied only if temp.png exists, and item_used is called
                    // only after setBackground has been called.
                    if (file.exists()) {
                        if (mFirebaseAnalytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, backgroundItem.getUrl());
                            // The category is the tag's name as looked up in DBHelper, not the
                            // numeric tag.
                            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, backgroundDatabaseAdapter.get_tag_name(backgroundItem.getTag()));
                            mFirebaseAnalytics.logEvent("BackgroundChange", bundle);
                        }
                        PhotoEditorActivity.photoEditorActivity.setBackground(path);
                        backgroundDatabaseAdapter.item_used(backgroundItem.getId());
                    }
                }
            }catch (Exception e){
                Log.i(TAG,e.getMessage());
                Crashlytics.logException(e);
            }

        }
    }


}
