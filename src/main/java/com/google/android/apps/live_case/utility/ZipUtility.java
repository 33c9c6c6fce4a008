/*
 * Extracts ZIP archives, read from a file path or a raw resource, into one target directory. Both
 * methods run the same loop: make sure toDir exists, then copy each file entry through a 1 KB
 * buffer into a file named after the entry's last path segment. The output path is built by plain
 * concatenation, so toDir needs a trailing separator.
 */
package com.google.android.apps.live_case.utility;

import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtility {
    public static void unzipFile(String filePath, String toDir) throws IOException {
        FileInputStream inputStream = new FileInputStream(filePath);
        ZipInputStream inZip = new ZipInputStream(inputStream);

        ensureDirectory(toDir);
        ZipEntry entry;
        while ((entry = inZip.getNextEntry()) != null) {
            if (entry.isDirectory()) {
                // Directory entries produce no output file; the loop moves straight to the next
                // entry.
                ensureDirectory(entry.getName());
                continue;
            }

            // Keeps only the base name, flattening the archive: entries a/x.png and b/x.png both
            // become toDir + "x.png", and the later one overwrites the earlier.
            String fname = (new File(toDir + entry.getName())).getName();
            FileOutputStream outputZip = new FileOutputStream(toDir + fname);
            BufferedOutputStream outBuffZip = new BufferedOutputStream(outputZip);

            byte[] b = new byte[1024];
            int bytesReadZipped;
            while ((bytesReadZipped = inZip.read(b)) != -1) {
                outBuffZip.write(b, 0, bytesReadZipped);
            }
            inZip.closeEntry();

            outBuffZip.close();
            outputZip.close();
        }
        inZip.close();
    }

    public static void unzipResource(Resources resources, int resourceId, String toDir) throws IOException {
        InputStream inputStream = resources.openRawResource(resourceId);
        ZipInputStream inZip = new ZipInputStream(inputStream);

        ensureDirectory(toDir);
        ZipEntry entry;
        while ((entry = inZip.getNextEntry()) != null) {
            if (entry.isDirectory()) {
                ensureDirectory(entry.getName());
                continue;
            }

            // Same flattening as in unzipFile, e.g. toDir "/data/out/" and entry img/a.png write
            // /data/out/a.png.
            String fname = (new File(toDir + entry.getName())).getName();
            FileOutputStream outputZip = new FileOutputStream(toDir + fname);
            BufferedOutputStream outBuffZip = new BufferedOutputStream(outputZip);

            byte[] b = new byte[1024];
            int bytesReadZipped;
            while ((bytesReadZipped = inZip.read(b)) != -1) {
                outBuffZip.write(b, 0, bytesReadZipped);
            }
            inZip.closeEntry();

            outBuffZip.close();
            outputZip.close();
        }
        inZip.close();
    }

    private static void ensureDirectory(String path) {
        File baseDir = new File(path);
        if (!baseDir.isDirectory()) {
            baseDir.mkdirs();
        }
    }
}
