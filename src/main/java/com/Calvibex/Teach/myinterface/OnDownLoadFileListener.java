/*
 * Callbacks that report a download's start, progress and failure by file type, and its success
 * with the resulting Chat.
 */
package com.Calvibex.Teach.myinterface;

import com.Calvibex.Teach.entrys.Chat;

public interface OnDownLoadFileListener {
    public void onStartDownload(String downloadFileType);

    public void onDownloading(String downloadFileType);

    public void onDownloadSuccess(Chat downloadChat);

    public void onDownloadFail(String downloadFileType);
}
