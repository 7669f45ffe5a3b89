/*
 * Guesses a text file's charset with universalchardet and falls back to UTF-8.
 */
package com.dorrezo.reader.utils;

import java.io.FileInputStream;
import java.nio.charset.Charset;

import org.mozilla.universalchardet.UniversalDetector;

public class CharsetDetector {
    public static Charset detectCharset(String filePath) {
        Charset resultCharset = Charset.forName("UTF-8");
        FileInputStream fis = null;
        try {
            byte[] buffer = new byte[4096];
            fis = new FileInputStream(filePath);
            UniversalDetector detector = new UniversalDetector(null);
            int length;
            // Feeds the file in 4 KB chunks until end of file or until the detector is certain.
            while ((length = fis.read(buffer)) > 0 && !detector.isDone()) {
                detector.handleData(buffer, 0, length);
            }
            detector.dataEnd();
            String encoding = detector.getDetectedCharset();
            if (encoding != null) {
                resultCharset = Charset.forName(encoding);
            }
            detector.reset();
        } catch (Exception e){
            e.printStackTrace();
        } 
        
        return resultCharset;
    }
}
