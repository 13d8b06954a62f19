/*
 * Callback receiving a message's JID, full JID and emotion value.
 */
package unnamed;

public interface MessageListener {
    void onMessage(String jid, String jidWithResource, Integer emotion);
}
