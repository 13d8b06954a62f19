/*
 * Immutable chat line holding a sender, text and time, whose toString gives "[formatted
 * time]sender:text". The static messageCount goes up with every construction and nothing shown
 * lowers it.
 */
package unnamed;

public final class ChatMessage {

    private final String sender;
    private final String text;
    private final long time;
    private static int messageCount = 0;

    public ChatMessage(final String sender_, final String text_, final long time_) {
        sender = sender_;
        text = text_;
        time = time_;
        messageCount++;
    }

    public final String getSender() {
        return sender;
    }

    public final String getText() {
        return text;
    }

    public final long getTime() {
        return time;
    }

    public final String toString() {
        return new StringBuffer().append('[').append(Util.formatTime(time)).append(']').append(sender).append(':').append(text).toString();
    }

}
