/*
 * Starts a platform request for a stored URI on a background thread when a type 2 child event
 * arrives from a list window at state index 0. It also provides static helpers that color tables:
 * border, header cells, highlight and alternating column cells.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UrlLauncher implements ChildEventListener {

    String uri;
    boolean exitAfterLaunch;

    UrlLauncher(String uri, boolean exitAfterLaunch) {
        this.uri = uri;
        this.exitAfterLaunch = exitAfterLaunch;
    }

    public final void onChildEvent(int type, Component source, Component target) {
        // The cast sits outside the try, so target must be a ListWindow for any type 2 event.
        if (type == 2 && ((ListWindow)target).stateIndex == 0)
        try {
            // The request runs off the caller's thread, so the event handler returns without
            // waiting on it.
            LaunchThread thread = new LaunchThread(this);
            thread.start();
        } catch (Exception e) {
        }
    }

    public UrlLauncher() {
    }

    public static void paintWidget(Graphics gr, Rect bounds) {
        // Alpha is enabled only for this border draw, then turned off so later drawing is
        // unaffected.
        GraphicsUtil.setAlphaEnabled(true);
        GraphicsUtil.drawBorder(gr, bounds, -534633950, 14899995);
        GraphicsUtil.setAlphaEnabled(false);
    }

    public static void paintAll(ScrollableTable table) {
        ScrollableTable current = table;

        // Paints rows 0 up to, but not including, getLastRow().
        for(int n = 0; n < current.getLastRow(); ++n) {
            ScrollableTable.paintColumns(current, n);
        }

        for(int n = 0; n < table.getColumnCount(); ++n) {
            table.setHeaderCellColor(n, 14540253);
        }

        if(table.table.highlightEnabled) {
            table.setHighlightColor(0);
        }

    }

    public static void paintItem(ScrollableTable table, int index) {
        ScrollableTable.paintColumns(table, index);
    }

    public static void paintCell(ScrollableTable table, int row, int column) {
        // Column parity picks the color: column 3 has its low bit set, so it gets 2252158, while
        // column 2 gets 4752036.
        table.setCellColor(row, column, (column & 1) == 0 ? 4752036 : 2252158);
    }

}
