package app.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenlato.Activity.VideoActivity;

/**
 * A playable media item (video, or audio through {@link AudioItem}): title, date, image, detail
 * text and the media URI.
 */
public class VideoItem {

    public int id;
    public String title;
    public String date;
    private String imageUrl;
    private String detail;
    private Uri uri;

    /**
     * extension, drmScheme, drmLicenseUrl, adTagUri and sphericalStereoMode are accepted but not
     * stored; only the first six values are kept.
     */
    public VideoItem(int id, String title, String date, String imageUrl, String detail, Uri uri,
                     String extension, String drmScheme, String drmLicenseUrl, String adTagUri,
                     String sphericalStereoMode) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.imageUrl = imageUrl;
        this.detail = detail;
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDetail() {
        return detail;
    }

    public Uri getUri() {
        return uri;
    }

    /** An intent that plays this item full screen; the player settings are passed but not used. */
    public Intent createIntent(Context context, boolean preferExtensionDecoders, String abrAlgorithm) {
        // The URI travels as text under "stream_url"; String.valueOf turns a null uri into the
        // text "null" instead of throwing.
        return new Intent(context, VideoActivity.class).putExtra("stream_url", String.valueOf(uri));
    }
}
