package com.google.android.apps.live_case.utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {
    /**
     * Download a file from a http server to a local directory.
     * This method blocks until the download finishes.
     * @param resourceURL fully qualified http URL.
     * @param saveDir directory path where the file will be downloaded.
     * @param fileName name under saveDir that the downloaded file is renamed to.
     * @return true if the file was downloaded successfully.
     */
    public static boolean downloadFile(String resourceURL, String saveDir, String fileName) {
        try {
            final int BUFFER_SIZE = 4096;
            byte data[] = new byte[BUFFER_SIZE];

            // Every call writes to the fixed name temp.zip in saveDir, so calls sharing a saveDir
            // share that file.
            String tempFile = saveDir + File.separator + "temp.zip";
            String resultFile = saveDir + File.separator + fileName;

            File rootDir = new File(saveDir);
            // The mkdirs result is ignored. A directory that cannot be written fails when the
            // output stream opens, and the method returns false.
            rootDir.mkdirs();

            File temp = new File(tempFile);

            URL url = new URL(resourceURL);
            URLConnection connection = url.openConnection();

            connection.connect();
            connection.getContentLength();

            // Try to download the file and save it as temp.zip
            InputStream input = new BufferedInputStream(url.openStream());
            FileOutputStream output = new FileOutputStream(tempFile);
            int count;
            // read returns -1 at end of stream. Only count bytes are valid in each chunk.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            // Move the temporary file to the resultFile path
            temp.renameTo(new File(resultFile));
            output.close();
            input.close();

            return true;
        } catch (IOException exception) {
            // Any IOException, including a malformed URL or a network or write failure, returns
            // false instead of propagating.
            return false;
        }
    }
}
