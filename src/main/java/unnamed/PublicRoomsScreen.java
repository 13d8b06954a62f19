/*
 * Window listing public rooms and offering actions on the selected one. Becoming visible requests
 * the hosted rooms, and the result rebuilds the window with one focusable row per room
 * description. Each row's id is its index into the parallel roomNames and roomDescriptions arrays.
 * Selecting a row or event 7 opens a MenuScreen2 that uses this window as its model, and
 * notifyItem runs the chosen action against the selected index. Room info results are shown in a
 * message dialog.
 */
package unnamed;

import java.util.Vector;

public final class PublicRoomsScreen extends ListWindow implements RoomListListener, MessageListener, MenuModel {

    private String[] roomNames;
    private String[] roomDescriptions;
    private boolean refreshable = false;

    /**
     * Reserves slot -18 and shows an empty labeled window with the same id until rooms arrive.
     */
    private PublicRoomsScreen(byte dummy) {
        ScreenFactory.getRoomSlot(-18);
        createLabeledWindow(null, "_publicrooms", 17, -18, false);
    }

    public PublicRoomsScreen() {
        this((byte) 0);
        refreshable = true;
    }

    protected final void onSelect(int id) {
        requestRoomList();
    }

    public final void onChildEvent(int eventId, Component child, Component source) {
        switch (eventId) {
            case 7:
                requestRoomList();
                break;
            case 8:
                hasFlag(0);
                break;
        }
    }

    /**
     * The menu is added as a child of this window and then shown through window id -55.
     */
    private void requestRoomList() {
        WindowManager.addWindow(new MenuScreen2(this, null), this);
        WindowManager.showWindowById(-55, false, 16, true);
    }

    /**
     * Builds actions which are applicable to the current item
     * @return vector of action names
     */
    public final Vector getItems(int request, Object value) {
        // The bookmark action is offered only when the room is not already a known service. Room
        // actions need a selected row, but refresh does not.
        final Vector options = new Vector();
        final int i = getSelectedId();
        if(i!=-1){
            if (ImService.findService(roomNames[i]) == null) {
                options.addElement("_roombookmark");
            }
            options.addElement("_detailed");
        }
        if(refreshable)
            options.addElement("_rfrsh");
        return MenuScreen2.buildItems(options);
    }

    /**
     * This model always provides only one set of menu items
     */
    public final int getCount() {
        return 1;
    }

    public final void notifyItem(String id, Object value) {
        int i = getSelectedId();
        // Refresh works without a selected row; the other actions need one.
        if (id.equals("_rfrsh")) {
            ImService.requestHostedRooms(this);
        } else if(i != -1){
            if (id.equals("_detailed")) {
                ImService.requestRoomInfo(roomNames[i], this);
            } else if (id.equals("_roomjoin")) {
                ImService.joinRoom(roomNames[i]);
            } else if (id.equals("_roombookmark")) {
                ImService.addService(roomNames[i], roomDescriptions[i]);
            }

        }

    }

    /**
     * A null occupants value is written as "null" by StringBuffer.append. For example, 4 occupants
     * gives the line "_roomoccpntscnt: 4".
     */
    public static String buildRoomInfo(String roomId, String description, Integer occupants) {
        StringBuffer result = new StringBuffer();
        result.append("_roomname:\n");
        result.append(ImService.getNickname(roomId)).append("\n");
        result.append("_roomdescr:\n");
        result.append(description).append("\n");
        result.append("_roomoccpntscnt: ").append(occupants).append("\n");
        return result.toString();
    }
    public final void onMessage(String roomId, String description, Integer occupants) {
        WindowManager.createMessageDialog("_roominfo", buildRoomInfo(roomId, description, occupants), null);
    }

    public final void onHostedRoomsResult(ImError error, String[] names, String[] descriptions) {
        // An error or an empty list leaves the previous rooms and window in place.
        if ((error == null) && (descriptions != null) && (descriptions.length > 0)) {
            this.roomNames = names;
            this.roomDescriptions = descriptions;
            Panel panel = new DividedColumn();
            panel.setFill(true);
            // Rows are built from the descriptions, so names must be at least as long for later
            // lookups by row id.
            for (int i = 0; i < roomDescriptions.length; i++) {
                Component label = MenuScreen2.createLabel(roomDescriptions[i], SystemFont.getMediumFont(), 0);
                ToolbarMenu row=new ToolbarMenu(2);
                row.setId(i);
                row.setFill(true);
                label.setFillWidth(true);
                row.addItem(label);
                row.setFocusable(true);
                row.setBounds(1, 1, 1, 1);
                // Rows are raised to at least the configured row height.
                if (row.getHeight() < AppConfig.getRowHeight())
                    row.setHeight(AppConfig.getRowHeight());
                panel.addItem(row);
            }
            createLabeledWindow(panel, "_publicrooms", 17, -18, false);
        }
    }

    protected final void tick(int ms) {
        super.tick(ms);
    }

    protected final void onVisibilityChanged(boolean b) {
        super.onVisibilityChanged(b);
        // Refreshes each time the window becomes visible.
        if (b && refreshable)
            ImService.requestHostedRooms(this);
    }
}
