package unnamed;

public interface ChatListener {
    /** Called when a message is added to the session */
    void appendMessage(ChatSession session,ChatMessage message);

    /**
     * Called by ChatSession.close only when the session was still in the chat list.
     */
    void onChannelAttach(ChatSession session);

    void clearMessages(ChatSession s);

    void showInputField();
    void hideInputField();
}
