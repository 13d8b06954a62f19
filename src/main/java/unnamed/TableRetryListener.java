/*
 * On event 2, sends a request for each table id stored in TableManager.storedTables and logs each
 * attempt. With no stored list, nothing happens.
 */
package unnamed;

final class TableRetryListener implements ChildEventListener {
    public final void onChildEvent(int eventId, Component src, Component dst) {
        if (eventId == 2 && TableManager.storedTables != null) {
            for (int ii = 0; ii < TableManager.storedTables.size(); ii++) {
                Integer id = (Integer) TableManager.storedTables.elementAt(ii);
                TableManager.logger.debug(new StringBuffer().append("try come up to table with id ").append(id).toString());
                InviteDialog.sendStringRequest(id, "", null, false, null);
            }
            // Clearing the list means each stored id is retried only once.
            TableManager.storedTables = null;
        }
    }
}
