/*
 * Display and timing state of one seat: player name and object, status, sit-out and waiting flags,
 * a status message with its time, and three countdowns (timerOne, timerTwo, timerFour). Each
 * setTimer method stores a value, makes that countdown the active one and notes the start time;
 * tickTimers then subtracts elapsed wall time from the active countdown, carrying any overrun of
 * timerOne into timerTwo. Table writes these fields from server events.
 */
package unnamed;

public class TablePlace {
    public int placeNumber;
    public boolean timerActive;
    public long timerOne;
    public long timerTwo;
    public long timerFour;
    public long timerStartMillis;
    /**
     * 1, 2 or 4 selects the countdown tickTimers decrements; 0 at construction and -1 after
     * resetTimers both make tickTimers return false.
     */
    private int timerType;
    /**
     * -1 while a status message is set, 0 after clearStatusMessage.
     */
    public int statusCode;
    public long statusTime;
    public int status;
    public int spectatorStatus;
    public boolean sittingOut;
    public boolean waiting;
    public String playerName;
    public StateKey player;
    public String statusMessage;
    
    public TablePlace(int placeNumber) {
        // -1 until a rank is stored through setSpectatorStatus.
        this.spectatorStatus = -1;
        this.placeNumber = placeNumber;
        this.playerName = "";
        this.statusMessage = null;
    }
    
    public final void markReady() {
        this.setStatusMessage(Localizer.lookup("_ready"));
    }
    
    public final void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
        this.statusCode = -1;
        // The time of the last message change, so a message can be aged from it.
        this.statusTime = System.currentTimeMillis();
    }
    
    public final void clearStatusMessage() {
        this.statusMessage = null;
        this.statusCode = 0;
    }
    
    public final int getStatus() {
        return this.status;
    }
    
    public final void setStatus(final int status) {
        AppShell.getLog().debug(">>>>>> Spectator status changed: (" + this.status + ", " + status + ") at palce " + this.placeNumber);
        this.status = status;
    }
    
    public final void enableTimer() {
        this.timerActive = true;
    }
    
    public final void disableTimer() {
        this.timerActive = false;
    }
    
    public final void setTimerTwo(final long timerTwo) {
        this.timerType = 2;
        this.timerTwo = timerTwo;
        this.timerStartMillis = System.currentTimeMillis();
    }
    
    public final void setTimerOne(final long timerOne) {
        this.timerType = 1;
        this.timerOne = timerOne;
        this.timerStartMillis = System.currentTimeMillis();
    }
    
    public final void setTimerFour(final long timerFour) {
        this.timerType = 4;
        this.timerFour = timerFour;
        this.timerStartMillis = System.currentTimeMillis();
    }
    
    public final boolean isSittingOut() {
        return this.sittingOut;
    }
    
    public final void setSittingOut(final boolean sittingOut) {
        this.sittingOut = sittingOut;
    }
    
    public final boolean isWaiting() {
        return this.waiting;
    }
    
    public final void setWaiting(final boolean waiting) {
        this.waiting = waiting;
    }
    
    /**
     * Returns true only when the timer is active and a countdown was decremented. Example:
     * timerOne 1000 and timerTwo 30000 with 1300 ms elapsed gives timerOne -300, then timerTwo
     * 29700, timerOne 0 and type 2.
     */
    public final boolean tickTimers() {
        if (!this.timerActive) {
            return false;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        final long n = currentTimeMillis - this.timerStartMillis;
        switch (this.timerType) {
            case 1: {
                this.timerStartMillis = currentTimeMillis;
                this.timerOne -= n;
                // once timer one runs out, the overrun is taken from timer two
                if (this.timerOne < 0L) {
                    this.timerTwo += this.timerOne;
                    this.timerType = 2;
                    this.timerOne = 0L;
                    break;
                }
                break;
            }
            case 2: {
                this.timerStartMillis = currentTimeMillis;
                this.timerTwo -= n;
                if (this.timerTwo < 0L) {
                    this.timerTwo = 0L;
                    break;
                }
                break;
            }
            case 4: {
                this.timerStartMillis = currentTimeMillis;
                this.timerFour -= n;
                if (this.timerFour < 0L) {
                    this.timerFour = 0L;
                    break;
                }
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }
    
    public final void resetTimers() {
        // Leaves timerActive unchanged; resetting the type to -1 is what stops tickTimers from
        // counting.
        this.timerOne = (this.timerTwo = (this.timerFour = 0L));
        this.timerType = -1;
    }
    
    public void setSpectatorStatus(final int spectatorStatus) {
        this.spectatorStatus = spectatorStatus;
    }
    
    public final StateKey getPlayer() {
        return this.player;
    }
    
    public final void clearPlayer() {
        this.player = null;
    }
}
