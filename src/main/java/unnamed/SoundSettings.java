/*
 * Static helpers for the stored event-sound and vibration flags and the sound volume, plus an
 * invite handler. When the owner dialog closes with state 1, the handler sends an invite for the
 * chosen name to the current table and shows a confirmation there.
 */
package unnamed;

public final class SoundSettings implements ChildEventListener {
    private UserListPanel owner;

    public static void applySoundDefaults() {
        // Both event flags default to true: "1fxevent" plays a priority-1 sound and "2fxevent"
        // vibrates.
        if(SettingsStore2.getBoolean(SettingsStore2.storeName, "1.0.0", "1fxevent", true, true))
                SoundControl.playWithPriority(1);
        if(SettingsStore2.getBoolean(SettingsStore2.storeName, "1.0.0", "2fxevent", true, true))
            SoundControl.vibrate();
    }

    public static int getSoundVolume() {
        // Defaults to volume 2 when no value is stored.
        return SettingsStore2.getInt(SettingsStore2.storeName, "1.0.0", "fxsndvollvl",2);
    }

    public static void setSoundVolume(int volume, boolean save) {
        // The volume is applied at once; it is stored only when save is true.
        SoundControl.setAllVolume(volume);
        if (save)
            SettingsStore2.setInt(SettingsStore2.storeName, "1.0.0", "fxsndvollvl", volume, true);
    }

    public SoundSettings() {
    }

    public SoundSettings(UserListPanel owner) {
        this.owner = owner;
    }

    public final void onChildEvent(int eventId, Component child, Component source) {
        // Acts only when owner's dialog closes with state 1; the current table must be a
        // Table.
        if (eventId == 2 && source == owner && owner.stateIndex == 1) {
            // The selected name is used both in the request and inside the confirmation text built
            // from the two localized halves.
            InviteDialog.sendNamedIdRequest(owner.getSelectedName(), ((Table) TableManager.getCurrentTable()).tableInfo.tableId);
            ((Table) TableManager.getCurrentTable()).view.showMessage("_info", Localizer.format("_invsend1 ") + owner.getSelectedName() + Localizer.format(" _invsend2"), -1);
        }
    }
}
