/*
 * Supplies column widths, headers, cells and the status description for the table list, choosing
 * between two layouts from TableManager.selectedGameType: two columns for "command" and seven
 * otherwise. Every method reads selectedGameType when it is called, but the offset arrays are
 * sized once in the constructor. Their length therefore matches columnWidths only while
 * selectedGameType keeps the value it had at construction. Cells this class does not build fall
 * back to TableColumns.
 */
package unnamed;

public final class CommandTableColumns extends TableColumns {

    /**
     * getXOffset and getYOffset index these arrays by column, so they need one entry per column
     * returned by columnWidths.
     */
    public CommandTableColumns() {
        if (TableManager.selectedGameType.equals("command")) {
            xOffsets = new int[]{0, 0};
            yOffsets = new int[]{0, 0};
        } else {
            xOffsets = new int[]{0, 0, 0, 0, 0, 0, 0};
            yOffsets = new int[]{0, 0, 0, 0, 0, 0, 0};
        }
    }

    public final int[] columnWidths() {
        int[] a;
        if (TableManager.selectedGameType.equals("command")) {
            // Negative widths are passed to ScrollableTable unchanged, as in the base class;
            // firstWidth is the icon image width set by the TableColumns constructor.
            a = new int[]{-200, firstWidth};
        } else {
            a = new int[]{firstWidth, -20,
                    -200, -200,
                    -200, -200, firstWidth};
        }
        return a;
    }

    public final Component columnHeader(int column) {
        SystemFont lf = ResourceLoader.getFont(0);
        // Columns without a case get a null header: column 1 in command mode, and columns 0 and 6
        // otherwise.
        LabelItem label = null;
        if (TableManager.selectedGameType.equals("command")) {
            switch (column) {
                case 0:
                    label = newLabel(lf, "_table");
                    break;
            }
        } else {
            switch (column) {
                case 1:
                    label = newLabel(lf, "_table");
                    break;
                case 2:
                    label = newLabel(lf, "_match");
                    break;
                case 3:
                    label = newLabel(lf, "_bet");
                    break;
                case 4:
                    label = newLabel(lf, "_timesh");
                    break;
                case 5:
                    label = newLabel(lf, "_playersshort");
                    break;
            }
        }
        return label;
    }

    public final Component cellFor(ServiceRef t, int column) {
        LabelItem cell;
        (cell = new LabelItem((byte) 0)).setTheme(ResourceLoader.getFont(1));
        cell.setAlign(6);
        if (TableManager.selectedGameType.equals("command")) {
            switch (column) {
                case 0:
                    cell.setLabel(t.owner);
                    return cell;
                // Reuses the base class's column-5 sprite, which shows frame 3 when the table is
                // running and frame 4 when it is not.
                case 1:
                    return super.cellFor(t, 5);
                // TableList.createCell calls setId on whatever is returned, so only columns 0 and
                // 1 can be requested in command mode.
                default:
                    return null;
            }
        } else {
            Integer matches;
            Integer stake;
            switch (column) {
                case 1:
                    cell.setLabel(t.owner);
                    break;
                case 2:
                    // A positive "matches" parameter shows as "_to N", so 3 gives "_to 3"; a
                    // missing, zero or negative value shows "-".
                    if ((matches = Formatter.getIntParam(t.header, "matches")) != null) {
                        int m;
                        if ((m = matches.intValue()) > 0) {
                            cell.setLabel(new StringBuffer().append("_to ").append(m).toString());
                            break;
                        } else {
                            cell.setLabel("-");
                            break;
                        }
                    } else {
                        cell.setLabel("-");
                        break;
                    }
                case 3:
                    // Without a stake the cell is returned with no label set.
                    if ((stake = Formatter.getStake(t.header)) != null) {
                        cell.setLabel(String.valueOf(stake.intValue()));
                    }
                    break;
                case 4:
                    cell.setLabel(Formatter.getTimeText(t.header));
                    break;
                case 5:
                    // Shows occupied over total seats: seatCount 4 with 1 free place gives "3/4".
                    cell.setLabel(new StringBuffer().append(t.seatCount.intValue() - t.freePlaces.intValue()).append("/").append(t.seatCount).toString());
                    break;
                default:
                    // Column 0 gets the base access icon; for column 6 the base switch has no case
                    // and returns its plain label item.
                    return super.cellFor(t, column);
            }
        }
        return cell;
    }

    public final String buildDescription(ServiceRef t) {
        StringBuffer sb = new StringBuffer();
        StringBuffer tmp = new StringBuffer();
        int count = 0;
        // Joins the non-empty place names with single spaces; the trailing space is removed by
        // trim below.
        for (int i = 0; i < t.places.length; i++) {
            if (t.places[i].header != null) {
                if (t.places[i].header.name != null) {
                    if (t.places[i].header.name.length() > 0) {
                        tmp.append(t.places[i].header.name);
                        tmp.append(" ");
                        ++count;
                    }
                }
            }
        }

        // With no named players the text begins with "_empty" instead of a player list.
        if (count == 0) {
            sb.append("_empty");
        } else {
            sb.append("_players: ");
            sb.append(tmp.toString().trim());
        }
        // Match and time details are added only in command mode, so players A and B with 5 matches
        // give "_players: A B; _match _to 5; _time " followed by the time text.
        if (TableManager.selectedGameType.equals("command")) {
            sb.append("; _match ");
            Integer matches;
            // Unlike the column-2 cell, this reads Formatter.getMatches and counts any non-zero
            // value, negative ones included, as a match count.
            if ((matches = Formatter.getMatches(t.header)) != null && matches.intValue() != 0) {
                sb.append(new StringBuffer().append("_to ").append(matches).toString());
            } else {
                sb.append("-");
            }

            sb.append("; _time ");
            sb.append(Formatter.getTimeText(t.header));
        }

        return sb.toString();
    }
}
