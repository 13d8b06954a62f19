/*
 * Declares the single callback that receives a registration status, which
 * RegistrationConfirmScreen implements.
 */
package unnamed;

public interface RegistrationResultListener {

    void onRegistrationResult(StatusResponse status);
}
