// Stand-in for OkGo 3.x FileCallback: writes the body to destFileDir/destFileName, reporting progress.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String destFileDir;
    private final String destFileName;

    /**
     * Both paths are used as given here; OkGo instead falls back to a default download folder, or
     * to a name taken from the response, when either one is empty.
     */
    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws IOException {
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        long total = response.body().contentLength();
        long current = 0;
        long lastPost = 0;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                // At most about ten reports a second reach the main thread.
                if (SystemClock.uptimeMillis() - lastPost >= 100) {
                    lastPost = SystemClock.uptimeMillis();
                    postProgress(current, total, total > 0 ? (float) current / total : 0);
                }
            }
        }
        postProgress(current, total, 1);
        return file;
    }

    private void postProgress(long current, long total, float fraction) {
        Progress progress = new Progress();
        progress.currentSize = current;
        progress.totalSize = total;
        progress.fraction = fraction;
        mainHandler.post(() -> downloadProgress(progress));
    }
}
