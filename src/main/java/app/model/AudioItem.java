package app.model;

import android.net.Uri;

/**
 * An audio item of the monthly list; {@code date} is its day ("yyyy-MM-dd").
 */
public class AudioItem extends VideoItem {

    /**
     * Takes VideoItem's arguments in the same order and passes them on unchanged.
     */
    public AudioItem(int id, String title, String date, String imageUrl, String detail, Uri uri,
                     String extension, String drmScheme, String drmLicenseUrl, String adTagUri,
                     String sphericalStereoMode) {
        super(id, title, date, imageUrl, detail, uri, extension, drmScheme, drmLicenseUrl, adTagUri,
                sphericalStereoMode);
    }
}
