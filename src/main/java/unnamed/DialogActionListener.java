package unnamed;

final class DialogActionListener implements ChildEventListener {
    public DialogActionListener(Integer tableId) {
        this.tableId = tableId;
    }

    private Integer tableId;
    public final void onChildEvent(int eventID, Component src, Component dst) {
        AppShell.getLog().debug(">>>>>>> DialogListener.onAction()");
        if (eventID == 2) {
            // The flag sent means declined: entry 1 (yes) accepts, entry 2 (no) declines with
            // reason "???" and no alert, any other entry declines with an empty reason.
            int btn = ((ListWindow) dst).stateIndex;
            Boolean accepted = Boolean.TRUE;
            String reason = "";
            boolean promptOrphan = true;
            switch (btn) {
                case 1: {
                    accepted = Boolean.FALSE;
                    break;
                }
                // Falls out of the switch with no break, which is harmless as it is the last case.
                case 2: {
                    reason = "???";
                    promptOrphan = false;
                }
            }

            InviteDialog.sendFlaggedRequest(tableId, accepted, reason, promptOrphan);
            // Marks the queue ready only after the reply has been sent.
            TableManager.setQueueReady();
        }
    } // onChildEvent
}
