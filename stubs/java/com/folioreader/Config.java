// Replacement for the unserved library FolioReader (com.folioreader), written from the app's calls (a plain stand-in):
// the reader settings the app hands over (the system's viewer reads none of them).
package com.folioreader;

public class Config {

    public enum AllowedDirection {
        VERTICAL_AND_HORIZONTAL
    }

    /** The system's viewer takes no settings, so the direction is not kept. */
    public Config setAllowedDirection(AllowedDirection allowedDirection) {
        return this;
    }
}
