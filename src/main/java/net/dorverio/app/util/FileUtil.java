/*
 * Names the app's cache and private files folders and reads or writes whole files. IOExceptions
 * are printed rather than thrown, so callers see null (reads) or a result that does not show
 * whether the write happened.
 */
package net.dorverio.app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写及目录
 */
public final class FileUtil {

    /**
     * Base folder of the image caches.
     */
    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    /**
     * Base folder of the downloaded catalogs and issues (the Magazine folder lives here).
     */
    public static File getStorageDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readText(File file) {
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so the method
            // returns null.
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from file.length(). If the stream ends early, the loop stops
                // and the rest of the buffer stays zero.
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) break;
                    read += n;
                }
                return ByteDecoder.decode(data);
            } finally {
                // The stream is closed in finally, after decoding and even when a read throws.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes data to file (appended when append is true) and returns it as UTF-8 text.
     */
    public static String writeBytes(File file, byte[] data, boolean append) {
        try {
            OutputStream out = new FileOutputStream(file, append);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bytes are decoded and returned even when opening or writing failed, so the return
        // value does not show that the file was written.
        return ByteDecoder.decode(data);
    }
}
