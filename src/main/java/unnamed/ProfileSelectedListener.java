/*
 * Stores a received profile as the session country and ignores null.
 */
package unnamed;

final class ProfileSelectedListener implements ItemCallback {

    public final void onItem(Profile profile) {
        if (profile != null) {
            UserSession.setCountry(profile);
        }
    }
}
