/*
 * Holds a related book together with the comments made on it, as the book detail screen shows
 * them. The constructor sets every field once and only getters follow. The comments list is stored
 * as passed in, so changes made through the caller's reference or through getComments show in this
 * object.
 */
package app.model;

import java.util.List;

/**
 * A related book as the book detail screen lists it, with the comments made on it.
 */
public class CommentThread {

    private String bookId;
    private String title;
    private String author;
    /**
     * The counts and the rating stay as server text, with no parsing.
     */
    private String ratingCount;
    private String rating;
    private String coverUrl;
    private String viewCount;
    private String description;
    /**
     * Holds whatever list the constructor got, including null, and getComments returns that same
     * reference.
     */
    private List<Comment> comments;

    public CommentThread(String bookId, String title, String author, String ratingCount,
                         String rating, String coverUrl, String viewCount, String description,
                         List<Comment> comments) {
        this.bookId = bookId;
        this.title = title;
        this.author = author;
        this.ratingCount = ratingCount;
        this.rating = rating;
        this.coverUrl = coverUrl;
        this.viewCount = viewCount;
        this.description = description;
        this.comments = comments;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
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

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getDescription() {
        return description;
    }

    public List<Comment> getComments() {
        return comments;
    }

    /** One comment: who wrote it, when, and its text. */
    public static class Comment {

        private String userName;
        /**
         * The date stays as the server's text and is not parsed.
         */
        private String date;
        private String text;

        public Comment(String userName, String date, String text) {
            this.userName = userName;
            this.date = date;
            this.text = text;
        }

        public String getUserName() {
            return userName;
        }

        public String getDate() {
            return date;
        }

        public String getText() {
            return text;
        }
    }
}
