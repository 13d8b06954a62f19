/*
 * A window listing a buy button for each given VIP item plus a help button, above a panel showing
 * each user's VIP expiry time. On creation it registers as a session property listener and, if
 * WorldOperations accepts it as an operation, sends request 1 with an empty body. The reply
 * arrives in onMembers, and later "vipexpiredtime" property changes rebuild the same list from the
 * session's expiry map. A buy button opens a purchase window for its item; the help button opens a
 * platform request for a localized link.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class VipMenu extends ListWindow implements hy, PropertyListener {
    private WorldMember[] items;
    private int[] levels;
    private TableGrid layout;
    private DividedColumn form;

    public VipMenu(WorldMember[] list, Integer bronz, Integer silver, int[] levels) {
        items = list;
        if (bronz != null)
            bronz.intValue();
        if (silver != null)
            silver.intValue();
        this.levels = levels;
        ScreenFactory.getRoomSlot(-11);
        VipMenu menu = this;
        menu.layout = new TableGrid(new int[]{-200}, new int[]{-201, -200});
        menu.layout.navigable = false;
        VipMenu target = menu;
        if (menu.items != null) {
            Panel column = ScreenFactory.createColumn();
            Component[] comps = new Component[target.items.length];
            // Each buy button's id is its index into items, which onSelect uses to pick the item;
            // the help button's id is -10.
            for (int z = 0; z < target.items.length; z++)
                comps[z] = VipMenu.createBuyItem(new StringBuffer().append("_buy ").append(target.items[z].name).toString(), z);

            column.addChildren(comps);
            column.addItem(VipMenu.createBuyItem("_viphelplabel", -10));
            target.layout.setItem(column, 0, 0);
            target.refresh();
        }
        TableGrid gdLayout = menu.layout;
        VipMenu self = this;
        self.form = new DividedColumn();
        self.form.setZOrder(0);
        self.form.setTransparent(false);
        super.initWindow(gdLayout, 27, -11, self.form, "_vipselectcapt");
        // Registered here and removed in onClosed, so property changes reach this window only
        // while it is open.
        UserSession.addListener(this);
        // Request the current VIP expiration times from the server
        if (WorldOperations.getInstance().addOperation(hy.class, this))
            ((WorldOperationSender) ((OperationSubscriber) WorldOperations.getInstance()).operation).send(1, ProtoWriter.create().toByteArray());
    }

    private static Component createBuyItem(String text, int id) {
        ToolbarMenu accentedButton = new ToolbarMenu(5);
        LabelItem label = ScreenFactory.createLabel(text);
        label.setAlign(2);
        accentedButton.addItem(label);
        accentedButton.setFocusable(true);
        accentedButton.setId(id);
        return new Button2(accentedButton);
    }

    private static Component createTextItem(String text) {
        MultiLineLabel label = new MultiLineLabel(text);
        Component item = label;
        label.setTheme(ResourceLoader.getFont(2));
        item.setAlign(3);
        return item;
    }

    /**
     * Replaces the panel's content with one text item: one line per user as "name _atv: time", or
     * "_vipno" when the array is empty.
     */
    private void showExpirations(WorldMember[] users) {
        form.removeAllChildren();
        if (users.length > 0) {
            String message = "";
            for (int i = 0; i < users.length; i++) {
                WorldMember user = users[i];
                if (i > 0)
                    message = new StringBuffer().append(message).append("\n").toString();
                message = new StringBuffer().append(message).append(user.name).append(" _atv: ").append(Util.formatDateTime(user.expiry.longValue())).toString();
            }
            form.addItem(VipMenu.createTextItem(message));
        } else
            form.addItem(VipMenu.createTextItem("_vipno"));
    }

    /**
     * Non-negative ids index items, -10 is the help button, and other negative ids are ignored.
     */
    protected final void onSelect(int id) {
        VipMenu menu = this;
        if (id >= 0) {
            VipPurchaseWindow purchase;
            WindowManager.addWindow(purchase = new VipPurchaseWindow(menu.items[id], menu.levels), null);
            WindowManager.showWindow(purchase, true, WindowManager.normalAnchor, true);
        } else if (id == -10)
            AppShell.showPlatformRequest(Localizer.lookup("_vipinfourl"), false);
    }

    public final void onChildEvent(int type, Component source, Component eventSource) {
        // Type 7 acts on the highlighted item through onSelect.
        if (type == 8)
            this.hasFlag(0);
        else if (type == 7)
            this.onSelect(this.getSelectedId());
    }

    protected final void onClosed() {
        UserSession.removeListener(this);
        super.onClosed();
    }

    public final void onActivated() {
    }

    @Override
    public final void onMembers(StatusResponse response, WorldMember[] users) {
        // Only response code 1 updates the display; any other code is logged with its message and
        // the old content stays.
        if (response.code != 1) {
            AppShell.getLog().error(new StringBuffer().append("Error obtaining Vip Status expiration time! Code: ").append(response.code).append(" msg: ").append(response.message).toString());
        } else
            showExpirations(users);
    }

    public final void onRejected(Class clz) {
        AppShell.getLog().info("Vip Status Time Expiration Request Reject");
    }

    public final void onPropertyChanged(String key, Object value) {
        AppShell.getLog().info(new StringBuffer().append("VIP: onUserPropertyChanged(): ").append(key).toString());
        if (key.equals("vipexpiredtime")) {
            Hashtable vipMap = UserSession.getVipExpiryMap();
            // The array is sized from the map and filled in enumeration order, so displayed lines
            // follow the hashtable's key order.
            WorldMember[] users = new WorldMember[vipMap.size()];
            Enumeration keys = vipMap.keys();
            for (int i = 0; keys.hasMoreElements(); i++) {
                WorldMember entry = new WorldMember();
                String stringKey = (String) keys.nextElement();
                entry.name = stringKey;
                entry.expiry = (Long) vipMap.get(stringKey);
                users[i] = entry;
            }
            // This rebuild holds the render lock, so it is serialized with anything else
            // synchronized on that lock; onMembers does not take it.
            Object renderMonitor = FrameManager.getRenderLock();
            synchronized (renderMonitor) {
                showExpirations(users);
            }
        }
    }

}
