package unnamed;

/**
 * A room occupant as the room presence describes it. role: 0 unknown, 1 none (not in the room),
 * 2 visitor, others joined; removalType: 1 kicked, 2 banned; presenceType: 1 left.
 */
public final class Occupant {
    int role;
    int affiliation;
    String nick;
    int removalType;
    int presenceType;

    /** An occupant who has left the room. */
    public Occupant(int affiliation) {
        this.affiliation = affiliation;
        // role 1 and presenceType 1 mark someone no longer in the room; nick stays null.
        role = 1;
        presenceType = 1;
    }
}
