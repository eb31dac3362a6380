/*
 * Callback that reports upload progress as an int and gives the URL once uploaded.
 */
package com.galvivik.tshirt.print.listeners;

public interface UploadRapanuiListener {

    void onProgress(int progress);

    void onUploaded(String url);
}
