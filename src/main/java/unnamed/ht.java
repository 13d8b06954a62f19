/*
 * Handler for a profile reply: status, fields, user info, flag.
 */
package unnamed;

public interface ht extends OperationHandler {
    void onProfile(StatusResponse response, ProfileField[] message,UserInfo message2, boolean message3);
}
