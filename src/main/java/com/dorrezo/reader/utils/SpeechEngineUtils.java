/*
 * Decides whether offline speech synthesis can run: native libraries in the app's private zlLib_v2
 * directory are loaded with System.load, and files in StoragePaths.dataDir + "speech" are checked
 * with SynthesizerTool.verifyModelFile, and both must pass. getPageMap returns the page text map
 * that ChapterCache holds for a path.
 */
package com.dorrezo.reader.utils;

import com.baidu.tts.client.SynthesizerTool;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.read.ChapterCache;

import java.io.File;
import java.util.HashMap;

public class SpeechEngineUtils {
    public static boolean isOfflineTtsReady() {
        // so 目录下须正好有 4 个文件，且下列 4 个 so 库都存在时才加载；随后验证模型文件合法性
        boolean p2pSoFileOk = false, p2pModelOk = false;

        File assetsSo = App.getInstance().getDir("zlLib_v2", 0);
        File[] files = assetsSo.listFiles();
        boolean hasSoDirFile = false;
        // Exactly four entries are required; any other count skips both checks and returns false.
        if (files != null && files.length == 4) {
            hasSoDirFile = true;
        }
        if (hasSoDirFile) {
            File bdTtsSo = new File(assetsSo.getAbsolutePath() + "/libBDSpeechDecoder_V1.so");
            File stlSo = new File(assetsSo.getAbsolutePath() + "/libgnustl_shared.so");
            File ettsSo = new File(assetsSo.getAbsolutePath() + "/libbd_etts.so");
            File ttsSo = new File(assetsSo.getAbsolutePath() + "/libbdtts.so");
            // All four must exist before any is loaded, and the loading is attempted on every call
            // that gets here.
            if (bdTtsSo.exists() && stlSo.exists() && ettsSo.exists() && ttsSo.exists()) {
                System.load(bdTtsSo.getAbsolutePath());
                System.load(stlSo.getAbsolutePath());
                System.load(ettsSo.getAbsolutePath());
                System.load(ttsSo.getAbsolutePath());
                p2pSoFileOk = true;
            }

            // 判断模型合法性
            File speech = new File(StoragePaths.dataDir + "speech");
            // A missing or empty speech directory counts as valid; the first file failing
            // verification stops the scan, and subdirectories are skipped.
            boolean modelOk = true;
            if (speech.exists()) {
                File[] fileList = speech.listFiles();
                if (fileList != null && fileList.length > 0) {
                    for (File file : fileList) {
                        boolean isFile = file.isFile();
                        if (isFile) {
                            boolean ok = SynthesizerTool.verifyModelFile(file.getAbsolutePath());

                            modelOk = ok;
                            if (!ok) {
                                break;
                            }
                        }
                    }
                }
            }
            p2pModelOk = modelOk;
        }
        return p2pModelOk && p2pSoFileOk;
    }

    public static HashMap<String, String> getPageMap(String book, String path) {
        // Returns the entry's texts field itself, so edits by the caller change the cached map.
        return ChapterCache.getInstance().getBookEntry(path).texts;
    }
}
