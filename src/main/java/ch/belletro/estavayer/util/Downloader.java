/*
 * Each public method wraps its work in a Task and passes it to start, which runs it on a new
 * thread and turns the outcome into one local broadcast. A returned String goes into the success
 * Intent. Any exception, including a non-200 status from open, gives the error Intent with no
 * extra. open sends the request and checks the status, and save and unzip write the body to disk
 * through copy. Calls share only the two action names, so several requests on one Downloader run
 * side by side and may report in any order.
 */
package ch.belletro.estavayer.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ch.belletro.estavayer.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloader
 *
 * Runs one HTTP request off the main thread and reports the result through LocalBroadcastManager:
 * an Intent whose action is the very success or error name given to the constructor, with the
 * answer in the "message" extra (the Last-Modified header, or the body of a POST).
 */
public class Downloader {

    private final String successNotificationName;
    private final String errorNotificationName;

    public Downloader(String successNotificationName, String errorNotificationName) {
        this.successNotificationName = successNotificationName;
        this.errorNotificationName = errorNotificationName;
    }

    /**
     * Saves the body at path.
     */
    public void startDownload(final String url, final String path) {
        // The task returns null, so the success broadcast carries a null message; the saved file
        // is the result.
        start(new Task() {
            public String run() throws Exception {
                save(open(url, "GET"), new File(path));
                return null;
            }
        });
    }

    /**
     * Saves the zip at zipPath and unpacks it into the zip's folder.
     */
    public void startDownloadAndUnzip(final String url, final String zipPath) {
        start(new Task() {
            public String run() throws Exception {
                File zipFile = new File(zipPath);
                // save has fully written and closed the zip before unzip reopens it from disk.
                save(open(url, "GET"), zipFile);
                unzip(zipFile);
                return null;
            }
        });
    }

    /**
     * Posts to url and reports the body.
     */
    public void startDownloadPOST(final String url) {
        start(new Task() {
            public String run() throws Exception {
                // open has already sent the POST and checked for HTTP 200, so only the body is
                // left to read; no request body is written.
                HttpURLConnection connection = open(url, "POST");
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(connection.getInputStream(), body);
                return body.toString("UTF-8");
            }
        });
    }

    /**
     * Reports the server's Last-Modified header of url.
     */
    public void getHTTPHeader(final String url) {
        start(new Task() {
            public String run() throws Exception {
                // A HEAD request returns the headers without a body. A missing header becomes an
                // exception, so the caller gets the error broadcast rather than a null message.
                String lastModified = open(url, "HEAD").getHeaderField("Last-Modified");
                if (lastModified == null) {
                    throw new Exception("No Last-Modified header for " + url);
                }
                return lastModified;
            }
        });
    }

    private interface Task {
        String run() throws Exception;
    }

    private void start(final Task task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The very name Strings are used as actions: the receivers compare them with ==.
                Intent intent;
                try {
                    String message = task.run();
                    intent = new Intent(successNotificationName);
                    intent.putExtra("message", message);
                } catch (Exception e) {
                    e.printStackTrace();
                    intent = new Intent(errorNotificationName);
                }
                // App.getContext() is set in App.onCreate, so this relies on the application
                // having been created before any download starts.
                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
            }
        }).start();
    }

    private static HttpURLConnection open(String url, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // getResponseCode sends the request. Any status other than 200, such as 304 or 404, counts
        // as failure and leads to the error broadcast.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection;
    }

    private static void save(HttpURLConnection connection, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            copy(connection.getInputStream(), out);
        }
    }

    private static void unzip(File zipFile) throws Exception {
        File folder = zipFile.getParentFile();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are made here too, because a file entry can come without the
                    // entry of its folder, or before it.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        // On a ZipInputStream, read returns -1 at the end of the current entry, so
                        // copy writes only this entry.
                        copy(zip, out);
                    }
                }
            }
        }
    }

    /**
     * Copies in 8 KB chunks until the end of the stream; neither stream is closed here, so closing
     * is left to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
