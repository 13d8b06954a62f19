package unnamed;

/**
 * Receives the country the server proposes for the user.
 */
public interface ItemCallback {
    /**
     * The proposed country arrives as a Profile.
     */
    void onItem(Profile country);
}
