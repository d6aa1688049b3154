/*
 * Holds a book as one of the server's book lists describes it. Four constructors match lists with
 * different fields. Each one passes to the thirteen-argument constructor and puts null where its
 * list lacks a field; the nine-argument form, for example, leaves categoryId, bgUrl, authorId and
 * categoryName null. The fields are private and have no setters, so a Book does not change after
 * it is built.
 */
package app.model;

/**
 * A book of the store, as the book lists of the server describe it. The cover and background
 * fields hold full image URLs.
 */
public class Book {

    private String bookId;
    private String categoryId;
    private String title;
    private String description;
    private String coverUrl;
    private String bgUrl;
    private String fileType;
    /**
     * The counts and the rating stay as server text and are not parsed, so callers convert them
     * when they need numbers.
     */
    private String ratingCount;
    private String rating;
    private String viewCount;
    private String authorId;
    private String author;
    private String categoryName;

    public Book(String bookId, String categoryId, String title, String description, String coverUrl,
                String bgUrl, String fileType, String ratingCount, String rating, String viewCount,
                String authorId, String author, String categoryName) {
        this.bookId = bookId;
        this.categoryId = categoryId;
        this.title = title;
        this.description = description;
        this.coverUrl = coverUrl;
        this.bgUrl = bgUrl;
        this.fileType = fileType;
        this.ratingCount = ratingCount;
        this.rating = rating;
        this.viewCount = viewCount;
        this.authorId = authorId;
        this.author = author;
        this.categoryName = categoryName;
    }

    /**
     * Every field except categoryName, which is set to null.
     */
    public Book(String bookId, String categoryId, String title, String description, String coverUrl,
                String bgUrl, String fileType, String ratingCount, String rating, String viewCount,
                String authorId, String author) {
        this(bookId, categoryId, title, description, coverUrl, bgUrl, fileType, ratingCount, rating,
                viewCount, authorId, author, null);
    }

    /**
     * Eleven Strings with no description. Because every argument is a String, the argument count
     * alone picks the overload: 11 leaves description out, while 12 leaves categoryName out and
     * shifts the positions after title.
     */
    public Book(String bookId, String categoryId, String title, String coverUrl, String bgUrl,
                String fileType, String ratingCount, String rating, String viewCount,
                String authorId, String author) {
        this(bookId, categoryId, title, null, coverUrl, bgUrl, fileType, ratingCount, rating,
                viewCount, authorId, author, null);
    }

    /**
     * For lists without category, background or author id; those fields and categoryName become
     * null.
     */
    public Book(String bookId, String title, String description, String coverUrl, String fileType,
                String ratingCount, String rating, String viewCount, String author) {
        this(bookId, null, title, description, coverUrl, null, fileType, ratingCount, rating,
                viewCount, null, author, null);
    }

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Returns bgUrl, which is null for a Book built with the nine-argument constructor.
     */
    public String getBookBgImg() {
        return bgUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getRatingCount() {
        return ratingCount;
    }

    public String getRating() {
        return rating;
    }

    public String getViewCount() {
        return viewCount;
    }
}
