// Stand-in for Firebase Storage's progress listener (see UploadTask).
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
