package unnamed;

/**
 * Replies of the VIP service (id 9).
 */
public interface WorldResponseListener {
    /**
     * Called for reply 4 (packages); onLeave gets reply 6 and onMembers reply 2.
     */
    void onJoin(StatusResponse response, WorldMember[] members, Integer bronze, Integer silver, int[] levels);

    void onLeave(StatusResponse response);

    void onMembers(StatusResponse response, WorldMember[] members);
}
