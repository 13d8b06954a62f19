/*
 * Handles child events for one table id: on event 2 it reads stateIndex from the third argument,
 * which must be a ListWindow or the cast throws, and logs it.
 */
package unnamed;

final class CancelCallback
        implements ChildEventListener {
    private final int tableId;

    CancelCallback(int tableId) {
        this.tableId = tableId;
    }

    public final void onChildEvent(int i, Component component, Component component1) {
        switch (i) {
            case 2:
                int i1 = ((ListWindow) component1).stateIndex;
                AppShell.getLog().debug(new StringBuffer().append("RET VAL == ").append(i1).toString());
                // Only a stateIndex of 0 adds this table id to TableManager.ignoredTableIds; any
                // other value is only logged.
                if (i1 == 0) {
                    AppShell.getLog().debug(new StringBuffer().append("COME UP CANCELED for table ").append(tableId).toString());
                    TableManager.ignoredTableIds.addElement(new Integer(tableId));
                }
                break;
        }
    }
}
