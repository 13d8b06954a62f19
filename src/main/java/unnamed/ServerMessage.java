package unnamed;

/**
 * A player's profile as the lookup service sends it: the nick and pairs of field label and value.
 */
public final class ServerMessage {
    String nick;
    /**
     * When built by the lookup service, labels[i] pairs with values[i] and both arrays have the
     * same length.
     */
    String[] labels;
    String[] values;
}
