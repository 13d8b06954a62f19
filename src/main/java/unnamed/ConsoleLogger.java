package unnamed;

/**
 * Writes log lines to standard output, with the prefix [D] for debug and [E] for error.
 */
final class ConsoleLogger implements Logger
{
    private ConsoleLogger(byte b)
    {
    }

    public final void logDebug(String msg)
    {
        System.out.println(new StringBuffer().append("[D]").append(msg).toString());
    }

    public final void logError(String msg)
    {
        System.out.println(new StringBuffer().append("[E]").append(msg).toString());
    }

    ConsoleLogger()
    {
        this((byte) 0);
    }
}
