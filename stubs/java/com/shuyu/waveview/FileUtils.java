// Working replacement for waveview's FileUtils: file helpers of the recording screen.
package com.shuyu.waveview;

import java.io.File;

public class FileUtils {

    private FileUtils() {
    }

    public static void deleteFile(String filePath) {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (file.isFile()) {
            file.delete();
        }
    }
}
