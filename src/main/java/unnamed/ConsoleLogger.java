/*
 * Writes log messages to standard output. Debug, info, log and writeLine all print with a "[D]"
 * prefix. Error, warn, writeError and logError all print with an "[E]" prefix. Each message goes
 * out as one println.
 */
package unnamed;

final class ConsoleLogger implements Logger
{
    private ConsoleLogger(byte b)
    {
    }

    public final void debug(String msg)
    {
        System.out.println(new StringBuffer().append("[D]").append(msg).toString());
    }

    public final void info(String msg)
    {
        debug(msg);
    }

    public final void log(String msg)
    {
        debug(msg);
    }

    public final void writeLine(String msg)
    {
        debug(msg);
    }

    public final void logError(String msg)
    {
        System.out.println(new StringBuffer().append("[E]").append(msg).toString());
    }

    public final void error(String msg)
    {
        logError(msg);
    }

    public final void warn(String msg)
    {
        logError(msg);
    }

    public final void writeError(String msg)
    {
        logError(msg);
    }

    /**
     * Package-private constructor that passes a zero byte to the private constructor, which has an
     * empty body.
     */
    ConsoleLogger()
    {
        this((byte) 0);
    }
}
