/*
 * Shows the nick with a searching placeholder, opens the window and then sends the profile request
 * with itself as the ResultListener. The reply arrives through the ServerMessage dispatch, which
 * replaces the column's contents with the nick and one row for each label–value pair.
 */
package unnamed;

/**
 * A player's profile: asks the lookup service for it and lists the fields it sends.
 */
public final class ProfileViewForm extends ListWindow implements ResultListener {
    private DividedColumn form;

    public ProfileViewForm(String nick) {
        form = ScreenFactory.createColumn();
        form.addItem(new MultiLineLabel(nick + "\n_searching"));
        ScreenFactory.getRoomSlot(-11);
        createLabeledWindow(form, "_prfl", 111, -11, true);
        ServerConnection.sendProfileRequest(nick, this);
    }

    protected final void onSelect(int id) {
    }

    public final void onChildEvent(int type, Component source, Component child) {
        // Event 8 closes the form, the same handling PasswordScreen gives to cancel.
        if (type == 8)
            hasFlag(0);
    }

    /**
     * A profile without fields means no such player.
     */
    public final void dispatch(ServerMessage profile, int requestId) {
        // The render lock is held while the column is emptied and refilled, so a frame is never
        // drawn from a half-built list.
        synchronized (FrameManager.getRenderLock()) {
            form.removeAllChildren();
            form.addItem(new MultiLineLabel(profile.nick));
            if (profile.labels.length == 0)
                form.addItem(new MultiLineLabel("_searchusererrornicknotfound"));
            for (int i = 0; i < profile.labels.length; i++) {
                // labels and values are read as parallel arrays: index i pairs a label with its
                // value.
                MultiLineLabel row = new MultiLineLabel(profile.labels[i] + ": " + profile.values[i]);
                row.setAlign(6);
                form.addItem(new Button2(row));
            }
            // The items are rebuilt and laid out again after the change so that the new rows
            // appear and are sized.
            rebuildItems();
            relayoutVertical();
        }
    }

    public final void dispatch(String[] nicks, int requestId) {
    }

    public final void dispatch(Boolean result, int requestId) {
    }

    public final void onAccountChanged(int type, int total, Integer blocked) {
    }

    public final void onAccountsUpdated(AccountEntry[] entries) {
    }
}
