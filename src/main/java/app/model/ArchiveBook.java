package app.model;

/**
 * A book of the archive: its id, title and cover image URL.
 */
public class ArchiveBook {

    /**
     * Public fields set directly; any of them may be null.
     */
    public String id;
    public String title;
    public String coverImage;
}
