package app.model;

/**
 * A book category: its id, name, number of books and image URL.
 */
public class Category {

    private String id;
    private String name;
    /**
     * The number of books as text, not parsed.
     */
    private String count;
    private String imageUrl;

    /**
     * Arguments in the order id, name, count, image URL.
     */
    public Category(String id, String name, String count, String imageUrl) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
