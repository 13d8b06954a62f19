package unnamed;

/**
 * Log sink of the program. Debug, info, log and writeLine are plain lines; error, logError, warn
 * and writeError are error lines.
 */
public interface Logger
{
    /**
     * Each method takes one message line; whether it is a plain or an error line depends only on
     * which method is called.
     */
    void debug(String msg);

    void info(String msg);

    void log(String msg);

    void writeLine(String msg);

    void error(String msg);

    void logError(String msg);

    void warn(String msg);

    void writeError(String msg);
}
