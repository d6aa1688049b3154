package app.config;

/**
 * Values the player settings take while nothing has been saved for them.
 */
public class PlayerDefaults {
    /**
     * Kept as text because it is passed as a default to the string settings and parsed where it is
     * read.
     */
    public static final String PREFER_EXTENSION_DECODER_DEFAULT = "false";
}
