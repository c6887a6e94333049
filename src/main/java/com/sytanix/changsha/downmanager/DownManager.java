/*
 * Starts and pauses downloads through one shared single-thread executor. download records the file
 * in MyApplication.downMap, skips the request when the target file already exists, and otherwise
 * stores the request's cancelable task in downloadInfoMap under the same key. Each request's
 * FileCallback writes progress and state into its DownFileInfo. On loading, error and cancel it
 * first checks that its task is still the one stored for the key, so a paused and restarted file
 * is updated only by its newest task.
 */
package com.sytanix.changsha.downmanager;

import com.sytanix.changsha.MyApplication;
import com.sytanix.changsha.utils.LogUtils;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Downloads files with xUtils, one at a time (xUtils' file locks can clash between parallel downloads);
 * MyApplication.downMap holds each file's state, downloadInfoMap its task.
 */
public class DownManager {
    private static DownManager instance;
    /**
     * Pool size 1 and FIFO order, so queued files start in the order download was called.
     */
    private PriorityExecutor executor = new PriorityExecutor(1, true);

    public static synchronized DownManager getInstance() {
        if (instance == null) {
            instance = new DownManager();
        }
        return instance;
    }

    public void download(DownFileInfo info) {
        MyApplication.downMap.put(info.getKey(), info);
        // A file already on disk counts as finished at once, with no request made and no task
        // stored.
        if (new File(info.getPath()).exists()) {
            info.setProgress(100);
            info.setState(4);
            return;
        }
        info.setState(1);
        RequestParams params = new RequestParams(info.getUrl());
        params.setSaveFilePath(info.getPath());
        params.setAutoResume(true);
        params.setExecutor(executor);
        FileCallback callback = new FileCallback(info);
        // The callback keeps its own task so current() can compare it with the task stored for the
        // key.
        callback.task = x.http().get(params, callback);
        MyApplication.downloadInfoMap.put(info.getKey(), callback.task);
    }

    public void pause(DownFileInfo info) {
        Callback.Cancelable task = MyApplication.downloadInfoMap.get(info.getKey());
        if (task != null) {
            task.cancel();
        }
        // Marks as paused the DownFileInfo held in downMap for this key, which can be a different
        // object from the argument with the same key.
        DownFileInfo running = MyApplication.downMap.get(info.getKey());
        if (running != null) {
            running.setState(2);
        }
    }

    private static class FileCallback implements Callback.ProgressCallback<File> {
        private DownFileInfo info;
        private Callback.Cancelable task;

        FileCallback(DownFileInfo info) {
            this.info = info;
        }

        // A task paused and then replaced by a resumed one no longer speaks for the file.
        private boolean current() {
            return MyApplication.downloadInfoMap.get(info.getKey()) == task;
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (total > 0 && current()) {
                // Integer percent, for example 3,000 of 12,000 bytes gives 25; the long product
                // keeps large files from overflowing int.
                info.setProgress((int) (current * 100 / total));
            }
        }

        @Override
        public void onSuccess(File result) {
            info.setProgress(100);
            info.setState(4);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            LogUtils.e("download", ex.toString());
            if (current()) {
                info.setState(2);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            if (current()) {
                info.setState(2);
            }
        }

        @Override
        public void onFinished() {
        }
    }
}
