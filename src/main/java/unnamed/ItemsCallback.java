package unnamed;

/**
 * Receives the countries offered at registration.
 */
public interface ItemsCallback {
    /**
     * Each offered country arrives as one Profile in the array.
     */
    void onItems(Profile[] countries);
}
