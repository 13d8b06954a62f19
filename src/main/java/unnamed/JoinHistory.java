package unnamed;

/**
 * How much room history to ask for when joining; a null count leaves it to the server.
 */
public final class JoinHistory {
    /**
     * A null count still sends an empty history message, as roomQuery shows.
     */
    Integer maxStanzas;

    public JoinHistory(Integer maxStanzas) {
        this.maxStanzas = maxStanzas;
    }
}
