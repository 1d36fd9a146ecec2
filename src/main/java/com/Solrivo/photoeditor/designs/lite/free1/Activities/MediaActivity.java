/*
 * Each launcher first checks its permission and, if it is missing, requests it under the same
 * request code it later uses to start the activity, so that onRequestPermissionsResult can call
 * the same launcher again once it is granted. On a result, onActivityResult turns the returned
 * image into a file path, using getPath for gallery Uris and cameraFile for camera shots.
 * cameraFile is the one piece of state carried from startCameraActivity to the camera's result.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets an image from the gallery or the camera. The image's file path is put in
 * selectedImagePath, then onPhotoTaken() is called.
 */
public abstract class MediaActivity extends AppCompatActivity {
    /**
     * Each code serves as both the permission request code and the activity request code.
     */
    protected static final int GALLERY_REQUEST = 101;
    protected static final int CAMERA_REQUEST = 102;

    protected String selectedImagePath;
    /**
     * Set only in startCameraActivity, just before the capture starts; while it is null, camera
     * results are ignored.
     */
    private File cameraFile;

    /**
     * Called only after selectedImagePath has been set to a non-null path.
     */
    protected abstract void onPhotoTaken();

    public void openGallery() {
        // From Android 13 the picked image is readable through its Uri alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If the user grants the permission, onRequestPermissionsResult runs openGallery
            // again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GALLERY_REQUEST);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, GALLERY_REQUEST);
    }

    public void startCameraActivity() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
            return;
        }
        // The millisecond timestamp gives each capture its own file, for example
        // camera_1700000000000.jpg.
        cameraFile = new File(getImagesDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        // The file lies under getImagesDir, inside the folder the FileProvider with authority
        // "<package>.provider" shares.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These flags let the camera app write the photo through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves selectedImagePath as it was and does not call
        // onPhotoTaken.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == GALLERY_REQUEST && data != null && data.getData() != null) {
            selectedImagePath = getPath(data.getData());
            if (selectedImagePath != null) {
                onPhotoTaken();
            }
        } else if (requestCode == CAMERA_REQUEST && cameraFile != null) {
            // The photo was written to cameraFile, so the returned data is not read.
            selectedImagePath = cameraFile.getAbsolutePath();
            onPhotoTaken();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request asks for a single permission, so only the first result is checked; an empty
        // result or a denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == GALLERY_REQUEST) {
                openGallery();
            } else if (requestCode == CAMERA_REQUEST) {
                startCameraActivity();
            }
        }
    }

    /**
     * The camera's photos and the copies of picked images: cacheDir/images, which the
     * FileProvider shares.
     */
    protected File getImagesDir() {
        File dir = new File(getCacheDir(), "images");
        // The result is ignored because mkdirs returns false when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    /**
     * A file path for the image at uri: the file itself for file Uris, the media store's path when
     * it can be read, else a copy of the content in cacheDir/images. Null if it can't be read.
     */
    protected String getPath(Uri uri) {
        // A file Uri already holds the path, so the media store is not queried.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A null or unreadable DATA path, a missing row or any exception falls through to copying
        // the content.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // The .jpg name is used whatever the image type, and the timestamp keeps earlier copies
        // from being overwritten.
        File copy = new File(getImagesDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        // Any failure while opening, reading or writing is logged, and the method returns null.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            // The content is copied in 8192-byte chunks until read returns -1 at the end of the
            // stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }
    }
}
