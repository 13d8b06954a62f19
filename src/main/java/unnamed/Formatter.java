package unnamed;

/**
 * Reads named values out of a table's parameters (ApplicationHeader). A missing header, name or
 * value gives null.
 */
public final class Formatter {

    private Formatter() {}

    private static ItemSource find(ApplicationHeader header, String name) {
        if (header == null) {
            return null;
        }
        // The game type entry is checked first, so it wins over a group value with the same name.
        if (header.gameTypeEntry != null && name.equals(header.gameTypeEntry.name)) {
            return header.gameTypeEntry.details;
        }
        // Then groups one, two and three are searched in that order; the first match wins.
        ServerEntry[][] groups = {header.groupOne, header.groupTwo, header.groupThree};
        for (int g = 0; g < groups.length; g++) {
            if (groups[g] != null) {
                for (int i = 0; i < groups[g].length; i++) {
                    // name must not be null, or equals throws here. The entry names may be null.
                    if (name.equals(groups[g][i].name)) {
                        return groups[g][i].details;
                    }
                }
            }
        }
        return null;
    }

    public static Integer getIntParam(ApplicationHeader header, String name) {
        ItemSource value = find(header, name);
        return value == null ? null : value.intVal;
    }

    /**
     * Same lookup as getIntParam.
     */
    public static Integer getIntField(ApplicationHeader header, String name) {
        return getIntParam(header, name);
    }

    public static Long getLongField(ApplicationHeader header, String name) {
        ItemSource value = find(header, name);
        return value == null ? null : value.longVal;
    }

    public static String getStringParam(ApplicationHeader header, String name) {
        ItemSource value = find(header, name);
        return value == null ? null : value.stringVal;
    }

    /** The game type: jagmoney, chips, rating, ordinary or command. */
    public static String getTableName(ApplicationHeader header) {
        return getStringParam(header, "gametype");
    }

    /** The game type's caption as the server labels it. */
    public static String getPartyType(ApplicationHeader header) {
        // This is the label, not the "gametype" value that getTableName returns.
        return header == null || header.gameTypeEntry == null ? null : header.gameTypeEntry.label;
    }

    public static Integer getStake(ApplicationHeader header) {
        return getIntParam(header, "stake");
    }

    public static Integer getMinBuyin(ApplicationHeader header) {
        return getIntParam(header, "minbuyin");
    }

    public static Integer getMinRating(ApplicationHeader header) {
        return getIntParam(header, "minrating");
    }

    /** Matches to win in match play; null or 0 when the table plays single games. */
    public static Integer getMatches(ApplicationHeader header) {
        return getIntParam(header, "matches");
    }

    public static boolean hasMatches(ApplicationHeader header) {
        Integer matches = getMatches(header);
        // Both null and 0 mean single games.
        return matches != null && matches.intValue() > 0;
    }

    /** Move time and party time in seconds, e.g. "30/300"; an unknown time shows as "-". */
    public static String getTimeText(ApplicationHeader header) {
        return seconds(getLongField(header, "movetime")) + "/" + seconds(getLongField(header, "partytime"));
    }

    private static String seconds(Long millis) {
        // Truncated to whole seconds, e.g. 29999 ms gives "29".
        return millis == null ? "-" : String.valueOf(millis.longValue() / 1000L);
    }
}
