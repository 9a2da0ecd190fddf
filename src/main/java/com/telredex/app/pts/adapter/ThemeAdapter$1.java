package com.telredex.app.pts.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telredex.packet.pts.ThemeItem;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kr.mirino.phoneusage.lock.ThemeManager;
import kr.mirino.phoneusage.service.ScreenLockService;

/**
 * A theme thumbnail tap: on a new thread, downloads the theme's zip, unzips it where ThemeManager
 * reads the applied theme, tells a running lock to reload it and starts the lock's preview.
 */
class ThemeAdapter$1 implements View.OnClickListener, Runnable {
    final ThemeAdapter adapter;
    final ThemeItem item;

    ThemeAdapter$1(ThemeAdapter adapter, ThemeItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        new Thread(this).start();
    }

    @Override
    public void run() {
        Context context = adapter.mContext.getApplicationContext();
        File dir = ThemeManager.getThemeDir(context);
        File zip = new File(context.getCacheDir(), "theme.zip");
        try {
            FileUtils.copyURLToFile(new URL(item.fileUrl), zip, 10000, 15000);
            FileUtils.deleteDirectory(dir);
            dir.mkdirs();
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    if (!entry.isDirectory()) {
                        OutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()));
                        try {
                            IOUtils.copy(in, out);
                        } finally {
                            out.close();
                        }
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            zip.delete();
        }

        context.sendBroadcast(new Intent(ScreenLockService.RECEIVER_UPDATE_CHARGE_THEME).setPackage(context.getPackageName()));
        Intent preview = new Intent(context, ScreenLockService.class);
        preview.setAction(ScreenLockService.RECEIVER_START_FROM_CHARGE_LOCK_PREVIEW);
        context.startService(preview);
    }
}
