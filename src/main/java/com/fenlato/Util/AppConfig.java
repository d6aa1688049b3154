package com.fenlato.Util;

import java.util.ArrayList;
import java.util.List;

import app.core.database.BookImporter;
import app.core.model.AppDetails;
import app.model.Book;
import app.model.DownloadItem;

/**
 * The backend endpoints and the lists and objects that the screens share. Each URL ends so that the
 * caller can append what it appends (an id, an email, or "&key=value" pairs).
 */
public class AppConfig {

    /** Value of the "lang=" parameter. */
    public static final String language = "japanese";

    /** Devotional API; callers append "api_v1/?...". */
    public static final String baseUrl = "https://api.devoapi.example/";

    /** Account API in the "?action&key=value" style; callers append "login&email=...". */
    public static final String apiUrl = "https://api.zone-service.example/auth.php?";
    /**
     * The address ends in "?profile&email=", so the email goes last.
     */
    public static final String profileBaseUrl = apiUrl + "profile&email=";
    /**
     * There is no trailing "=", so callers append "&key=value" pairs.
     */
    public static final String testimonyUrl = apiUrl + "testimony";

    /** Book API in the same style. */
    public static final String bookApiUrl = "https://backend2.reader-service.example/api.php?";
    public static final String appDetailsUrl = bookApiUrl + "app_details";
    public static final String homeUrl = bookApiUrl + "home";
    public static final String CATEGORY_URL = bookApiUrl + "cat_list";
    /**
     * The id follows "?" directly, for example "?cat_id=7".
     */
    public static final String categoryBooksUrl = bookApiUrl + "cat_id=";
    public static final String authorBooksUrl = bookApiUrl + "author_id=";
    /**
     * For category 7 this ends in "?cat_search&cat_id=7".
     */
    public static final String categorySearchUrl = bookApiUrl + "cat_search&cat_id=";
    public static final String authorSearchUrl = bookApiUrl + "author_search&author_id=";
    /** A book id appended to it gives the book's .epub. */
    public static String bookDownloadUrl = bookApiUrl + "book_download&id=";
    /** Book cover and background images are file names put after this prefix. */
    public static final String imageUrlPrefix = "https://backend2.reader-service.example/images/";

    /** Account, subscription and messaging API. */
    public static final String PROFILE_URL = "https://backend.example/api_profile.php?profile_id=";
    /**
     * The email, voucher code or token is appended to each of these.
     */
    public static final String SUBSCRIPTION_STATUS_URL = "https://backend.example/api_subscription_status.php?email=";
    public static final String SUBSCRIPTION_URL = "https://backend.example/api_subscription.php?email=";
    public static final String VOUCHER_URL = "https://backend.example/api_voucher.php?code=";
    public static final String fcmTokenUrl = "https://backend.example/api_fcm.php?token=";
    /**
     * This URL already carries the "support" action, so callers append "&key=value" pairs.
     */
    public static final String SUPPORT_URL = "https://backend.example/api_support.php?support";

    /** Media and news API. */
    public static final String newsUrl = "https://cms.readerapp.example/api-news/alerts.php?email=";
    /**
     * These are used as they are, with no query.
     */
    public static final String DAILIES_URL = "https://cms.readerapp.example/api-video/dailies.php";
    public static final String GROUPED_VIDEOS_URL = "https://cms.readerapp.example/api-video/grouped.php";
    /** Callers append "?month=". */
    public static final String AUDIO_ENDPOINT = "https://cms.readerapp.example/api-audio/list.php";

    /** The app details loaded at start. */
    public static AppDetails appDetails;

    /** The books of the author or category page. */
    public static List<Book> bookList = new ArrayList<>();

    /** The downloaded books stored in the database. */
    public static List<DownloadItem> downloadedBooks = new ArrayList<>();
    /**
     * It has no initial value, so it is null until something assigns it.
     */
    public static BookImporter bookImporter;
}
