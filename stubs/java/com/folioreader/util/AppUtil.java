// Replacement for the unserved library FolioReader (com.folioreader), written from the app's calls (a plain stand-in):
// no reader runs in the app to save settings, so there is never a saved Config.
package com.folioreader.util;

import android.content.Context;

import com.folioreader.Config;

public class AppUtil {

    public static Config getSavedConfig(Context context) {
        return null;
    }
}
