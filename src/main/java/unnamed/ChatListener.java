package unnamed;

public interface ChatListener {
    /** Called when a message is added to the session */
    void onMessage(ChatSession session,ChatMessage message);

    /**
     * Called by ChatSession.close only when the session was still in the chat list.
     */
    void onClosed(ChatSession session);

    void onRemoved(ChatSession s);

    void onSelected();
    void onDeselected();
}
