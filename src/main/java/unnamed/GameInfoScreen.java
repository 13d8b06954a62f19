/*
 * Shows a table's details in a tabbed window with two panes: a properties grid built from the
 * Table passed in, and a conventions pane from GameParamsForm. buildForm runs once from the
 * constructor and fills a two-column grid with label and value rows through addRow. When the table
 * has places and a positive "matches" parameter, that grid is stacked inside a one-column grid
 * together with a match heading and a grid of player tags. A button event whose source has id 1
 * sends a player request for the current table.
 */
package unnamed;

public final class GameInfoScreen extends ListWindow {
    public TabbedPane form;
    private Table gameInfo;

    public GameInfoScreen(String msg, Table gameinfo) {
        super(288, msg);
        gameInfo = gameinfo;
        buildForm();
    }

    public final void buildForm() {
        ScreenFactory.getRoomSlot(-14);

        form = new TabbedPane();
        form.setFill(true);
        form.setEventHandler(this);

        LabelItem question;
        (question = new LabelItem("_gameprops")).setTheme(ResourceLoader.getFont(0));
        TabbedPane tabbedPane = form;
        GameInfoScreen self = this;
        // Header of the table info; it supplies the game type label and the "matches" parameter.
        ApplicationHeader vf = ((Table) gameInfo).tableInfo.header;
        ScrollableTable grid0;
        (grid0 = new ScrollableTable(new int[] {
                -50,
                -50
        }, new int[0])).setBounds(3, 2, 3, 2);
        grid0.invalidateLayout();
        grid0.setHighlightColor(0);
        grid0.setRowHeightIndex(ResourceLoader.getFont(1).getMaxCharHeight() << 1);
        // i is the index of the row just added. It is raised after each filled row so that the
        // next addRow and setItem calls agree. When the owner is "admin" the grid ends with five
        // rows, otherwise with six.
        int i = 0;
        grid0.addRow();
        addRow(grid0, 0, 0, "_tablename", 6);
        addRow(grid0, 0, 1, ((Table) self.gameInfo).tableInfo.tableName, 3);
        i++;
        grid0.addRow();
        addRow(grid0, i, 0, "_tableid", 6);
        addRow(grid0, i, 1, ((Table) self.gameInfo).tableInfo.tableId.toString(),
                3);
        i++;
        // The owner row is left out for tables owned by "admin".
        if (!((Table) self.gameInfo).tableInfo.owner.equals("admin")) {
            grid0.addRow();
            addRow(grid0, i, 0, "_owner", 6);
            addRow(grid0, i, 1, ((Table) self.gameInfo).tableInfo.owner, 3);
            i++;
        }
        grid0.addRow();
        addRow(grid0, i, 0, "_gametype", 6);
        addRow(grid0, i, 1, vf.gameTypeEntry.label, 3);
        i++;
        // -1 marks no current party and shows an empty value instead of the number.
        long pid = self.gameInfo.tableHash;
        grid0.addRow();
        addRow(grid0, i, 0, "_curpid", 6);
        if (pid == -1L)
            addRow(grid0, i, 1, "", 3);
        else
            addRow(grid0, i, 1, String.valueOf(pid), 3);
        i++;
        Long l = ((Table) self.gameInfo).tableInfo.previousHash;
        // A missing previous hash is mapped to -1, so it takes the same empty-value branch.
        pid = (l == null) ? -1L : l.longValue();
        grid0.addRow();
        addRow(grid0, i, 0, "_prevparty", 6);
        if (pid == -1L)
            addRow(grid0, i, 1, "", 3);
        else
            addRow(grid0, i, 1, String.valueOf(pid), 3);
        Integer matchCount = Formatter.getIntParam(vf, "matches");
        ScrollableTable grid1 = grid0;
        // The match section is built only when places exist and "matches" is a positive number;
        // otherwise grid0 itself becomes the first pane.
        if ((self.gameInfo.places != null) && (matchCount != null) && (matchCount.intValue() > 0)) {
            ScrollableTable grid2 = new ScrollableTable(TableGrid.createEmptyIndexArray(1), new int[0]);
            self.addInputListener(grid2);
            grid2.scrollToStart();
            grid2.addRow();
            // Each item goes into the row just added, found as getLastRow() - 1.
            grid2.setItem(grid0, 0, grid2.getLastRow() - 1);
            LabelItem label;
            (label = new LabelItem(
                    "_match _to " + matchCount.intValue())).setAlign(3);
            label.setTheme(ResourceLoader.getFont(1));
            grid2.addRow();
            grid2.setItem(label, 0, grid2.getLastRow() - 1);
            ScrollableTable grid3;
            (grid3 = new ScrollableTable(new int[] { -50, -50 }, new int[0])).setBounds(3,
                    2, 3, 2);
            grid3.invalidateLayout();
            grid3.setHighlightColor(0);
            grid3.setRowHeightIndex(ResourceLoader.getFont(1).getMaxCharHeight()
                    << 1);
            i = 0;
            for (int index = 0; index < self.gameInfo.places.size(); index++) {
                PlaceContainer tableEntry = ((PlaceContainer) self.gameInfo.places.elementAt(index));
                // Only places with a tag get a row, holding the player name on the left and the
                // tag on the right, so grid3 can have fewer rows than there are places.
                if (tableEntry.tag != null) {
                    grid3.addRow();
                    addRow(grid3, i, 0, tableEntry.playerName, 6);
                    addRow(grid3, i, 1, String.valueOf(tableEntry.tag), 3);
                    i++;
                }
            }
            grid2.addRow();
            grid2.setItem(grid3, 0, grid2.getLastRow() - 1);
            grid1 = grid2;
        }
        tabbedPane.addPane(grid1, question);
        LabelItem question2;
        (question2 = new LabelItem("_gamecnvts")).setTheme(ResourceLoader.getFont(0));
        form.addPane(new GameParamsForm(this).buildPanel(), question2);
        createLabeledWindow(form, null, 800, -14, false);
    }

    /**
     * Puts a themed label into the given cell. A column-0 cell also gets cell bounds set on its
     * row before UrlLauncher.paintCell handles the cell. The caller must add the row first.
     */
    private static void addRow(ScrollableTable grid, int row, int column, String txtLabel, int align) {
        LabelItem label;
        (label = new LabelItem(txtLabel)).setTheme(ResourceLoader.getFont(1));
        label.setAlign(align);
        grid.setItem(label, column, row);
        if (column == 0) {
            grid.setCellBounds(0, row, 5, 0);
        }
        UrlLauncher.paintCell(grid, column, row);
    }

    protected final void onSelect(int id) {
    }

    public final void onChildEvent(int childEvent, Component sender, Component source) {

        switch (childEvent) {
            case 1: {
                // The header is read from TableManager's current table, not from gameInfo.
                if (source.getId() == 1) {
                    InviteDialog.sendPlayerRequest(new Integer(5),
                            ((Table) TableManager.getCurrentTable()).tableInfo.header);
                }
            }
            break;
            case 8:
                hasFlag(0);
                break;
        }
    }
}
