package com.teldalia.zeround2.Utility;

import java.io.File;

/**
 * File objects for the app's picture paths.
 */
public class FileChooser {

    /**
     * The parent directory is created when missing, so the file can be written at once.
     */
    public static File createFileObjFromPath(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }
}
