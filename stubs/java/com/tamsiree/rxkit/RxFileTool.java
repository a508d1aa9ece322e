// Stand-in for RxTool's RxFileTool (com.tamsiree.rxkit, not served by any registry): path to File, clear a cache folder.
package com.tamsiree.rxkit;

import java.io.File;

public class RxFileTool {
    public static File getFileByPath(String path) {
        return path == null || path.trim().isEmpty() ? null : new File(path);
    }

    // Deletes everything inside dir (dir itself stays); true when all of it went.
    public static boolean cleanCustomCache(File dir) {
        if (dir == null) return false;
        if (!dir.exists()) return true;
        if (!dir.isDirectory()) return false;
        boolean ok = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) ok &= cleanCustomCache(f);
                ok &= f.delete();
            }
        }
        return ok;
    }
}
