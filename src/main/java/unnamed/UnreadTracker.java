/*
 * Keeps a list of sessions that have received messages and a hasUnread flag. The flag is true
 * while at least one listed non-conference session is still in the chat list. Adds and removes run
 * under the render lock, which keeps the list and the flag consistent with drawing.
 */
package unnamed;

final class UnreadTracker implements ChatListener {
    boolean hasUnread = false;
    private ObjectList unreadSessions = new ObjectList((byte) 0);

    UnreadTracker() {
    }

    public final void appendMessage(ChatSession session, ChatMessage message) {
        addSession(session);
    }

    public final void hideInputField() {
    }

    public final void showInputField() {
    }

    final void addSession(ChatSession session) {
        synchronized (FrameManager.getRenderLock()) {
            // Sessions outside the chat list are never tracked.
            if (!session.isInChatList()) return;
            if (!unreadSessions.contains(session)) {
                unreadSessions.addElement(session);
                // Adding can only turn the flag on, so it is recomputed only while it is false.
                if (!hasUnread)
                    recomputeUnread();
            }
        }
    }

    /**
     * Stops at the first listed session that is not a conference and is in the chat list.
     */
    private void recomputeUnread() {
        hasUnread = false;
        if(unreadSessions.isEmpty()) return;
        for (int i = 0; i < unreadSessions.size(); i++) {
            final ChatSession session = (ChatSession) unreadSessions.elementAt(i);
            if ((!session.isConference()) && session.isInChatList()) {
                hasUnread=true;
                return;
            }
        }
    }

    /**
     * Called when a session closes or is cleared. The flag is recomputed because the removed
     * session may have been the only unread one.
     */
    final void removeSession(ChatSession session) {
        synchronized (FrameManager.getRenderLock()) {
            unreadSessions.removeElement(session);
            recomputeUnread();
        }
    }

    public final void onChannelAttach(ChatSession session) {
        removeSession(session);
    }

    public final void clearMessages(ChatSession s) {
        removeSession(s);
    }
}
