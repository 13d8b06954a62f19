/*
 * Handles the closing of an authorization dialog for one stored jid. A dialog state of 1 logs the
 * grant, authorizes the contact under its display name and accepts it if a roster entry exists;
 * any other state logs the cancellation and refuses the contact.
 */
package unnamed;

/**
 * Handles the answer to a subscription authorization request
 */
final class AuthorizationResponder implements ChildEventListener {
    private final String jid;

    AuthorizationResponder(String jid) {
        this.jid = jid;
    }

    /**
     * Only event 2 is handled, and the source is cast to ListWindow, so this listener must be
     * attached only to a ListWindow dialog.
     */
    public final void onChildEvent(int eventId, Component child, Component source) {
        if (eventId == 2) {
            if (((ListWindow) source).stateIndex == 1) {
                AppShell.getLog().info("Authorization granted jid=" + ImService.getBareJid(jid) + " nick=" + ImService.getDisplayName(jid));
                ImService.authorizeContact(jid, ImService.getDisplayName(jid));
                RosterEntry updatable = ImService.instance.findRosterEntry(jid);
                if (updatable != null) {
                    if (updatable.subscription != 2 || updatable.subscription != 4) {
                        ImService.acceptContact(jid);
                    }
                }
            } else {
                AppShell.getLog().info("Authorization cancelled jid=" + ImService.getBareJid(jid));
                ImService.refuseContact(jid);
            }
        }
    }

}
