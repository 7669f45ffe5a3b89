package com.dorrezo.reader.utils;

import com.dorrezo.reader.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The offline pack: the store's css/js files shipped in the app's assets as "offline_pack.zip",
 * each named by the md5 of its URL. Unpacked into the offline folder once per app version; the web
 * views then serve those files instead of fetching them.
 */
public class OfflinePackManager {
    private static final String ASSET = "offline_pack.zip";
    private static OfflinePackManager instance;

    public static synchronized OfflinePackManager getInstance() {
        if (instance == null) {
            instance = new OfflinePackManager();
        }
        return instance;
    }

    public void updateOfflinePack() {
        String version = DeviceUtils.getVersionCode();
        if (version.equals(PrefsUtils.getAppString("offline_pack_version", ""))) {
            return;
        }
        File zip = new File(StoragePaths.cacheDir, ASSET);
        try {
            InputStream in = App.getInstance().getAssets().open(ASSET);
            try {
                FileUtils.createDirectory(StoragePaths.cacheDir);
                OutputStream out = new FileOutputStream(zip);
                try {
                    FileUtils.copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return; // no pack in this build
        }
        if (ZipUtils.unzip(zip, StoragePaths.offlineDir)) {
            PrefsUtils.putAppString("offline_pack_version", version);
        }
        zip.delete();
    }
}
