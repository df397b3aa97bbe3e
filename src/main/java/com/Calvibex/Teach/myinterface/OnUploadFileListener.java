/*
 * Callbacks that report an upload's start, progress, failure and completion, each by file type.
 */
package com.Calvibex.Teach.myinterface;

public interface OnUploadFileListener {
    public void onStartUpload(String fileType);

    public void onUploading(String fileType);

    public void onUploadFail(String fileType);

    public void onUploadDone(String fileType);
}
