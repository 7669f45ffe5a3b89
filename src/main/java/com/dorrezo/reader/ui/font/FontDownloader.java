/*
 * Fetches the font catalogue and downloads single font files for FontListActivity, reporting each
 * outcome back through that activity's callbacks. download first looks for a file under
 * StoragePaths.fontDir named by the font id and reports success at once if it exists. Otherwise it
 * downloads the font's URL, copies the returned file to that path and deletes the returned file.
 * fetchFontList forwards the server's list or its error. Every callback reads the activity field
 * and does nothing when it is null.
 */
package com.dorrezo.reader.ui.font;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.FontResponse;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FontDownloader {

    /**
     * Receiver of all results; each callback checks it for null, so a null value turns results
     * into no-ops.
     */
    FontListActivity activity;

    public FontDownloader(FontListActivity activity) {
        this.activity = activity;
    }

    public void download(FontResponse fontResponse) {
        // The target name is the bare font id, so id "7" maps to fontDir/7; the same path is the
        // copy destination in onNext.
        File file = new File(StoragePaths.fontDir, fontResponse.getId());
        if (file.exists()) {
            FontListActivity fontListActivity = activity;
            if (fontListActivity == null) {
                return;
            }
            fontListActivity.downFontSuccess(fontResponse);
            return;
        }
        String url = fontResponse.getDownloadUrl();
        ApiServiceManager.getInstance().downloadCover(url).subscribe(new ReaderSubscriber<DownloadFileResponse>() {
            @Override
            public void onError(RestError error) {
                super.onError(error);
                FontListActivity fontListActivity = activity;
                if (fontListActivity == null) {
                    return;
                }
                fontListActivity.downFontError(fontResponse);
            }

            @Override
            public void onNext(DownloadFileResponse response) {
                super.onNext(response);
                // Only code 0 counts as success; any other code reports an error for this font.
                if (response.getCode() == 0) {
                    File newFile = response.getFile();
                    try {
                        // The returned file is copied into place before it is deleted, and success
                        // is reported only after both steps.
                        FileUtils.copyFile(newFile, file);
                        newFile.delete();
                        FontListActivity fontListActivity = activity;
                        if (fontListActivity == null) {
                            return;
                        }
                        fontListActivity.downFontSuccess(fontResponse);
                    } catch (IOException e) {
                    }
                } else {
                    FontListActivity fontListActivity = activity;
                    if (fontListActivity == null) {
                        return;
                    }
                    fontListActivity.downFontError(fontResponse);
                }
            }
        });
    }

    public void fetchFontList() {
        ApiServiceManager.getInstance().fontList().subscribe(new ReaderSubscriber<List<FontResponse>>() {
            @Override
            public void onError(RestError error) {
                super.onError(error);
                FontListActivity fontListActivity = activity;
                if (fontListActivity == null) {
                    return;
                }
                fontListActivity.getFontListError();
            }

            @Override
            public void onNext(List<FontResponse> fontResponseList) {
                super.onNext(fontResponseList);
                FontListActivity fontListActivity = activity;
                if (fontListActivity == null) {
                    return;
                }
                fontListActivity.getFontListSuccess(fontResponseList);
            }
        });
    }
}
