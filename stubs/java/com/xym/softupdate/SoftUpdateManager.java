package com.xym.softupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.xym.softupdate.model.SoftUpdateItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Small working replacement for the update library (the library is not available here). It asks
 * the user, downloads the item's file, hands it to the installer and reports to the handler:
 * what 1 once the installer is started, a negative what when the download or hand-over fails.
 * A forced update ("1") can't be declined.
 */
public class SoftUpdateManager {

    public static final int UPDATE_STARTED = 1;
    public static final int DOWNLOAD_FAILED = -1;
    public static final int INSTALL_FAILED = -2;

    private final Context context;
    private final SoftUpdateItem item;
    private final String message;
    private final Handler handler;

    public SoftUpdateManager(Context context, SoftUpdateItem item, String message, Handler handler) {
        this.context = context;
        this.item = item;
        this.message = message;
        this.handler = handler;
    }

    public void checkUpdate() {
        boolean force = "1".equals(item.getForce());
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("发现新版本")
                .setMessage(message == null || message.equals("") ? "请更新到最新版本" : message)
                .setCancelable(!force)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                });
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void download() {
        final File file = new File(context.getExternalFilesDir(null), "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(item.getFileURL()).openStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                } catch (Exception e) {
                    handler.sendEmptyMessage(DOWNLOAD_FAILED);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        install(file);
                    }
                });
            }
        }).start();
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            handler.sendEmptyMessage(UPDATE_STARTED);
        } catch (Exception e) {
            handler.sendEmptyMessage(INSTALL_FAILED);
        }
    }
}
