package unnamed;

/**
 * Receives the answer to a nick check at registration.
 */
public interface RegistrationCallback {
    /**
     * status is the reply to the nick check, reply type 12.
     */
    void onRegistrationResult2(StatusResponse status);
}
