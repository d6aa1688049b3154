package com.fenlato.Util;

/**
 * Receives each live stream that the stream request finds.
 */
public interface StreamCallback {
    /**
     * This may be called several times per request, once for each stream.
     */
    void onStreamFound(String streamUrl, String title, String videoId, String description);
}
