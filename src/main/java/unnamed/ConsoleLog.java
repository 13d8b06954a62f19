package unnamed;

import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.OutputConnection;

/**
 * The log that AppShell keeps: each line goes to the console and stays in memory, so the error
 * form and the debug report can show the whole log and the form can write it to a file.
 */
public final class ConsoleLog implements Logger
{
    /**
     * This class never removes lines, so the log grows for the whole run.
     */
    public final Vector entries = new Vector();

    private void add(String prefix, String msg)
    {
        String line = new StringBuffer().append(prefix).append(msg).toString();
        System.out.println(line);
        synchronized (entries)
        {
            entries.addElement(line);
        }
    }

    public final void debug(String msg)
    {
        add("[D]", msg);
    }

    public final void info(String msg)
    {
        add("[I]", msg);
    }

    public final void log(String msg)
    {
        add("[L]", msg);
    }

    public final void writeLine(String msg)
    {
        // No prefix: the message becomes the line exactly as given.
        add("", msg);
    }

    public final void error(String msg)
    {
        add("[E]", msg);
    }

    /**
     * error, logError and writeError all write with the same "[E]" prefix.
     */
    public final void logError(String msg)
    {
        add("[E]", msg);
    }

    public final void warn(String msg)
    {
        add("[W]", msg);
    }

    public final void writeError(String msg)
    {
        add("[E]", msg);
    }

    public final String toString()
    {
        StringBuffer buf = new StringBuffer();
        // The lock is held for the whole loop, so lines added by other threads cannot change
        // size() midway.
        synchronized (entries)
        {
            for (int i = 0; i < entries.size(); i++)
                buf.append(entries.elementAt(i)).append('\n');
        }
        return buf.toString();
    }

    /**
     * Writes the log to a file in the phone's file system (file connection API). Where the phone
     * has none, the failure is logged.
     */
    public final void openFile(String name)
    {
        try
        {
            OutputConnection file = (OutputConnection) Connector.open("file:///" + name, Connector.WRITE);
            OutputStream out = file.openOutputStream();
            // The whole log is written as UTF-8, with '\n' after every line.
            out.write(toString().getBytes("UTF-8"));
            out.close();
            file.close();
        }
        catch (Exception e)
        {
            // The failure goes into this same log, so the next dump shows it.
            error("Can't write " + name + ": " + e.toString());
        }
    }
}
