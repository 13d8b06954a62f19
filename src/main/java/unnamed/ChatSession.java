/*
 * One conversation with a jid. It keeps the last 30 messages in memory and notifies ChatListeners
 * as messages arrive or the session closes. Incoming messages of non-conference chats are
 * persisted per lower-cased jid in two index-aligned vectors, "prmsg"+jid for bodies and
 * "prmsgts"+jid for timestamps. An index vector "prmsgsChats" lists the jids that have stored
 * messages. loadStoredMessages replays the stored messages without storing them again. close
 * clears the storage and tells listeners to drop the session. Selection changes are reported to
 * listeners as showing or hiding the input field.
 */
package unnamed;

import java.util.Vector;

public class ChatSession {
    /** Messages in chat session */
    Vector messages = new Vector();
    /** Event listeners */
    protected Vector listeners = new Vector();
    /**
     * JID of the other side of this chat.
     */
    String jid;
    String nick;
    /**
     * true while the session holds incoming messages that keep it in the chat list
     */
    private boolean active = false;

    String subject;
    boolean hasActivity = false;
    /** true if this chat is selected */
    boolean selected = false;
    String pendingText = null;

    /**
     * Listeners are only notified when the selection actually changes.
     */
    public void select() {
        if (setSelected(true))
            notifyListeners();
    }

    public void deselect() {
        if (setSelected(false))
            notifyListeners();
    }

    protected ChatSession(final String jid, final String nick, final String subject) {
        initFields(jid, subject);
        setNick(nick);
    }

    protected ChatSession(final String jid) {
        initFields(jid, null);
        setNick(null);
    }

    /**
     * Uses an empty jid and never calls setNick, which needs an '@' in the jid.
     */
    public ChatSession() {
        initFields("", null);
    }

    private void initFields(final String jid, final String subject) {
        this.jid = jid;
        this.subject = subject;
        // The initial selection comes from the service and is set without notifying listeners.
        setSelected(ImService.isActive2());
    }

    /**
     * Bodies and timestamps are paired by index. A missing timestamp becomes the current time, and
     * empty bodies are skipped. store is false so replayed messages are not appended to storage a
     * second time.
     */
    final synchronized void loadStoredMessages() {
        if (!isConference()) {
            Vector item = SettingsStore2.loadVector("prmsg" + jid.toLowerCase(), "");
            Vector ts = SettingsStore2.loadVector("prmsgts" + jid.toLowerCase(), new Long(0));

            for (int i = 0; i < item.size(); i++) {
                final String msg = (String) item.elementAt(i);
                Long time = i < ts.size() ? (Long) ts.elementAt(i) : new Long(System.currentTimeMillis());
                if (msg.length() != 0)
                    addMessage(msg, jid, new MessageTime(time), false);
            }
        }
    }


    private synchronized void saveStoredMessage(String message, long timeStamp) {
        if (!isConference()) {
            Vector keys = SettingsStore2.loadVector("prmsgsChats", "");
            String idStr = jid.toLowerCase();
            // The jid is registered in the index only once. The body and timestamp are then
            // appended together, which keeps both vectors the same length.
            if (!keys.contains(idStr)) SettingsStore2.appendItem("prmsgsChats", idStr);
            SettingsStore2.appendItem("prmsg" + idStr, message);
            SettingsStore2.appendItem("prmsgts" + idStr, new Long(timeStamp));
        }
    }

    private synchronized void clearStoredMessages() {
        if (!isConference()) {
            Vector keys = SettingsStore2.loadVector("prmsgsChats", "");
            String idStr = jid.toLowerCase();
            // Storage is only wiped when the jid was listed in the index. Both vectors are then
            // replaced with empty ones.
            if (keys.removeElement(idStr)) {
                SettingsStore2.saveVector("prmsgsChats", keys);
                SettingsStore2.saveVector("prmsg" + idStr, new Vector());
                SettingsStore2.saveVector("prmsgts" + idStr, new Vector());
            }
        }
    }

    private void setNick(String nick) {
        // A blank nick becomes the jid part before '@'. If the jid has no '@', indexOf returns -1
        // and substring throws.
        if (nick == null || nick.trim().equals("")) {
            nick = jid.substring(0, jid.indexOf('@'));
        }
        this.nick = nick;
    }

    private void addMessage(String body, String from, MessageTime time, boolean store) {
        String senderName;
        if (isConference())
            senderName = ImService.getResource(from);
        else
            senderName = ImService.getNickname(from);
        // A message is incoming when the sender name differs from the user's nick, ignoring case,
        // and the sender is non-empty. In conferences, a message that carries a time is never
        // incoming.
        boolean incoming = !senderName.equalsIgnoreCase(UserSession.getNick()) && from != null && from.length() != 0;
        if (isConference() && time != null) incoming = false;
        long timeStamp = time != null ? time.timestamp.longValue() : System.currentTimeMillis();
        ChatMessage message = new ChatMessage(senderName, body, timeStamp);
        // Keeps at most 30 messages. The oldest are dropped before the new one is added.
        while (messages.size() >= 30) {
            messages.removeElementAt(0);
        }
        messages.addElement(message);
        // active is only ever raised here. Once a message makes it true, it stays true until
        // close.
        setActive(isInChatList() | incoming);
        if (incoming && store) saveStoredMessage(body, timeStamp);
        // Messages with an empty sender, such as those from sendMessage, neither mark activity nor
        // get stored.
        if (from != null && from.length() != 0) hasActivity = true;
        for (int i = 0; i < listeners.size(); i++) {
            ChatListener ml = (ChatListener) listeners.elementAt(i);
            ml.appendMessage(this, message);
        }
    }

    protected final void addMessage(String message, String acquaintance, MessageTime ts) {
        addMessage(message, acquaintance, ts, true);
    }

    public final void addListener(ChatListener listener) {
        if (!listeners.contains(listener))
            listeners.addElement(listener);
    }

    public final void removeListener(ChatListener l) {
        listeners.removeElement(l);
    }

    /**
     * Does nothing unless the session is active. Otherwise it clears storage, deactivates the
     * session and calls onChannelAttach on each listener.
     */
    public final void close() {
        if (isInChatList()) {
            clearStoredMessages();
            setActive(false);
            for (int i = 0; i < listeners.size(); i++)
                ((ChatListener) listeners.elementAt(i)).onChannelAttach(this);
        }
    }

    public boolean isInChatList() {
        return active;
    }

    public boolean isConference() {
        return false;
    }

    /**
     * The empty sender makes the message outgoing: it is not persisted and does not set
     * hasActivity.
     */
    public final void sendMessage(String s) {
        addMessage(s, "", null);
    }

    public boolean isActive() {
        return hasActivity;
    }

    private void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            if (selected)
                ((ChatListener) listeners.elementAt(i)).showInputField();
            else
                ((ChatListener) listeners.elementAt(i)).hideInputField();
        }
    }

    /**
     * Returns whether the value changed, which is what select and deselect use to decide whether
     * to notify.
     */
    protected boolean setSelected(boolean selected) {
        boolean tmp = selected!=this.selected;
        this.selected = selected;
        return  tmp;
    }

    private void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
        }
    }
}
