/*
 * A list window that, on a back event, either asks for exit confirmation in an option dialog or
 * closes itself, and quits the application when that dialog confirms. Selecting item 50 closes the
 * current table and its room, then switches to the first remaining table; other selections go to
 * the parent menu.
 */
package unnamed;

final class ExitScreen extends ListWindow {
    private final GameMenuBase parentMenu;

     ExitScreen(GameMenuBase gamemenubase) {
        parentMenu = gamemenubase;
    }

     public final void setScreen(TiledImage image) {
    }

     public final void onChildEvent(int type, Component source, Component eventSource) {
        switch (type) {
            case 2:
                ListWindow window = (ListWindow) eventSource;
                boolean isOperatorWindow = window.getId() == 9;
                // Only events from a window with id 9, the value passed last to createOptionDialog
                // below, count; state index 1, or state 2 with option id 1 ("_yes") chosen,
                // confirms.
                boolean confirmed = isOperatorWindow && (window.stateIndex == 1 || window.stateIndex == 2 && window.getSelectedId() == 1);
                if (confirmed)
                    AppShell.exit();
                break;
            case 7:
                this.selectItem(this.getSelectedId());
                break;
            case 8:
                // Only the window with id 0 prompts before exiting; any other id just closes
                // itself.
                if (getId() == 0)
                    WindowManager.createOptionDialog("_exitgamehdr", "_exitgamemsg", new String[] {"_no", "_yes"}, new int[] {0, 1}, this, 2, 0, -11, 9);
                else
                    WindowManager.destroyWindow(getId(), true);
                break;
        }
    }

     protected final void onSelect(int id) {
        switch (id) {
            case 50:
                ImService.removeGameRoom(ImService.getRoomForTable(TableManager.getCurrentTable()));
                WindowManager.destroyWindow(TableManager.getCurrentWindowId(), true);
                hasFlag(0);
                if (TableManager.getTables().size() > 0) {
                    Table table = (Table) TableManager.getTables().firstElement();
                    TableManager.setCurrentTable(0);
                    WindowManager.showWindowById(TableManager.getCurrentWindowId(), true, 16, false);
                    if (TableManager.selectedGameType == null)
                        TableManager.selectedGameType = table.getCurrencyCode();
                }
                break;
            default:
                parentMenu.handleMenuAction(id);
                break;
        }
    }
}
