/*
 * Replacement for the app's backend server, which can't be had; answers the endpoints the app calls
 * from the data in stubs/server/data.
 *
 * An HTTPS server (com.sun.net.httpserver) on the loopback address, port 443, started in-process once
 * per JVM by Backend.start() (tests and the start run call it). The JVM reaches it, and only it,
 * through -Djdk.net.hosts.file=stubs/server/hosts (every backend host -> loopback) and
 * -Djavax.net.ssl.trustStore=target/backend-tls/truststore.p12 (made by stubs/server/tls.sh, with
 * the key that this server uses). Answers are computed from the JSON files of stubs/server/data
 * (users, books, devotionals, news, ads, streams, videos, audio) and from what was posted before
 * (zone, registrations, support, testimonies, ...). The state is kept once per JVM, so every
 * Robolectric sandbox sees the same server. A subscription is inactive unless a test calls
 * Backend.setSubscriptionActive(email, true); vouchers, purchases and web payments are refused.
 * Backend.received(kind) lists what was posted; Backend.setFault gives a test a failing or malformed
 * answer. Paths are relative to the working directory (the project root): -Dbackend.data (default
 * stubs/server/data), -Dbackend.keystore (default target/backend-tls/server.p12; made by running tls.sh
 * when missing).
 *
 * Pictures are answered as small placeholder PNGs, audio as short WAVs, videos and the live stream
 * as a short HLS playlist, all from stubs/server/data/media. Any host serves
 * /images/<file> and /media/<file> from there; the answers name them as
 * https://backend2.reader-service.example/images/<file> and https://cms.readerapp.example/media/<file>.
 * All parameters go in the query string (GET or POST) or, for POST, in a form body. A book object
 * ("book" below) has the 13 keys id, cat_id, book_title, book_description, book_cover_img,
 * book_bg_img (file names, to be put after AppConfig.imageUrlPrefix), book_file_type, total_rate,
 * rate_avg, book_views, author_id, author_name, category_name. A video object has videoid, title,
 * description, thumbnail, url (absolute URLs).
 *
 * == Endpoints by host (AppConfig field or literal URL -> answer) ==
 * api.zone-service.example/auth.php (AppConfig.apiUrl = "https://api.zone-service.example/auth.php?")
 *   ?login&email=E, password=P in the POST form body
 *                                      {"status":"1","data":{"id","fullname","email"}} or {"status":"0","response"}
 *   ?profile&email=E (profileBaseUrl)  {"status":"1","data":{"id","fullname","email","phone","zone_name","zone_id"}}
 *                                      or {"status":"0","response"}
 *   ?zonal&zone_name=Z&email=E&lang=L&zone_id=I   stores the zone on the user: {"status":1,"response"};
 *                                      unknown user or empty zone: {"status":0,"response"}
 *   ?testimony&email=E&testimony=T&names=N&lang=L (testimonyUrl)   {"status":1|0,"response"}
 * backend.example
 *   /api_profile.php?profile_id=ID (PROFILE_URL)   {"EBOOK_APP":[{"user_id","name","email","phone","success",
 *                                      "status","end_date","plan"}]} (status of the subscription; [] if unknown)
 *   /api_subscription_status.php?email=E&deviceid=D (SUBSCRIPTION_STATUS_URL)
 *                                      {"EBOOK_APP":[{"email","status":"active"|"inactive","plan","end_date"}]}
 *   /api_subscription.php?email=E&device_id=&plan=&amt_paid=&device_date=&token= (SUBSCRIPTION_URL)
 *                                      purchase report: {"result":[{"msg","success":"1"|"0","expiry_date","email"}]},
 *                                      "1" only if the subscription is active (set by a test)
 *   /api_voucher.php?code=C&email=E (VOUCHER_URL, POST)   always {"status":0,"msg"}
 *   /api_fcm.php?token=T&email=E (fcmTokenUrl)   stores the token: {"result":[{"success":"1"}]}
 *   /api_support.php?support&email=E&msg=M&device_date=D (SUPPORT_URL)   {"result":[{"success":"1"|"0","msg"}]}
 *   /api_subscriber_bugfix.php?email=E&devicedate=D   {"result":[{"success":"1" if active, else "0"}]}
 * backend2.reader-service.example/api.php (AppConfig.bookApiUrl = "https://backend2.reader-service.example/api.php?")
 *   ?app_details (appDetailsUrl)       {"EBOOK_APP":[{"app_name","app_logo",...,"banner_ad_id"}]}
 *   ?home (homeUrl)                    {"EBOOK_APP":{"featured_books":[book],"category_list":[{"cid","category_name",
 *                                      "total_books","category_image":"images/<file>"}],"latest_books":[book] (newest
 *                                      first),"popular_books":[book] (most viewed first)}}
 *   ?cat_list (CATEGORY_URL)           {"EBOOK_APP":[{"cid","category_name","total_books","category_image" (absolute)}]}
 *   ?cat_id=C (categoryBooksUrl), ?author_id=A (authorBooksUrl)
 *                                      {"author_id","author_name","author_city_name","author_description",
 *                                      "author_image" (absolute),"EBOOK_APP":[book]} (a category fills the author_*
 *                                      header with its own id, name and picture)
 *   ?cat_search&cat_id=C&search_cat_text=T (categorySearchUrl)   {"EBOOK_APP":[book]}: books of C whose title has T
 *   ?author_search&author_id=A&search_author_text=T (authorSearchUrl)   {"EBOOK_APP":[book]}: books (of author A
 *                                      if A is given) whose author name or title has T
 *   ?book_download&id=B (bookDownloadUrl)   the book as a small EPUB (application/epub+zip), 404 if unknown
 * api.devoapi.example (AppConfig.baseUrl = "https://api.devoapi.example/")
 *   /?lang=L&devotional&date=yyyy-MM-dd   {"devotionals":[{"title","excerpt","photo_link","content_body",
 *                                      "further_study","confession_or_prayer","one_yearbb","two_yearbb","date"}]}
 *   /?stream&lang=L                    {"stream":[{"title","video_id","sub_title","category","src_thumbnail",
 *                                      "src_link" (HLS)}]}: the streams of language L scheduled today
 *   /api_v1/?ads&lang=L                {"success":1,"response":[{"id","name","imgsrc","destination_url"}]}, or
 *                                      {"success":0,"response":[]} when L has no ads
 *   /api_v1/?news&lang=L               {"response":[{"id","title","excerpt","content","img_url","call_to_action",
 *                                      "date"}]}: the posts dated today or earlier, newest first
 *   /api_v1/?books&lang=L              archive: {"response":[{"id","book_title","book_cover_img" (absolute),
 *                                      "book_author"}]}
 *   /api_v1/volunteer?name=N&email=E&zone=Z&lang=L   stored: {"success":1}; no name or email: {"success":0}
 * cms.readerapp.example
 *   /api-video/rand.php (POST)         {"TV_APP":{"random_videos":[video]}} (5 at random)
 *   /api-video/dailies.php (DAILIES_URL, POST)   {"rhapsody_dailies":[video]}, today's daily video first
 *   /api-video/grouped.php (GROUPED_VIDEOS_URL, POST per_page=N)   {"TV_APP":{"rhapsody_travels":[video],
 *                                      "rhapsody_cities":[..],"rhapsody_languages":[..],"rhapsody_stories":[..]}}
 *                                      (at most N each, default 5)
 *   /api-audio/list.php?month=M (AUDIO_ENDPOINT, POST)   {"audio":[{"id","title","detail","date":"yyyy-MM-dd",
 *                                      "image","url" (WAV)}]}: one reading per day of month M (1-12) of the current
 *                                      year, in date order; [] for M outside 1-12
 *   /api-news/alerts.php?email=E&deviceid=D&device_date=yyyy-MM-dd (newsUrl)
 *                                      {"result":[{"id","title","available":"1" if dated on or before the device
 *                                      date else "0","status":"1" if this user/device was told before, else "0"}]}
 *   /api-news/content/?email=E[&id=N]  HTML page of the news (one post with id)
 *   /partner/?email=&country=&name=&deviceid=   HTML partner page (links to the donation page)
 *   /images/ads/launch.php?d=ID        HTML page of the ad
 * payments.example
 *   /subscription/mobile.php?email=&reason=&amount=&country=&deviceid=   HTML page: web payment refused
 *
 * == Endpoints by screen (account, search, book detail, news post, donation) ==
 * Register (RegisterActivity): AppConfig.apiUrl + "register&fullname=N&email=E[&phone=T]", password=P in the
 *   POST form body
 *   {"status":"1","response","data":{"id","fullname","email"}}; {"status":"0","response"} when a field is
 *   empty or the email is taken.
 * Forgot password (ForgotPassWordActivity): AppConfig.apiUrl + "forgot&email=E"
 *   {"status":"1","response"} (the request is stored; no mail is sent); {"status":"0","response"} for an
 *   unknown email.
 * Edit profile (EditProfileActivity): AppConfig.apiUrl + "edit_profile&email=E&fullname=N&phone=T[&password=P]"
 *   E names the user; each non-empty field replaces the stored one.
 *   {"status":"1","response","data":{"id","fullname","email","phone"}}; {"status":"0","response"} if unknown.
 * Prayer request (PrayerRequestActivity): AppConfig.apiUrl + "prayer&email=E&names=N&request=R&lang=L"
 *   {"status":1,"response"}; {"status":0,"response"} when E or R is empty.
 * Search by text (SearchActivity): AppConfig.bookApiUrl + "search_text=T"
 *   {"EBOOK_APP":[book]}: books whose title, description or author name has T (any case).
 * Book detail (BookDetailActivity): AppConfig.bookApiUrl + "book_id=B"
 *   {"EBOOK_APP":[{book keys, "book_file_url" (bookDownloadUrl + B),
 *   "related_books":[book] (same category), "user_comments":[{"user_name","comment_date","comment_text"}]}]};
 *   each call counts a view (book_views); [] if unknown.
 * One news post (DynamicContentActivity): AppConfig.baseUrl + "api_v1/?news&lang=L&id=N"
 *   {"response":[the post]} (same keys as the news list); [] if unknown or not yet published.
 * Donation page (PartnerRaveActivity / PartnerStripeActivity, in a WebView):
 *   https://payments.example/donate/?method=rave|stripe&email=E&name=N&country=C&amount=A
 *   HTML page: online payment refused, nothing is charged.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    static final String IMAGES = "https://backend2.reader-service.example/images/";
    static final String MEDIA = "https://cms.readerapp.example/media/";
    static final String BOOK_API = "https://backend2.reader-service.example/api.php?";

    /* Data files in, answers out; numbers stay whole where they are. */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().create();

    /* One state per JVM, made only of JDK types, so that the classes of every Robolectric sandbox share it. */
    private static final String STATE_KEY = "backend.replacement.state";

    private Backend() {
    }

    /** Starts the server once per JVM; later calls (from any sandbox) do nothing. */
    public static void start() {
        Map<String, Object> state = state();
        synchronized (state) {
            if (state.containsKey("server")) {
                return;
            }
            try {
                state.put("users", new CopyOnWriteArrayList<>(list(load("users.json"), "users")));
                state.put("server", startServer());
            } catch (Exception e) {
                throw new IllegalStateException("backend replacement could not start", e);
            }
        }
    }

    /** Sets the subscription of a user active (plan monthly, 30 days from today) or back to inactive. */
    public static void setSubscriptionActive(String email, boolean active) {
        // The subscription is a test-only control that exists only in this JVM's shared map and is
        // gone when the JVM exits. Without this call every email reads as inactive, so the status,
        // profile, bugfix and purchase endpoints all answer as unsubscribed.
        Map<String, Map<String, String>> subscriptions = table("subscriptions");
        if (active) {
            Map<String, String> subscription = new LinkedHashMap<>();
            subscription.put("status", "active");
            subscription.put("plan", "monthly");
            subscription.put("end_date", LocalDate.now().plusDays(30).toString());
            subscriptions.put(key(email), subscription);
        } else {
            subscriptions.remove(key(email));
        }
    }

    /**
     * What was posted so far of one kind: "support", "testimony", "prayer", "volunteer", "fcm",
     * "forgot", "purchase", "voucher", "payment", "zone", "register", each a map of the parameters
     * received.
     */
    public static List<Map<String, String>> received(String kind) {
        // This hook is for tests only. Each record is an unmodifiable copy of the merged query and
        // form parameters, kept in arrival order for the life of the JVM. Nothing is sent on from
        // here.
        return posts(kind);
    }

    /**
     * A server fault for a test: the requests whose host, path, query and form body hold the text are answered
     * with this status and body (plain text) until the same call with status 0 clears it.
     */
    public static void setFault(String request, int status, String body) {
        // A match is a plain substring test on host + path + "?" + raw query + "&" + form, checked
        // before any routing, so a fault overrides every endpoint it matches. The query is still
        // percent-encoded. For example, setFault("auth.php?login", 503, "down") catches a login
        // posted to api.zone-service.example. If several faults match, which one answers is not
        // defined, because the map's iteration order is not fixed.
        Map<String, Object[]> faults = table("faults");
        if (status == 0) {
            faults.remove(request);
        } else {
            faults.put(request, new Object[]{status, body});
        }
    }

    // ---------------------------------------------------------------- server

    private static Object startServer() throws Exception {
        File keystoreFile = new File(System.getProperty("backend.keystore", "target/backend-tls/server.p12"));
        char[] password = System.getProperty("backend.keystore.password", "backend-tls").toCharArray();
        if (!keystoreFile.exists()) {
            // A run without the build: make the key as the build does
            new ProcessBuilder("sh", "stubs/server/tls.sh").inheritIO().start().waitFor();
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystoreFile.toPath())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        // The JDK's TLS, which the clients use too (Robolectric's Conscrypt is off)
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return serve(ssl);
    }

    private static HttpsServer serve(SSLContext ssl) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-replacement");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", Backend::handle);
        // The dispatcher thread takes the daemon flag of the thread that starts it
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            String form = "";
            if ("POST".equals(exchange.getRequestMethod())) {
                form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                params.putAll(parse(form));
            }
            reply = fault(host + path + "?" + exchange.getRequestURI().getRawQuery() + "&" + form);
            if (reply == null) {
                reply = route(host, path, params);
            }
        } catch (Exception e) {
            reply = Reply.json(500, obj("error", String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply fault(String request) {
        Map<String, Object[]> faults = table("faults");
        for (Map.Entry<String, Object[]> fault : faults.entrySet()) {
            if (request.contains(fault.getKey())) {
                return new Reply((Integer) fault.getValue()[0], "text/plain; charset=utf-8",
                        String.valueOf(fault.getValue()[1]).getBytes(StandardCharsets.UTF_8));
            }
        }
        return null;
    }

    private static Reply route(String host, String path, Map<String, String> q) throws IOException {
        switch (host + path) {
            case "api.zone-service.example/auth.php":
                if (q.containsKey("login")) return login(q);
                if (q.containsKey("profile")) return profileByEmail(q);
                if (q.containsKey("zonal")) return zone(q);
                if (q.containsKey("testimony")) return statusPost("testimony", q, "testimony", "Thank you for sharing your testimony.");
                if (q.containsKey("prayer")) return statusPost("prayer", q, "request", "Your prayer request was received.");
                if (q.containsKey("register")) return register(q);
                if (q.containsKey("forgot")) return forgot(q);
                if (q.containsKey("edit_profile")) return editProfile(q);
                break;
            case "backend.example/api_profile.php":
                return profileById(q);
            case "backend.example/api_subscription_status.php":
                return subscriptionStatus(q);
            case "backend.example/api_subscription.php":
                return purchaseReport(q);
            case "backend.example/api_voucher.php":
                return voucher(q);
            case "backend.example/api_fcm.php":
                return fcmToken(q);
            case "backend.example/api_support.php":
                return support(q);
            case "backend.example/api_subscriber_bugfix.php":
                return Reply.json(200, obj("result", arr(obj("success", isActive(q.get("email")) ? "1" : "0"))));
            case "backend2.reader-service.example/api.php":
                if (q.containsKey("app_details")) return appDetails();
                if (q.containsKey("home")) return home();
                if (q.containsKey("cat_list")) return categories();
                if (q.containsKey("cat_search")) return categorySearch(q);
                if (q.containsKey("author_search")) return authorSearch(q);
                if (q.containsKey("book_download")) return epub(q.get("id"));
                if (q.containsKey("search_text")) return textSearch(q);
                if (q.containsKey("book_id")) return bookDetail(q);
                if (q.containsKey("cat_id")) return categoryBooks(q);
                if (q.containsKey("author_id")) return authorBooks(q);
                break;
            case "api.devoapi.example/":
                if (q.containsKey("devotional")) return devotional(q);
                if (q.containsKey("stream")) return stream(q);
                break;
            case "api.devoapi.example/api_v1/":
                if (q.containsKey("ads")) return ads(q);
                if (q.containsKey("news")) return news(q);
                if (q.containsKey("books")) return archive();
                break;
            case "api.devoapi.example/api_v1/volunteer":
                return volunteer(q);
            case "cms.readerapp.example/api-video/rand.php":
                return randomVideos();
            case "cms.readerapp.example/api-video/dailies.php":
                return dailies();
            case "cms.readerapp.example/api-video/grouped.php":
                return groupedVideos(q);
            case "cms.readerapp.example/api-audio/list.php":
                return audio(q);
            case "cms.readerapp.example/api-news/alerts.php":
                return newsAlerts(q);
            case "cms.readerapp.example/api-news/content/":
                return newsPage(q);
            case "cms.readerapp.example/partner/":
                return Reply.html("Partner with us", "<p>Thank you, " + esc(q.get("name")) + ".</p>"
                        + "<p><a href=\"https://payments.example/donate/?method=rave&amp;email=" + esc(q.get("email"))
                        + "\">Give online</a></p>");
            case "cms.readerapp.example/images/ads/launch.php":
                return adPage(q);
            case "payments.example/subscription/mobile.php":
            case "payments.example/donate/":
                // Both payment paths only record the parameters and give the same refusal page. No
                // amount, email or method is checked.
                posts("payment").add(copy(q));
                return Reply.html("Payment", "<p>Online payment is not available. Nothing was charged.</p>");
            default:
                if (path.startsWith("/images/") || path.startsWith("/media/")) {
                    return media(path.substring(path.indexOf('/', 1) + 1));
                }
                break;
        }
        return Reply.json(404, obj("error", "unknown endpoint " + host + path));
    }

    // ---------------------------------------------------------------- users and profile

    private static Reply login(Map<String, String> q) {
        Map<String, Object> user = user(q.get("email"));
        if (user == null || !str(user, "password").equals(q.get("password"))) {
            return Reply.json(200, obj("status", "0", "response", "Your email or password is incorrect."));
        }
        return Reply.json(200, obj("status", "1", "response", "Login successful",
                "data", obj("id", str(user, "id"), "fullname", str(user, "fullname"), "email", str(user, "email"))));
    }

    private static Reply profileByEmail(Map<String, String> q) {
        Map<String, Object> user = user(q.get("email"));
        if (user == null) {
            return Reply.json(200, obj("status", "0", "response", "User not found"));
        }
        return Reply.json(200, obj("status", "1", "data", obj("id", str(user, "id"), "fullname", str(user, "fullname"),
                "email", str(user, "email"), "phone", str(user, "phone"),
                "zone_name", str(user, "zone_name"), "zone_id", str(user, "zone_id"))));
    }

    private static Reply profileById(Map<String, String> q) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> user : users()) {
            if (str(user, "id").equals(q.get("profile_id"))) {
                Map<String, String> subscription = subscription(str(user, "email"));
                found.add(obj("user_id", str(user, "id"), "name", str(user, "fullname"), "email", str(user, "email"),
                        "phone", str(user, "phone"), "success", "1", "status", subscription.get("status"),
                        "end_date", subscription.get("end_date"), "plan", subscription.get("plan")));
            }
        }
        return Reply.json(200, obj("EBOOK_APP", found));
    }

    private static Reply zone(Map<String, String> q) {
        Map<String, Object> user = user(q.get("email"));
        if (user == null || blank(q.get("zone_name"))) {
            return Reply.json(200, obj("status", 0, "response", user == null ? "User not found" : "Please choose a zone"));
        }
        user.put("zone_name", q.get("zone_name"));
        user.put("zone_id", q.getOrDefault("zone_id", ""));
        posts("zone").add(copy(q));
        return Reply.json(200, obj("status", 1, "response", "Zone updated"));
    }

    /**
     * Registered users are kept only in the in-memory list read from users.json at start, so they
     * last as long as the JVM and are never written back to the file. The new id is the highest
     * numeric id so far plus one; for example, with ids 1, 2 and 7 the next is 8.
     */
    private static Reply register(Map<String, String> q) {
        if (blank(q.get("fullname")) || blank(q.get("email")) || blank(q.get("password"))) {
            return Reply.json(200, obj("status", "0", "response", "Please fill in name, email and password."));
        }
        synchronized (users()) {
            if (user(q.get("email")) != null) {
                return Reply.json(200, obj("status", "0", "response", "This email is already registered."));
            }
            long id = 0;
            for (Map<String, Object> user : users()) {
                id = Math.max(id, Long.parseLong(str(user, "id")));
            }
            Map<String, Object> user = Collections.synchronizedMap(new LinkedHashMap<>());
            user.put("id", String.valueOf(id + 1));
            user.put("fullname", q.get("fullname").trim());
            user.put("email", q.get("email").trim());
            user.put("password", q.get("password"));
            user.put("phone", q.getOrDefault("phone", ""));
            user.put("zone_name", "");
            user.put("zone_id", "");
            users().add(user);
            posts("register").add(copy(q));
            return Reply.json(200, obj("status", "1", "response", "Registration successful",
                    "data", obj("id", str(user, "id"), "fullname", str(user, "fullname"), "email", str(user, "email"))));
        }
    }

    private static Reply forgot(Map<String, String> q) {
        if (user(q.get("email")) == null) {
            return Reply.json(200, obj("status", "0", "response", "No account uses this email."));
        }
        posts("forgot").add(copy(q));
        return Reply.json(200, obj("status", "1", "response", "Password reset instructions were sent to " + q.get("email").trim() + "."));
    }

    private static Reply editProfile(Map<String, String> q) {
        Map<String, Object> user = user(q.get("email"));
        if (user == null) {
            return Reply.json(200, obj("status", "0", "response", "User not found"));
        }
        for (String field : new String[] {"fullname", "phone", "password"}) {
            if (!blank(q.get(field))) {
                user.put(field, q.get(field).trim());
            }
        }
        return Reply.json(200, obj("status", "1", "response", "Profile updated",
                "data", obj("id", str(user, "id"), "fullname", str(user, "fullname"), "email", str(user, "email"),
                        "phone", str(user, "phone"))));
    }

    // ---------------------------------------------------------------- posts

    /** testimony and prayer: {"status":int,"response":string}; needs the email and the text. */
    private static Reply statusPost(String kind, Map<String, String> q, String textKey, String thanks) {
        if (blank(q.get("email")) || blank(q.get(textKey))) {
            return Reply.json(200, obj("status", 0, "response", "Please write your " + kind + " first."));
        }
        posts(kind).add(copy(q));
        return Reply.json(200, obj("status", 1, "response", thanks));
    }

    private static Reply support(Map<String, String> q) {
        if (blank(q.get("email")) || blank(q.get("msg"))) {
            return Reply.json(200, obj("result", arr(obj("success", "0", "msg", "Please write a message and your email."))));
        }
        posts("support").add(copy(q));
        return Reply.json(200, obj("result", arr(obj("success", "1", "msg", "Thank you, we received your message."))));
    }

    private static Reply volunteer(Map<String, String> q) {
        if (blank(q.get("name")) || blank(q.get("email"))) {
            return Reply.json(200, obj("success", 0, "message", "Name and email are needed"));
        }
        posts("volunteer").add(copy(q));
        return Reply.json(200, obj("success", 1, "message", "Submitted"));
    }

    private static Reply fcmToken(Map<String, String> q) {
        if (blank(q.get("token"))) {
            return Reply.json(200, obj("result", arr(obj("success", "0"))));
        }
        posts("fcm").add(copy(q));
        return Reply.json(200, obj("result", arr(obj("success", "1"))));
    }

    // ---------------------------------------------------------------- subscription, purchase, voucher

    private static Reply subscriptionStatus(Map<String, String> q) {
        Map<String, String> subscription = subscription(q.get("email"));
        return Reply.json(200, obj("EBOOK_APP", arr(obj("email", q.getOrDefault("email", ""),
                "status", subscription.get("status"), "plan", subscription.get("plan"),
                "end_date", subscription.get("end_date")))));
    }

    /**
     * The token, amount and plan are never checked. Success depends only on an earlier
     * setSubscriptionActive for the same email, and every report is recorded even when it fails.
     */
    private static Reply purchaseReport(Map<String, String> q) {
        posts("purchase").add(copy(q));
        Map<String, String> subscription = subscription(q.get("email"));
        boolean active = "active".equals(subscription.get("status"));
        return Reply.json(200, obj("result", arr(obj(
                "msg", active ? "Your subscription is active." : "The purchase could not be verified.",
                "success", active ? "1" : "0",
                "expiry_date", subscription.get("end_date"),
                "email", q.getOrDefault("email", "")))));
    }

    /**
     * Every code is refused, even a well-formed one. The attempt is still recorded for
     * received("voucher").
     */
    private static Reply voucher(Map<String, String> q) {
        posts("voucher").add(copy(q));
        String code = q.getOrDefault("code", "").trim();
        return Reply.json(200, obj("status", 0, "msg", code.isEmpty()
                ? "Please enter a voucher code." : "The voucher code " + code + " is not valid."));
    }

    // ---------------------------------------------------------------- books

    private static Reply appDetails() throws IOException {
        Map<String, Object> app = new LinkedHashMap<>(map(load("app.json"), "app"));
        app.put("app_logo", IMAGES + app.get("app_logo"));
        return Reply.json(200, obj("EBOOK_APP", arr(app)));
    }

    private static Reply home() throws IOException {
        Map<String, Object> data = load("books.json");
        List<Object> featured = new ArrayList<>();
        List<Map<String, Object>> books = list(data, "books");
        for (Map<String, Object> book : books) {
            if (Boolean.TRUE.equals(book.get("featured"))) {
                featured.add(book(data, book));
            }
        }
        List<Object> categories = new ArrayList<>();
        for (Map<String, Object> category : list(data, "categories")) {
            categories.add(category(data, category, "images/" + category.get("category_image")));
        }
        List<Map<String, Object>> latest = new ArrayList<>(books);
        latest.sort(Comparator.comparing((Map<String, Object> b) -> str(b, "date")).reversed());
        List<Map<String, Object>> popular = new ArrayList<>(books);
        popular.sort(Comparator.comparing((Map<String, Object> b) -> Long.parseLong(str(b, "book_views"))).reversed());
        return Reply.json(200, obj("EBOOK_APP", obj("featured_books", featured, "category_list", categories,
                "latest_books", books(data, latest, 6), "popular_books", books(data, popular, 6))));
    }

    private static Reply categories() throws IOException {
        Map<String, Object> data = load("books.json");
        List<Object> categories = new ArrayList<>();
        for (Map<String, Object> category : list(data, "categories")) {
            categories.add(category(data, category, IMAGES + category.get("category_image")));
        }
        return Reply.json(200, obj("EBOOK_APP", categories));
    }

    private static Reply categoryBooks(Map<String, String> q) throws IOException {
        Map<String, Object> data = load("books.json");
        Map<String, Object> category = byKey(list(data, "categories"), "cid", q.get("cat_id"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> book : list(data, "books")) {
            if (str(book, "cat_id").equals(q.get("cat_id"))) {
                found.add(book);
            }
        }
        return Reply.json(200, obj("author_id", category == null ? "" : str(category, "cid"),
                "author_name", category == null ? "" : str(category, "category_name"),
                "author_city_name", "",
                "author_description", "<p>" + found.size() + " books</p>",
                "author_image", category == null ? "" : IMAGES + str(category, "category_image"),
                "EBOOK_APP", books(data, found, Integer.MAX_VALUE)));
    }

    private static Reply authorBooks(Map<String, String> q) throws IOException {
        Map<String, Object> data = load("books.json");
        Map<String, Object> author = byKey(list(data, "authors"), "id", q.get("author_id"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> book : list(data, "books")) {
            if (str(book, "author_id").equals(q.get("author_id"))) {
                found.add(book);
            }
        }
        return Reply.json(200, obj("author_id", author == null ? "" : str(author, "id"),
                "author_name", author == null ? "" : str(author, "name"),
                "author_city_name", author == null ? "" : str(author, "city"),
                "author_description", author == null ? "" : str(author, "description"),
                "author_image", author == null ? "" : IMAGES + str(author, "image"),
                "EBOOK_APP", books(data, found, Integer.MAX_VALUE)));
    }

    private static Reply categorySearch(Map<String, String> q) throws IOException {
        Map<String, Object> data = load("books.json");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> book : list(data, "books")) {
            if (str(book, "cat_id").equals(q.get("cat_id")) && has(str(book, "book_title"), q.get("search_cat_text"))) {
                found.add(book);
            }
        }
        return Reply.json(200, obj("EBOOK_APP", books(data, found, Integer.MAX_VALUE)));
    }

    private static Reply authorSearch(Map<String, String> q) throws IOException {
        Map<String, Object> data = load("books.json");
        String authorId = q.getOrDefault("author_id", "");
        String text = q.get("search_author_text");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> book : list(data, "books")) {
            String authorName = str(byKey(list(data, "authors"), "id", str(book, "author_id")), "name");
            boolean ofAuthor = blank(authorId) || "null".equals(authorId) || str(book, "author_id").equals(authorId);
            if (ofAuthor && (has(authorName, text) || has(str(book, "book_title"), text))) {
                found.add(book);
            }
        }
        return Reply.json(200, obj("EBOOK_APP", books(data, found, Integer.MAX_VALUE)));
    }

    private static Reply textSearch(Map<String, String> q) throws IOException {
        Map<String, Object> data = load("books.json");
        String text = q.get("search_text");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> book : list(data, "books")) {
            String authorName = str(byKey(list(data, "authors"), "id", str(book, "author_id")), "name");
            if (!blank(text) && (has(str(book, "book_title"), text) || has(str(book, "book_description"), text)
                    || has(authorName, text))) {
                found.add(book);
            }
        }
        return Reply.json(200, obj("EBOOK_APP", books(data, found, Integer.MAX_VALUE)));
    }

    private static Reply bookDetail(Map<String, String> q) throws IOException {
        Map<String, Object> data = load("books.json");
        Map<String, Object> book = byKey(list(data, "books"), "id", q.get("book_id"));
        if (book == null) {
            return Reply.json(200, obj("EBOOK_APP", arr()));
        }
        // Views are counted in memory per JVM and added on top of the book_views in books.json,
        // which is never changed. For example, a book stored with 120 views reads 121 on the first
        // detail call and 122 on the second. The home list's popular order still sorts by the
        // file's value alone.
        Map<String, Integer> views = table("views");
        int seen = views.merge(str(book, "id"), 1, Integer::sum);
        Map<String, Object> detail = book(data, book);
        detail.put("book_views", String.valueOf(Long.parseLong(str(book, "book_views")) + seen));
        detail.put("book_file_url", BOOK_API + "book_download&id=" + str(book, "id"));
        List<Map<String, Object>> related = new ArrayList<>();
        for (Map<String, Object> other : list(data, "books")) {
            if (str(other, "cat_id").equals(str(book, "cat_id")) && !str(other, "id").equals(str(book, "id"))) {
                related.add(other);
            }
        }
        detail.put("related_books", books(data, related, Integer.MAX_VALUE));
        detail.put("user_comments", book.get("comments") == null ? arr() : book.get("comments"));
        return Reply.json(200, obj("EBOOK_APP", arr(detail)));
    }

    private static Reply archive() throws IOException {
        Map<String, Object> data = load("books.json");
        List<Map<String, Object>> books = new ArrayList<>(list(data, "books"));
        books.sort(Comparator.comparing((Map<String, Object> b) -> str(b, "date")).reversed());
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> book : books) {
            if (Boolean.TRUE.equals(book.get("archive"))) {
                found.add(obj("id", str(book, "id"), "book_title", str(book, "book_title"),
                        "book_cover_img", IMAGES + str(book, "book_cover_img"),
                        "book_author", str(byKey(list(data, "authors"), "id", str(book, "author_id")), "name")));
            }
        }
        return Reply.json(200, obj("response", found));
    }

    /** The book as a small valid EPUB 2 file: its title, author and description. */
    private static Reply epub(String id) throws IOException {
        Map<String, Object> data = load("books.json");
        Map<String, Object> book = byKey(list(data, "books"), "id", id);
        if (book == null) {
            return Reply.json(404, obj("error", "no book " + id));
        }
        String title = esc(str(book, "book_title"));
        String author = esc(str(byKey(list(data, "authors"), "id", str(book, "author_id")), "name"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mimetype);
            zip.closeEntry();
            entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            entry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title>"
                    + "<dc:creator>" + author + "</dc:creator><dc:language>ja</dc:language>"
                    + "<dc:identifier id=\"bookid\">book-" + esc(id) + "</dc:identifier></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"chapter1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"chapter1\"/></spine></package>");
            entry(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                    + "<head><meta name=\"dtb:uid\" content=\"book-" + esc(id) + "\"/></head>"
                    + "<docTitle><text>" + title + "</text></docTitle><navMap>"
                    + "<navPoint id=\"p1\" playOrder=\"1\"><navLabel><text>" + title + "</text></navLabel>"
                    + "<content src=\"chapter1.xhtml\"/></navPoint></navMap></ncx>");
            entry(zip, "OEBPS/chapter1.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title + "</title></head>"
                    + "<body><h1>" + title + "</h1><p>" + author + "</p>" + str(book, "book_description") + "</body></html>");
        }
        return new Reply(200, "application/epub+zip", bytes.toByteArray());
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** The 13 keys of a book as the lists read them. */
    private static Map<String, Object> book(Map<String, Object> data, Map<String, Object> book) {
        Map<String, Object> author = byKey(list(data, "authors"), "id", str(book, "author_id"));
        Map<String, Object> category = byKey(list(data, "categories"), "cid", str(book, "cat_id"));
        return obj("id", str(book, "id"), "cat_id", str(book, "cat_id"), "book_title", str(book, "book_title"),
                "book_description", str(book, "book_description"), "book_cover_img", str(book, "book_cover_img"),
                "book_bg_img", str(book, "book_bg_img"), "book_file_type", str(book, "book_file_type"),
                "total_rate", str(book, "total_rate"), "rate_avg", str(book, "rate_avg"),
                "book_views", str(book, "book_views"), "author_id", str(book, "author_id"),
                "author_name", str(author, "name"), "category_name", str(category, "category_name"));
    }

    private static List<Object> books(Map<String, Object> data, List<Map<String, Object>> books, int limit) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> book : books) {
            if (out.size() < limit) {
                out.add(book(data, book));
            }
        }
        return out;
    }

    private static Map<String, Object> category(Map<String, Object> data, Map<String, Object> category, String image) {
        int total = 0;
        for (Map<String, Object> book : list(data, "books")) {
            if (str(book, "cat_id").equals(str(category, "cid"))) {
                total++;
            }
        }
        return obj("cid", str(category, "cid"), "category_name", str(category, "category_name"),
                "total_books", String.valueOf(total), "category_image", image);
    }

    // ---------------------------------------------------------------- devotional, news, ads, stream

    private static Reply devotional(Map<String, String> q) throws IOException {
        LocalDate date = date(q.get("date"));
        List<Object> found = new ArrayList<>();
        if (date != null) {
            List<Map<String, Object>> all = list(load("devotionals.json"), "devotionals");
            Map<String, Object> chosen = byKey(all, "date", date.toString());
            if (chosen == null) {
                List<Map<String, Object>> undated = new ArrayList<>();
                for (Map<String, Object> devotional : all) {
                    if (!devotional.containsKey("date")) {
                        undated.add(devotional);
                    }
                }
                // A date with no dated devotional gets an undated one chosen by day of year, so
                // the same texts come round again. For example, with 7 undated entries, day 45 of
                // the year gives index 45 % 7 = 3.
                chosen = undated.isEmpty() ? null : undated.get(date.getDayOfYear() % undated.size());
            }
            if (chosen != null) {
                found.add(obj("title", str(chosen, "title"), "excerpt", str(chosen, "excerpt"),
                        "photo_link", MEDIA + str(chosen, "photo"), "content_body", str(chosen, "content_body"),
                        "further_study", str(chosen, "further_study"),
                        "confession_or_prayer", str(chosen, "confession_or_prayer"),
                        "one_yearbb", str(chosen, "one_yearbb"), "two_yearbb", str(chosen, "two_yearbb"),
                        "date", date.toString()));
            }
        }
        return Reply.json(200, obj("devotionals", found));
    }

    private static Reply news(Map<String, String> q) throws IOException {
        List<Map<String, Object>> posts = new ArrayList<>(list(load("news.json"), "news"));
        posts.sort(Comparator.comparing((Map<String, Object> p) -> str(p, "date")).reversed());
        String today = LocalDate.now().toString();
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> post : posts) {
            boolean wanted = !q.containsKey("id") || str(post, "id").equals(q.get("id"));
            if (wanted && str(post, "date").compareTo(today) <= 0) {
                found.add(obj("id", str(post, "id"), "title", str(post, "title"), "excerpt", str(post, "excerpt"),
                        "content", str(post, "content"), "img_url", MEDIA + str(post, "img"),
                        "call_to_action", str(post, "call_to_action"), "date", str(post, "date")));
            }
        }
        return Reply.json(200, obj("response", found));
    }

    private static Reply newsAlerts(Map<String, String> q) throws IOException {
        LocalDate deviceDate = date(q.get("device_date"));
        String day = (deviceDate == null ? LocalDate.now() : deviceDate).toString();
        String who = blank(q.get("email")) ? "device:" + q.getOrDefault("deviceid", "") : key(q.get("email"));
        Map<String, String> told = table("alertsTold");
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> alert : list(load("news.json"), "alerts")) {
            boolean available = str(alert, "date").compareTo(day) <= 0;
            String seenKey = who + "|" + str(alert, "id");
            boolean toldBefore = told.containsKey(seenKey);
            if (available) {
                told.put(seenKey, day);
            }
            result.add(obj("id", str(alert, "id"), "title", str(alert, "title"),
                    "available", available ? "1" : "0", "status", toldBefore ? "1" : "0"));
        }
        return Reply.json(200, obj("result", result));
    }

    private static Reply newsPage(Map<String, String> q) throws IOException {
        StringBuilder body = new StringBuilder();
        String today = LocalDate.now().toString();
        for (Map<String, Object> post : list(load("news.json"), "news")) {
            boolean wanted = !q.containsKey("id") || str(post, "id").equals(q.get("id"));
            if (wanted && str(post, "date").compareTo(today) <= 0) {
                body.append("<h2>").append(esc(str(post, "title"))).append("</h2>").append(str(post, "content"));
            }
        }
        return Reply.html("News", body.toString());
    }

    private static Reply ads(Map<String, String> q) throws IOException {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> ad : list(load("ads.json"), "ads")) {
            if (str(ad, "lang").equals(q.get("lang"))) {
                found.add(obj("id", str(ad, "id"), "name", str(ad, "name"), "imgsrc", MEDIA + str(ad, "img"),
                        "destination_url", str(ad, "destination_url")));
            }
        }
        return Reply.json(200, obj("success", found.isEmpty() ? 0 : 1, "response", found));
    }

    private static Reply adPage(Map<String, String> q) throws IOException {
        Map<String, Object> ad = byKey(list(load("ads.json"), "ads"), "id", q.get("d"));
        return ad == null ? Reply.json(404, obj("error", "no ad"))
                : Reply.html(str(ad, "name"), "<img src=\"" + MEDIA + str(ad, "img") + "\"/>");
    }

    private static Reply stream(Map<String, String> q) throws IOException {
        // The schedule is the ISO weekday numbers listed in streams.json, where Monday is 1 and
        // Sunday is 7, matched against the server's current date. The device's date is not used.
        int weekday = LocalDate.now().getDayOfWeek().getValue();
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> stream : list(load("streams.json"), "streams")) {
            List<?> days = (List<?>) stream.get("weekdays");
            boolean today = false;
            for (Object day : days) {
                today |= ((Number) day).intValue() == weekday;
            }
            if (today && str(stream, "lang").equals(q.get("lang"))) {
                found.add(obj("title", str(stream, "title"), "video_id", str(stream, "video_id"),
                        "sub_title", str(stream, "sub_title"), "category", str(stream, "category"),
                        "src_thumbnail", MEDIA + str(stream, "thumbnail"), "src_link", MEDIA + str(stream, "file")));
            }
        }
        return Reply.json(200, obj("stream", found));
    }

    // ---------------------------------------------------------------- videos and audio

    private static Map<String, Object> video(Map<String, Object> video) {
        return obj("videoid", str(video, "videoid"), "title", str(video, "title"),
                "description", str(video, "description"), "thumbnail", MEDIA + str(video, "thumbnail"),
                "url", MEDIA + str(video, "file"));
    }

    private static Reply randomVideos() throws IOException {
        List<Map<String, Object>> videos = new ArrayList<>(list(load("videos.json"), "videos"));
        // The shuffle runs again on every call, so two requests rarely list the same five videos
        // in the same order.
        Collections.shuffle(videos);
        List<Object> picked = new ArrayList<>();
        for (Map<String, Object> video : videos.subList(0, Math.min(5, videos.size()))) {
            picked.add(video(video));
        }
        return Reply.json(200, obj("TV_APP", obj("random_videos", picked)));
    }

    private static Reply dailies() throws IOException {
        List<Map<String, Object>> dailies = new ArrayList<>();
        for (Map<String, Object> video : list(load("videos.json"), "videos")) {
            if (Boolean.TRUE.equals(video.get("daily"))) {
                dailies.add(video);
            }
        }
        List<Object> ordered = new ArrayList<>();
        // The daily rotation is picked by the server's day of year. For example, with 3 daily
        // videos on day 100 of the year, first = 100 % 3 = 1, so the order is 1, 2, 0.
        int first = dailies.isEmpty() ? 0 : LocalDate.now().getDayOfYear() % dailies.size();
        for (int i = 0; i < dailies.size(); i++) {
            ordered.add(video(dailies.get((first + i) % dailies.size())));
        }
        return Reply.json(200, obj("rhapsody_dailies", ordered));
    }

    private static Reply groupedVideos(Map<String, String> q) throws IOException {
        int perPage = 5;
        try {
            perPage = Integer.parseInt(q.getOrDefault("per_page", "5").trim());
        } catch (NumberFormatException e) {
            // keep 5
        }
        Map<String, Object> groups = obj("rhapsody_travels", arr(), "rhapsody_cities", arr(),
                "rhapsody_languages", arr(), "rhapsody_stories", arr());
        for (Map<String, Object> video : list(load("videos.json"), "videos")) {
            @SuppressWarnings("unchecked")
            List<Object> group = (List<Object>) groups.get(str(video, "group"));
            if (group != null && group.size() < perPage) {
                group.add(video(video));
            }
        }
        return Reply.json(200, obj("TV_APP", groups));
    }

    private static Reply audio(Map<String, String> q) throws IOException {
        int month;
        try {
            month = Integer.parseInt(q.getOrDefault("month", "").trim());
        } catch (NumberFormatException e) {
            month = 0;
        }
        List<Object> items = new ArrayList<>();
        if (month >= 1 && month <= 12) {
            List<Map<String, Object>> readings = list(load("audio.json"), "readings");
            YearMonth yearMonth = YearMonth.of(LocalDate.now().getYear(), month);
            for (int day = 1; day <= yearMonth.lengthOfMonth(); day++) {
                LocalDate date = yearMonth.atDay(day);
                // Readings repeat by day of year instead of having one per date. For example, with
                // 5 readings, day 32 of the year takes reading 32 % 5 = 2. Each id is that day's
                // date with the dashes removed.
                Map<String, Object> reading = readings.get(date.getDayOfYear() % readings.size());
                items.add(obj("id", date.toString().replace("-", ""), "title", str(reading, "title"),
                        "detail", str(reading, "detail"), "date", date.toString(),
                        "image", MEDIA + str(reading, "image"), "url", MEDIA + str(reading, "file")));
            }
        }
        return Reply.json(200, obj("audio", items));
    }

    // ---------------------------------------------------------------- media

    private static Reply media(String name) throws IOException {
        File root = new File(dataDir(), "media").getCanonicalFile();
        File file = new File(root, URLDecoder.decode(name, "UTF-8")).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            return Reply.json(404, obj("error", "no file " + name));
        }
        String type = "application/octet-stream";
        String lower = file.getName().toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) type = "image/png";
        else if (lower.endsWith(".wav")) type = "audio/wav";
        else if (lower.endsWith(".m3u8")) type = "application/vnd.apple.mpegurl";
        else if (lower.endsWith(".ts")) type = "video/mp2t";
        return new Reply(200, type, Files.readAllBytes(file.toPath()));
    }

    // ---------------------------------------------------------------- state and data

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        // Each Robolectric sandbox loads its own copy of this class with its own static fields,
        // but System properties is one object for the whole JVM. Keeping the state map there lets
        // every sandbox reach the same server and data, and computeIfAbsent hands all of them the
        // same map.
        return (Map<String, Object>) System.getProperties()
                .computeIfAbsent(STATE_KEY, k -> new ConcurrentHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> table(String name) {
        return (Map<String, V>) state().computeIfAbsent(name, k -> new ConcurrentHashMap<String, V>());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> posts(String kind) {
        return (List<Map<String, String>>) state().computeIfAbsent("posts:" + kind,
                k -> new CopyOnWriteArrayList<Map<String, String>>());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> users() {
        Object users = state().get("users");
        if (users == null) {
            start();
            users = state().get("users");
        }
        return (List<Map<String, Object>>) users;
    }

    private static Map<String, Object> user(String email) {
        if (blank(email)) {
            return null;
        }
        for (Map<String, Object> user : users()) {
            if (key(str(user, "email")).equals(key(email))) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, String> subscription(String email) {
        Map<String, String> subscription = blank(email) ? null : Backend.<Map<String, String>>table("subscriptions").get(key(email));
        if (subscription == null) {
            subscription = new LinkedHashMap<>();
            subscription.put("status", "inactive");
            subscription.put("plan", "");
            subscription.put("end_date", "");
        }
        return subscription;
    }

    private static boolean isActive(String email) {
        return "active".equals(subscription(email).get("status"));
    }

    private static File dataDir() {
        return new File(System.getProperty("backend.data", "stubs/server/data"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> load(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(dataDir(), name).toPath());
        return GSON.fromJson(new String(bytes, StandardCharsets.UTF_8), Map.class);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> data, String name) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object item : (List<Object>) data.get(name)) {
            out.add(Collections.synchronizedMap(new LinkedHashMap<>((Map<String, Object>) item)));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> data, String name) {
        return (Map<String, Object>) data.get(name);
    }

    private static Map<String, Object> byKey(List<Map<String, Object>> items, String key, String value) {
        for (Map<String, Object> item : items) {
            if (item.containsKey(key) && str(item, key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- small helpers

    /** A JSON object with the given keys and values in order: obj("a", 1, "b", "x"). */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A JSON array of the given values. */
    private static List<Object> arr(Object... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    private static String str(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s.trim());
    }

    private static boolean has(String text, String part) {
        return part != null && text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static LocalDate date(String s) {
        try {
            return s == null ? null : LocalDate.parse(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> copy(Map<String, String> q) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(q));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Query or form text to parameters; a key without "=" has the value "". */
    private static Map<String, String> parse(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                    + "<h1>" + esc(title) + "</h1>" + body + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }
}
