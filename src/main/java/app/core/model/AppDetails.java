/*
 * Holds the app details as the server returns them. Every field is public and final and is set
 * once by the constructor, so changed values need a new object. Strings are kept as given, and two
 * booleans switch the interstitial and banner ads on or off. The constructor takes its arguments
 * in field order. Because thirteen of them are Strings, swapped arguments still compile, so
 * callers must keep that order.
 */
package app.core.model;

/**
 * The app's details as the server's app-details endpoint gives them (name, logo, version,
 * contacts, policy, and the ad settings).
 */
public class AppDetails {

    public final String appName;
    public final String appLogo;
    public final String appVersion;
    public final String appAuthor;
    public final String appContact;
    public final String appEmail;
    public final String appWebsite;
    public final String appDescription;
    public final String appPrivacyPolicy;
    public final String publisherId;
    public final String interstitalAdId;
    public final String interstitalAdClick;
    public final String bannerAdId;
    /**
     * These flags are separate from the ad id strings above them; a flag and its id are set
     * independently.
     */
    public final boolean interstitalAd;
    public final boolean bannerAd;

    public AppDetails(String appName, String appLogo, String appVersion, String appAuthor,
                      String appContact, String appEmail, String appWebsite, String appDescription,
                      String appPrivacyPolicy, String publisherId, String interstitalAdId,
                      String interstitalAdClick, String bannerAdId, boolean interstitalAd,
                      boolean bannerAd) {
        this.appName = appName;
        this.appLogo = appLogo;
        this.appVersion = appVersion;
        this.appAuthor = appAuthor;
        this.appContact = appContact;
        this.appEmail = appEmail;
        this.appWebsite = appWebsite;
        this.appDescription = appDescription;
        this.appPrivacyPolicy = appPrivacyPolicy;
        this.publisherId = publisherId;
        this.interstitalAdId = interstitalAdId;
        this.interstitalAdClick = interstitalAdClick;
        this.bannerAdId = bannerAdId;
        this.interstitalAd = interstitalAd;
        this.bannerAd = bannerAd;
    }
}
