package unnamed;

/**
 * Told the result of each login that AuthManager sends.
 */
public interface AuthListener {

    void onLoggedIn();

    /**
     * code is the reply's field 1, and here it is any value but 1.
     */
    void onLoginFailed(int code);
}
