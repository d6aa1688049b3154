/*
 * Holds one group heading whose five values are set once by the constructor; of these, only the
 * title and the description can be read back, through the two getters.
 */
package app.model;

/**
 * The heading of a group of videos: title and description.
 */
public class VideoGroupHeader {

    private int id;
    private String title;
    private String imageUrl;
    private int number;
    private String description;

    public VideoGroupHeader(int id, String title, String imageUrl, int number, String description) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.number = number;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
