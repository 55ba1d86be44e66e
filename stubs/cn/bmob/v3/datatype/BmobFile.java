// Stand-in for the backend SDK (cn.bmob.v3): keeps data on the device.
package cn.bmob.v3.datatype;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.UploadFileListener;

/** An uploaded file is a copy in the files folder's "bmob_files"; url is its name there. */
public class BmobFile implements Serializable {
    private String filename;
    private String url;
    private transient File file;

    public BmobFile(File file) {
        this.file = file;
        this.filename = file.getName();
    }

    public void upload(Context ctx, final UploadFileListener l) {
        String name = UUID.randomUUID().toString().replace("-", "") + "_" + filename;
        // Here the copy finishes on the calling thread before any callback is posted, so upload
        // blocks until done in this stub, unlike the real SDK, which sends the file to its server
        // in the background.
        final String error = copy(file, new File(folder(ctx), name));
        if (error == null) url = name;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) return;
                if (error == null) l.onSuccess();
                else l.onFailure(9015, error);
            }
        });
    }

    public void download(Context ctx, final File target, final DownloadFileListener l) {
        final String error = url == null ? "file not uploaded" : copy(new File(folder(ctx), url), target);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) return;
                if (error == null) l.onSuccess(target.getPath());
                else l.onFailure(9015, error);
            }
        });
    }

    private static File folder(Context ctx) {
        return new File(ctx.getApplicationContext().getFilesDir(), "bmob_files");
    }

    private static String copy(File from, File to) {
        try {
            to.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return null;
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }
}
