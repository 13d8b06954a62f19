/*
 * Background thread started by Table.setQueueReady(false): it wakes that caller through readyLock,
 * then waits up to 60 seconds for setQueueReady(true) to notify it, and afterwards clears the
 * table's thread reference and sets queueReady back to true.
 */
package unnamed;

final class QueueStopThread extends Thread
{
    private final Table queueTable;
    private final Table stopTable;
    
    QueueStopThread(final Table stopTable, final String s, final Table queueTable) {
        super(s);
        this.stopTable = stopTable;
        this.queueTable = queueTable;
    }
    
    @Override
    public final void run() {
        synchronized (this.stopTable.readyLock) {
            try {
                this.stopTable.readyLock.notifyAll();
                this.stopTable.readyLock.wait(60000L);
            }
            catch (Exception ex) {}
        }
        this.stopTable.queueStopThread = null;
        this.stopTable.logger.debug("setQueueReady: after wait!");
        this.queueTable.queueReady = true;
    }
}
