// Stand-in for the Baidu TTS SDK (com.baidu.tts.client, a download-only jar): model file check.
package com.baidu.tts.client;

import java.io.File;

public class SynthesizerTool {
    /** A model file counts as valid when it exists and is not empty. */
    public static boolean verifyModelFile(String path) {
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
