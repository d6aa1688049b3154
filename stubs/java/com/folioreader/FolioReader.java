// Replacement for the unserved library FolioReader (com.folioreader), written from the app's calls (a plain stand-in):
// no e-book reader is built in; openBook hands the EPUB file to the system's viewer.
package com.folioreader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FolioReader {

    private final Context context;

    private FolioReader(Context context) {
        this.context = context;
    }

    /** The reader of the running application (found as the library does, without a Context argument). */
    public static FolioReader get() {
        // This stub builds a new reader on every call, where the library returns one shared
        // instance.
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return new FolioReader((Context) application);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system's viewer takes no settings, so the config is not kept. */
    public FolioReader setConfig(Config config, boolean overrideConfig) {
        return this;
    }

    public FolioReader openBook(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/epub+zip");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return this;
    }
}
