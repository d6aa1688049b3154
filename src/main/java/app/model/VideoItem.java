package app.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenlato.Activity.VideoActivity;

/**
 * A playable media item (video, or audio through {@link AudioItem}): title, date, image, detail
 * text and the media URI, with the optional playback extras that are handed to the player.
 */
public class VideoItem {

    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";

    public int id;
    public String title;
    public String date;
    private String imageUrl;
    private String detail;
    private Uri uri;
    private String extension;
    private String drmScheme;
    private String drmLicenseUrl;
    private String adTagUri;
    private String sphericalStereoMode;

    public VideoItem(int id, String title, String date, String imageUrl, String detail, Uri uri,
                     String extension, String drmScheme, String drmLicenseUrl, String adTagUri,
                     String sphericalStereoMode) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.imageUrl = imageUrl;
        this.detail = detail;
        this.uri = uri;
        this.extension = extension;
        this.drmScheme = drmScheme;
        this.drmLicenseUrl = drmLicenseUrl;
        this.adTagUri = adTagUri;
        this.sphericalStereoMode = sphericalStereoMode;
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

    /** An intent that plays this item full screen with the given player settings. */
    public Intent createIntent(Context context, boolean preferExtensionDecoders, String abrAlgorithm) {
        return new Intent(context, VideoActivity.class)
                .setAction(ACTION_VIEW)
                .setData(uri)
                .putExtra("stream_url", String.valueOf(uri))
                .putExtra("extension", extension)
                .putExtra("drm_scheme", drmScheme)
                .putExtra("drm_license_url", drmLicenseUrl)
                .putExtra("ad_tag_uri", adTagUri)
                .putExtra("spherical_stereo_mode", sphericalStereoMode)
                .putExtra("prefer_extension_decoders", preferExtensionDecoders)
                .putExtra("abr_algorithm", abrAlgorithm);
    }
}
