package app.model;

/**
 * A news or devotional card: the short text is {@code brief}, the full text {@code content},
 * and {@code cta} the call to action.
 */
public class DevotionalItem {

    /**
     * Public fields set directly; any of them may be null.
     */
    public String id;
    public String title;
    public String brief;
    public String content;
    public String imageUrl;
    public String date;
    public String cta;
}
