package unnamed;

/**
 * A VIP kind with the time its status runs out (null for a package on offer).
 */
public final class WorldMember {
    /**
     * Both fields stay null when the reply leaves them out.
     */
    String name;
    Long expiry;

    public WorldMember() {
    }
}
