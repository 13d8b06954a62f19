/*
 * Defines the default six-column table-list layout: access icon, owner, bet or rating, time, seat
 * count and running-state icon. TableList asks for widths, headers and cells by column index, and
 * reads per-column offsets through getXOffset and getYOffset from arrays that subclasses replace.
 * The two icon columns draw frames from one tiled image loaded in the constructor, whose width
 * also sets firstWidth. buildDescription builds the status text shown for the selected row.
 */
package unnamed;

public class TableColumns {
    /**
     * Tiled image whose frames serve as access and running icons; its width becomes firstWidth.
     */
    private TiledImage font;
    public int firstWidth;
    /**
     * Read by column index with no bounds check, so the length must cover every column the table
     * uses.
     */
    protected int[] xOffsets;
    protected int[] yOffsets;

    public TableColumns() {
        font = ResourceLoader.getImage(23);
        firstWidth = font.getWidth();
        xOffsets = new int[]{0, 0, 0, 0, 0, 0};
        yOffsets = new int[]{0, 0, 0, 0, 0, 0};
    }

    /**
     * Negative widths are passed through to ScrollableTable unchanged; the icon columns use the icon
     * image width.
     */
    public int[] columnWidths() {
        return new int[]{firstWidth, -20,
                -200, -200, -201,
                firstWidth};
    }

    public final int getXOffset(int column) {
        return xOffsets[column];
    }

    public final int getYOffset(int column) {
        return yOffsets[column];
    }

    /**
     * Gives one -201 per row; TableList passes it as ScrollableTable's second argument and uses
     * -201 again for rows inserted later.
     */
    public static int[] newFilledArray(int length) {
        int[] a = new int[length];
        for (int i = 0; i < a.length; i++) {
            a[i] = -201;
        }
        return a;
    }

    public static LabelItem newLabel(SystemFont font, String text) {
        LabelItem label;
        (label = new LabelItem(text)).setTheme(font);

        return label;
    }

    public Component columnHeader(int column) {
        SystemFont lf = ResourceLoader.getFont(0);
        // Columns 0 and 5 have no header and get null.
        LabelItem label = null;
        switch (column) {
            case 1:
                label = newLabel(lf, "_owner");
                break;
            case 2:
                // The header follows TableManager.isChipsGame, while the column-2 cell below picks
                // stake or minimum rating from the table name instead.
                if (TableManager.isChipsGame()) {
                    label = newLabel(lf, "_bet");
                } else {
                    label = newLabel(lf, "_rating");
                }
                break;
            case 3:
                label = newLabel(lf, "_time");
                break;
            case 4:
                label = newLabel(lf, "_players");
                break;
        }
        return label;
    }

    public String buildDescription(ServiceRef t) {
        StringBuffer sb = new StringBuffer();
        StringBuffer tmp = new StringBuffer();
        int count = 0;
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

        if (count == 0) {
            sb.append("_empty");
        } else {
            sb.append("_players: ");
            sb.append(tmp.toString().trim());
        }

        // Adds the minplayers parameter when present, so 2 appends "; _minplayers: 2".
        Integer minp = Formatter.getIntParam(t.header, "minplayers");
        if (minp != null) {
            sb.append(new StringBuffer().append("; _minplayers: ").append(minp).toString());
        }

        return sb.toString();
    }

    public Component cellFor(ServiceRef t, int column) {
        String s = "";
        LabelItem label = new LabelItem((byte) 0);
        label.setTheme(ResourceLoader.getFont(1));
        label.setAlign(6);
        switch (column) {
            case 0: {
                AnimatedSprite iconDisplay;
                (iconDisplay = new AnimatedSprite(font)).setAlign(6);
                iconDisplay.setFrame(0);
                String param;
                // Frame 0 is the default; access "protected" selects frame 2 and "invited" frame
                // 1, and any other or missing value keeps frame 0.
                if ((param = Formatter.getStringParam(t.header, "access")) != null) {
                    if (param.equals("protected")) {
                        iconDisplay.setFrame(2);
                    } else if (param.equals("invited")) {
                        iconDisplay.setFrame(1);
                    }
                }
                return iconDisplay;
            }
            case 1:
                label.setLabel(t.owner);
                break;
            case 2: {
                ApplicationHeader param = t.header;
                String tableName;
                // The table name picks the value: "rating" shows minrating, "jagmoney" or "chips"
                // show stake, "ordinary" shows "-", and any other name leaves the empty string; a
                // missing field prints "ERROR". getTableName must not return null here.
                if ((tableName = Formatter.getTableName(param)).equals("rating")) {
                    Integer val = Formatter.getIntField(param, "minrating");
                    if (val != null) {
                        s = String.valueOf(val.intValue());
                    } else {
                        s = "ERROR";
                    }
                } else if (tableName.equals("jagmoney") || tableName.equals("chips")) {
                    Integer val = Formatter.getIntField(param, "stake");
                    if (val != null) {
                        s = String.valueOf(val.intValue());
                    } else {
                        s = "ERROR";
                    }
                } else if (tableName.equals("ordinary")) {
                    s = "-";
                }

                label.setLabel(s);
                break;
            }
            case 3:
                label.setLabel(Formatter.getTimeText(t.header));
                break;
            case 4:
                label.setLabel(new StringBuffer().append(t.seatCount.intValue() - t.freePlaces.intValue()).append("/").append(t.seatCount).toString());
                break;
            case 5: {
                AnimatedSprite iconDisplay = new AnimatedSprite(font);
                iconDisplay.setAlign(6);
                // Frame 3 marks a running table and frame 4 one that is not.
                if (t.running) {
                    iconDisplay.setFrame(3);
                } else {
                    iconDisplay.setFrame(4);
                }
                return iconDisplay;
            }
        }
        // Columns above 5 reach here with no label set.
        return label;
    }

}
