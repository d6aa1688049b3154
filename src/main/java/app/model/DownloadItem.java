package app.model;

import java.io.File;

/**
 * A book stored on the device: its id, title, author, and the paths of its cover and EPUB file.
 */
public class DownloadItem {

    private String id;
    private String title;
    private String imagePath;
    private String author;
    private String filePath;

    public DownloadItem(String id, String title, String imagePath, String author, String filePath) {
        this.id = id;
        this.title = title;
        this.imagePath = imagePath;
        this.author = author;
        this.filePath = filePath;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getAuthor() {
        return author;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The name of the book's file, without its folder. */
    public String getFileName() {
        // For example, "/books/abc.epub" gives "abc.epub". A null filePath throws
        // NullPointerException.
        return new File(filePath).getName();
    }
}
