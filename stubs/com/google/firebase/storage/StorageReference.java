// Stand-in for a Firebase Storage reference (see FirebaseStorage): a path under the local storage
// folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.LocalStore;

import java.io.File;

public class StorageReference {
    private static final String DOWNLOAD_BASE = "http://editor-backend.example/storage";
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    /** Copies the file (a file: Uri) to this path; progress and the result come on the main thread. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        task.copy(new File(uri.getPath()), file());
        return task;
    }

    /** The address of the file at this path; fails, as Firebase does, when nothing is there. */
    public Task<Uri> getDownloadUrl() {
        if (!file().exists()) {
            return LocalStore.failed(new FirebaseException("Object does not exist at location: " + path));
        }
        Uri.Builder address = Uri.parse(DOWNLOAD_BASE).buildUpon();
        for (String segment : path.split("/")) {
            address.appendPath(segment);
        }
        return LocalStore.done(address.build());
    }

    private File file() {
        return new File(new File(LocalStore.dir(), "storage"), path);
    }
}
