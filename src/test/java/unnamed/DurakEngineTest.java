/*
 * Drives GameEngine through rounds by hand: deal builds the players and hands, play and cover wrap
 * single cards as moves, and each test checks whose turn follows, what lookup offers a player, and
 * the phase and roles the engine reaches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class DurakEngineTest {

	static Card c(int rank, int suit) {
		return Card.create(new Integer(rank), new Integer(suit));
	}

	/** Players at places 1..n holding {rank, suit, ...}; trump suit 0; place 1 leads. */
	static GameEngine deal(int[][] hands) throws Exception {
		GameEngine e = new GameEngine(new RandomSource());
		e.owner = new DurakTable(null, new ConsoleLog(), null);
		e.state.dealer = new Integer(0);
		e.ring.members = new Player2[hands.length];
		for (int i = 0; i < hands.length; i++) {
			e.ring.members[i] = new Player2(i + 1, i);
			for (int j = 0; j < hands[i].length; j += 2)
				e.ring.members[i].addCard(c(hands[i][j], hands[i][j + 1]));
		}
		e.ring.current = e.ring.members[0];
		// Called last, once the hands are dealt and place 1 is made current.
		e.reset();
		return e;
	}

	static MoveResult play(Card card) {
		return new MoveResult(new Card[] { card }, null);
	}

	static MoveResult cover(Card attack, Card card) {
		return new MoveResult(new Card[] { attack }, new Card[] { card });
	}

	@Test
	public void defenceNeedsAHigherCardOfTheSuitOrATrumpAgainstAPlainCard() throws Exception {
		// Against the 10 of suit 1 the defender may use the 12 of suit 1 (higher, same suit) or
		// the 6 of trump suit 0; the 9 of suit 1 is lower and the 13 of suit 2 is another suit,
		// hence two options.
		GameEngine e = deal(new int[][] { { 10, 1, 10, 0, 7, 2 }, { 9, 1, 12, 1, 6, 0, 13, 2 } });
		Player2 a = e.ring.members[0], d = e.ring.members[1];
		e.applyMove(a, play(c(10, 1)));
		assertEquals(d, e.ring.current);
		Hashtable h = (Hashtable) e.lookup(d);
		assertEquals(2, h.size());
		assertTrue(h.containsKey(c(12, 1)) && h.containsKey(c(6, 0)));
		e.applyMove(d, cover(c(10, 1), c(6, 0)));
		assertEquals(a, e.ring.current);
		// Ranks 10 and 6 are on the table, so of the attacker's 10 of trumps and 7 of suit 2 only
		// the 10 may be thrown in.
		assertEquals(1, ((Vector) e.lookup(a)).size());
		e.applyMove(a, play(c(10, 0)));
		assertTrue(((Hashtable) e.lookup(d)).isEmpty()); // a trump needs a higher trump
		e.applyMove(d, MoveResult.TAKE);
		assertTrue(e.ring.flagged);
		assertEquals(a, e.ring.current);
		assertNull(e.lookup(a)); // 7 is no rank on the table
	}

	@Test
	public void passesEndTheRoundTheDefenderLeadsNextAndEmptyHandsLeave() throws Exception {
		// The hands are chosen so b and c empty theirs exactly: b covers with 9 and 10 and leads
		// 14, c throws 9 and covers with the 6 of trumps, while a keeps the 11 of suit 3.
		GameEngine e = deal(new int[][] { { 7, 1, 11, 3 }, { 9, 1, 10, 2, 14, 3 }, { 9, 2, 6, 0 } });
		Player2 a = e.ring.members[0], b = e.ring.members[1], c = e.ring.members[2];
		assertEquals(0, c.role); // the player after the defender throws in too
		assertFalse(e.isLocked(a)); // the lead cannot be passed
		e.applyMove(a, play(c(7, 1)));
		e.applyMove(b, cover(c(7, 1), c(9, 1)));
		e.applyMove(a, MoveResult.PASS);
		assertEquals(c, e.ring.current);
		e.applyMove(c, play(c(9, 2))); // a throw-in clears the passes
		e.applyMove(b, cover(c(9, 2), c(10, 2)));
		e.applyMove(a, MoveResult.PASS);
		assertEquals(c, e.ring.current);
		e.applyMove(c, MoveResult.PASS);
		assertEquals(3, e.phase); // bito
		// The test moves the phase on itself before isRoundOver, which then gives the lead to the
		// defender b.
		e.phase = 5;
		assertTrue(e.isRoundOver());
		assertEquals(b, e.ring.current);
		assertEquals(c, e.ring.selected);
		e.applyMove(b, play(c(14, 3)));
		e.applyMove(c, cover(c(14, 3), c(6, 0)));
		e.applyMove(b, MoveResult.PASS);
		assertEquals(a, e.ring.current);
		assertNull(e.lookup(a)); // the defender has no card left
		e.applyMove(a, MoveResult.PASS);
		e.phase = 5;
		e.isRoundOver();
		assertEquals(3, b.role);
		assertEquals(3, c.role);
		assertNull(e.ring.current); // only a holds cards: the hand is over
	}
}
