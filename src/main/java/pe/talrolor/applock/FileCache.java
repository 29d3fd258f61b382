package pe.talrolor.applock;

import android.content.Context;

import java.io.File;

/**
 * Names the file in the app's cache folder that holds the image of a URL.
 */
public class FileCache {
    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = context.getCacheDir();
    }

    public File getFile(String url) {
        // The name is the URL's hashCode, so two URLs with equal hashes share one file.
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}
