/*
 * Keeps the seated players of a card game as a ring over the members array, whose null slots the
 * neighbour walks skip. The ring tracks the player to act and counts passes toward a limit set by
 * updateLimit. It tells the engine to end the round once the limit is reached or no eligible
 * player remains.
 */
package unnamed;

import java.util.Vector;

public final class ServiceRing {
    private GameEngine host;
    public Player2[] members;
    public Player2 current;
    public Player2 next;
    public Player2 selected;
    public int count;
    public boolean flagged;
    /**
     * Stays -1 until updateLimit runs. advance compares the pass count against it, so with -1 the
     * very first pass already ends the round.
     */
    private int limit = -1;

    public ServiceRing(GameEngine engine) {
        host = engine;
    }

    public final Vector findMatching(int number) {
        Vector vector = new Vector();
        for(int i = 0; i < members.length; i++)
            if(members[i].hasSuit(number))
                vector.addElement(members[i]);

        return vector;
    }

    // player holding the lowest-ranked card of the given suit
    public final Player2 findClosest(int number) {
        Player2 player = null;
        // 15 means no card of this suit, so only ranks below 15 can win. A later player must be
        // strictly lower, so ties keep the earlier player. Example: lowest ranks 7, none and 3
        // return the third member; the result is null when nobody holds the suit.
        int lowest = 15;
        for(int leastCC = 0; leastCC < members.length; leastCC++) 
        {
            Player2 curPlayer = members[leastCC];
            int tempCC = 15;
            for(int cardCntr = 0; cardCntr < curPlayer.hand.size(); cardCntr++) 
            {
                Card card;
                if((card = (Card)curPlayer.hand.elementAt(cardCntr)).suit == number && card.rank < tempCC)
                    tempCC = card.rank;
            }

            int playerLowest;
            if((playerLowest = tempCC) < lowest) 
            {
                lowest = playerLowest;
                player = members[leastCC];
            }
        }

        return player;
    }

    /**
     * Two members allow one pass before the round ends; any other member count allows two.
     */
    public final void updateLimit() {
        if(members.length == 2)
            limit = 1;
        else
            limit = 2;
    }

    /**
     * Walks forward from the member after player and returns the first whose role is 0, 1 or 2.
     * Returns null once the walk comes back to player.
     */
    public final Player2 findOwner(Player2 player) {
        Player2 curPlayer;
        for(int teamCntr = (curPlayer = nextMember(player)).role; teamCntr != 0 && teamCntr != 1 && teamCntr != 2; teamCntr = curPlayer.role)
            if((curPlayer = nextMember(curPlayer)) == player)
                return null;

        return curPlayer;
    }

    public final Player2 nextMember(Player2 player) {
        Player2 p = null;
        int i = indexOf(player);
        // Null slots are skipped and the index wraps to 0, so members [A, null, C] give C after A.
        // A player not in the ring starts the search at index 0. At least one non-null slot is
        // needed for this loop to end.
        for(; p == null; p = members[i]) {
            i++;
            if(i >= members.length)
                i = 0;
        }

        return p;
    }

    public final Player2 previousMember(Player2 player) {
        Player2 p = null;
        int i = indexOf(player);
        for(; p == null; p = members[i]) {
            i--;
            if(i < 0)
                i = members.length - 1;
        }

        return p;
    }

    public final String selectedName() {
        if(selected == null)
            return null;
        else
            return selected.toString();
    }

    public final boolean isSelected(Player2 player) {
        if(player == selected)
            return true;
        else
            return false;
    }

    public final boolean isCurrent(Player2 player) {
        if(player == current)
            return true;
        else
            return false;
    }

    private int indexOf(Player2 player) {
        for(int i = 0; i < members.length; i++)
            if(player == members[i])
                return i;

        return -1;
    }

    public final void advance(Player2 player) {
        Player2 nextPlayer = null;
        if(!player.passed)
        {
            player.passed = true;
            count++;
            if(count >= limit){
                host.endRound();
                return;
            }
            // The search starts after current, not after the passing player. current itself is
            // never reselected: reaching it again sets current to null and ends the round.
            Player2 startingPlayer = current;
            Player2 player2 = this.nextMember(current);
            // next player whose state is 0; null when the search wraps around
            CHECK_LOOP:
            for(int i = player2.role; i != 0; i = player2.role)
                if((player2 = this.nextMember(player2)) == startingPlayer){
                    player2 = null;
                    break CHECK_LOOP;
                }

            nextPlayer = player2;
            current = nextPlayer;
            if(current == null) {
                host.endRound();
            }
        }
    }

    public final void resetFlags() {
        for(int i = 0; i < members.length; i++)
            members[i].passed = false;

    }

    public final Player2 findById(int id) {
        for(int i = 0; i < members.length; i++)
            if(members[i].placeNumber == id)
                return members[i];

        return null;
    }

}
