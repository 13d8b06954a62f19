/*
 * Shows the filtered tables in a ScrollableTable, one row per ServiceRef, with headers and cells
 * from CommandTableColumns. Tables failing the full/empty filter are skipped at build time and on
 * update. addOrUpdateTable inserts, refreshes or removes a row, and removeTable drops both the
 * Vector entry and the row. Event 10 sends a request for the clicked table with a CancelCallback,
 * and event 11 puts the selected table's description in the screen's status line while visible is
 * set.
 */
package unnamed;

import java.util.Vector;

public final class TableList implements ChildEventListener {
    private boolean skipEmpty;
    private boolean skipFull;
    public boolean visible;
    /**
     * tableId of the last selected row, -1 before any selection.
     */
    private int selectedCode;
    private TableListScreen hintLabel;
    public Vector tables;
    public boolean active;
    public ScrollableTable table;
    private TableColumns columns;

    public TableList(Vector source, boolean ignoreFull, boolean ignoreEmpty, TableListScreen label) {
        visible = false;
        selectedCode = -1;
        skipFull = ignoreFull;
        skipEmpty = ignoreEmpty;
        hintLabel = label;
        // Runs before tables exists, so setActive's clearing branch is skipped here.
        setActive(true);
        tables = new Vector();
        if (source != null) {
            for (int idx = 0; idx < source.size(); idx++) {
                ServiceRef td = (ServiceRef) source.elementAt(idx);
                if (passesFilter(td)) {
                    tables.addElement(td);
                }
            }
        }

        GameMenuBase.indexOfItem(tables, null);
        columns = new CommandTableColumns();
        buildTable();
    }

    private boolean passesFilter(ServiceRef info) {
        // A table with no free place is full, and one with every place free is empty.
        if (skipFull && (info.freePlaces.intValue() == 0)) {
            return false;
        } else if (skipEmpty && (info.freePlaces.intValue() == info.seatCount.intValue())) {
            return false;
        }
        return true;
    }

    private ScrollableTable buildTable() {
        table = new ScrollableTable(columns.columnWidths(),
                TableColumns.newFilledArray(tables.size()));
        table.disableHorizontalNavigation();
        table.enableDrawBackground();
        // Integer division, so a configured 60 gives 40.
        table.setRowHeightIndex(AppConfig.getRowHeight() * 2 / 3);
        table.enableDrawBorder();
        table.setHighlightColor(1063256);
        table.table.selectOnHover = true;
        table.setEventHandler(this);

        int cols = table.getColumnCount();
        int rows = table.getLastRow();
        // Each column gets its header, offsets and header color, then one cell per row from
        // createCell.
        for (int i = 0; i < cols; i++) {
            int w = columns.getXOffset(i);
            int h = columns.getYOffset(i);
            table.setHeaderItem(columns.columnHeader(i), i);
            table.header.setCellBounds(i, 0, w, 0, h, 0);
            table.table.setCellBounds(i, 0, w, 0, h, 0);
            table.setHeaderCellColor(i, 11782366);
            for (int y = 0; y < rows; y++) {
                table.setItem(createCell(i, (ServiceRef) tables.elementAt(y)),
                        i, y);
                table.setCellBounds(i, y, w, h);
            }
        }

        UrlLauncher.paintAll(table);
        table.setFillWidth(true);
        table.invalidateLayout();
        table.setCellsFocused(true);
        return table;
    }

    public final void removeTable(int idx) {
        AppShell.getLog().debug(new StringBuffer().append("==================> removing table ").append(idx).toString());
        tables.removeElementAt(idx);
        table.removeRow(idx);

        // When the last table goes, updateHint(-1) clears the status line if the list is visible.
        if (tables.size() == 0) {
            updateHint(-1);
        }
    }

    public final void addOrUpdateTable(ServiceRef t) {
        int idx;
        // A table not yet listed is added only if it passes the filter; a listed one is refreshed
        // while it passes and removed otherwise.
        if ((idx = tables.indexOf(t)) == -1) {
            if (passesFilter(t)) {
                tables.addElement(t);
                int s = GameMenuBase.indexOfItem(tables, t);
                table.table.insertRow(s + 1, -201);
                AppShell.getLog().debug(new StringBuffer().append("==================> added row ").append(s).toString());
                for (int i = 0; i < table.getColumnCount(); i++) {
                    table.setItem(createCell(i, t), i, s);
                    table.setCellBounds(i, s, columns.getXOffset(i), columns.getYOffset(i));
                }

                UrlLauncher.paintItem(table, s);
            }
        } else if (passesFilter(t)) {
            for (int i = 0; i < table.getColumnCount(); i++) {
                table.setItem(createCell(i, t), i, idx);
                table.setCellBounds(i, idx, columns.getXOffset(i), columns.getYOffset(i));
            }

            // Refreshes the status text in case the updated table is the selected one.
            refreshHint();
        } else {
            removeTable(idx);
        }
    }

    public final void onChildEvent(int eventId, Component container, Component sender) {
        int hashCode;
        CancelCallback callback;
        switch (eventId) {
            case 10:
                ServiceRef t;
                // The sender's id is the table id that createCell set on the cell.
                if ((t = findTableByHash(hashCode = sender.getId())) != null) {
                    callback = new CancelCallback(hashCode);
                    InviteDialog.sendStringRequest(t.tableId, "",
                            AppConfig.sendingSuffix, true, callback);
                }
                break;
            case 11:
                // The hint is rebuilt only when the selection moves to a different table.
                if (sender.getId() != selectedCode) {
                    selectedCode = sender.getId();
                    updateHint(selectedCode);
                }
                break;
        }
    }

    private ServiceRef findTableByHash(int hashCode) {
        // Linear search by tableId; when nothing matches it logs an error and returns null.
        for (int i = 0; i < tables.size(); i++) {
            ServiceRef t;
            if ((t = (ServiceRef) tables.elementAt(i)).tableId.intValue() == hashCode) {
                return t;
            }
        }

        AppShell.getLog().error(new StringBuffer().append("Can't find table info with hashCode ").append(hashCode).toString());
        return null;
    }

    private void updateHint(int hashCode) {
        if (visible) {
            // Nothing changes while the list is hidden; an empty list clears the status.
            if (tables.isEmpty()) {
                hintLabel.setStatus("");
            } else {
                AppShell.getLog().debug(new StringBuffer().append("Updating hint from table hash code ").append(hashCode).toString());
                ServiceRef t;
                if ((t = findTableByHash(hashCode)) != null) {
                    String s = columns.buildDescription(t);
                    AppShell.getLog().debug(new StringBuffer().append("set label: ").append(s).toString());
                    hintLabel.setStatus(s);
                }
            }
        }
    }

    public final void refreshHint() {
        updateHint(selectedCode);
    }

    private Component createCell(int column, ServiceRef t) {
        Component field;
        (field = columns.cellFor(t, column)).setId(t.tableId);
        return field;
    }

    public final void setActive(boolean isActive) {
        active = isActive;
        // Deactivating removes every row from the front, which also clears the hint once the list
        // is empty.
        if (!active && tables != null) {
            while (tables.size() > 0) {
                removeTable(0);
            }
        }

    }

}
