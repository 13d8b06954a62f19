package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The rules of a Durak hand as the table plays it (the server decides the same way and checks
 * every move).
 * <ul>
 * <li>A round starts with the leader attacking (role 0) the next player still in the hand, who
 * defends (role 1, ring.selected); with three or more players the one after the defender may
 * throw in too (role 0). The others sit the round out (role 2).</li>
 * <li>The leader opens with any card. A throw-in must have the rank of a card on the table, at
 * most 6 attack cards lie on the table and never more uncovered ones than the defender holds.</li>
 * <li>An attack card is beaten by a higher card of its suit, or by any trump when it is not a
 * trump itself (the trump suit is state.dealer).</li>
 * <li>The turn: after a card is thrown the defender acts (while the defender takes, the thrower
 * goes on); after a defence the defender goes on while uncovered cards lie on the table,
 * otherwise the leader (ring.next) acts; a pass goes to the next attacker (ServiceRing.advance).
 * Throwing a card clears the passes.</li>
 * <li>The round ends when the attackers have passed: bito sends the table to the discard pile
 * and the defender leads next; when the defender takes, the cards go to the defender and the
 * player after the defender leads. Then everybody draws (the server's draw message) and a
 * player without cards is out.</li>
 * </ul>
 * Phases (DurakTable.update): 0 deal animation, 1 waiting for a move, 2 a card flying, 3 discard,
 * 4 take, 5 draw.
 */
public final class GameEngine {

	public final ServiceRing ring;
	public final GameState state;
	public int phase = 1;
	/** Sent with each of the local player's moves (Message2 field 2). */
	public int engineId;
	public DurakTable owner;
	public Logger logger;
	/** Engine data of a snapshot, kept as received. */
	public byte[] extraState;

	public GameEngine(final RandomSource random) {
		ring = new ServiceRing(this);
		state = new GameState();
	}

	/**
	 * Starts the first round of a dealt hand: everyone is in, ring.current leads.
	 */
	public final void reset() {
		state.clearTable();
		state.turnNumber = 0;
		// Everyone is set to 2 first, so players left out (role 3) of the last hand come back in;
		// beginRound keeps role 3.
		for (int i = 0; i < ring.members.length; i++) {
			ring.members[i].role = 2;
		}
		ring.updateLimit();
		beginRound(ring.current);
		phase = 1;
	}

	/** Sets who moves first in a local game. */
	public final void setTurn(final Player2 player) {
		ring.current = player;
		ring.updateLimit();
	}

	/**
	 * The attacker gets a Vector of the cards that may be played, or null when none may; the
	 * defender gets a Hashtable from each hand card that can beat an uncovered attack card to the
	 * Vector of those attack cards.
	 */
	public final Object lookup(final Player2 player) {
		if (player == ring.selected) {
			final Hashtable defences = new Hashtable();
			final Vector pending = state.pendingCards();
			final int trump = state.dealer.intValue();
			for (int i = 0; i < player.hand.size(); i++) {
				final Card card = (Card) player.hand.elementAt(i);
				final Vector beaten = new Vector();
				for (int j = 0; j < pending.size(); j++) {
					final Card attack = (Card) pending.elementAt(j);
					if (beats(card, attack, trump)) {
						beaten.addElement(attack);
					}
				}
				// Hand cards that beat nothing are left out, so an empty Hashtable means no
				// defence is possible.
				if (beaten.size() > 0) {
					defences.put(card, beaten);
				}
			}
			return defences;
		}
		// A player sitting out, or any attacker in a round without a defender, gets null.
		if (player.role != 0 || ring.selected == null) {
			return null;
		}
		final Vector moves = new Vector();
		// An empty table lets any attacker lay any hand card.
		if (state.defenseSlots.size() == 0) {
			for (int i = 0; i < player.hand.size(); i++) {
				moves.addElement(player.hand.elementAt(i));
			}
		} else if (state.defenseSlots.size() < 6 && state.pendingCards().size() < ring.selected.cardCount()) {
			final Vector table = state.tableCards();
			for (int i = 0; i < player.hand.size(); i++) {
				final Card card = (Card) player.hand.elementAt(i);
				for (int j = 0; j < table.size(); j++) {
					// The rank may match any card on the table, attack or cover.
					if (((Card) table.elementAt(j)).rank == card.rank) {
						moves.addElement(card);
						break;
					}
				}
			}
		}
		// Null rather than an empty Vector, so callers test only for null.
		return moves.size() == 0 ? null : moves;
	}

	/**
	 * True while cards lie on the table: the attacker may then pass instead of throwing in, the
	 * defender may take.
	 */
	public final boolean isLocked(final Player2 player) {
		// player is ignored; attacker and defender get the same answer.
		return state.defenseSlots.size() > 0;
	}

	/** Higher of the same suit, or a trump against a card that is not one. */
	static boolean beats(final Card card, final Card attack, final int trump) {
		// Same suit needs a higher rank, trumps included.
		if (card.suit == attack.suit) {
			return card.rank > attack.rank;
		}
		// A different suit wins only as trump, so a trump attack card falls only to a higher
		// trump.
		return card.suit == trump;
	}

	public final void applyMove(final Player2 player, final MoveResult move) {
		if (logger != null) {
			logger.debug("applyMove " + player + (move == MoveResult.PASS ? " pass" : move == MoveResult.TAKE ? " take" : " cards"));
		}
		if (move == MoveResult.PASS) {
			ring.advance(player);
		} else if (move == MoveResult.TAKE) {
			// flagged stays set until beginRound; endRound reads it to give the cards to the
			// defender.
			ring.flagged = true;
			ring.current = ring.next;
		} else if (move.covers == null) {
			for (int i = 0; i < move.cards.length; i++) {
				// Card does not override equals, so removal is by identity. This works for the
				// shared instances from Card.create.
				player.hand.removeElement(move.cards[i]);
				state.addAttack(move.cards[i]);
			}
			// Any throw clears the passes, so every attacker must pass again.
			ring.resetFlags();
			ring.count = 0;
			// While the defender takes, the thrower keeps the turn.
			ring.current = ring.flagged ? player : ring.selected;
			phase = 2;
		} else {
			for (int i = 0; i < move.cards.length; i++) {
				// covers[i] is the hand card laid on attack card cards[i]; the two arrays run in
				// parallel.
				player.hand.removeElement(move.covers[i]);
				state.cover(state.indexOf(move.cards[i]), move.covers[i]);
			}
			// The defender keeps acting while any attack card is still uncovered.
			ring.current = state.pendingCards().size() > 0 ? player : ring.next;
			phase = 2;
		}
	}

	/**
	 * Ends the round (all attackers passed): the table goes to the defender when the defender
	 * takes (phase 4), to the discard pile otherwise (phase 3). Nobody acts until the draw.
	 */
	public final void endRound() {
		// Read before clearTable, so the cards can still be handed on.
		final Vector cards = state.tableCards();
		final Player2 defender = ring.selected;
		state.clearTable();
		state.turnNumber++;
		// Nobody acts until isRoundOver starts the next round.
		ring.current = null;
		if (ring.flagged) {
			for (int i = 0; i < cards.size(); i++) {
				defender.addCard((Card) cards.elementAt(i));
			}
			// After a take, the player after the defender leads. After bito, the defender leads.
			ring.next = ring.nextMember(defender);
			phase = 4;
			owner.giveCards(defender, cards);
		} else {
			ring.next = defender;
			phase = 3;
			owner.moveToDiscard(cards);
		}
	}

	/**
	 * Once the drawn cards lie in the hands (phase 5), players without cards leave the hand and
	 * the next round starts; returns whether that happened.
	 */
	public final boolean isRoundOver() {
		if (phase != 5) {
			return false;
		}
		for (int i = 0; i < ring.members.length; i++) {
			// Anyone with no cards after the draw is out (role 3) for the rest of the hand.
			if (ring.members[i].cardCount() == 0) {
				ring.members[i].role = 3;
			}
		}
		Player2 leader = ring.next;
		// A leader who is out passes the lead to the next player still in.
		if (leader != null && leader.role == 3) {
			leader = ring.findOwner(leader);
		}
		beginRound(leader);
		phase = 1;
		return true;
	}

	/** Roles of a new round led by leader; with fewer than two players left nobody acts. */
	private void beginRound(final Player2 leader) {
		ring.flagged = false;
		ring.count = 0;
		ring.resetFlags();
		for (int i = 0; i < ring.members.length; i++) {
			final Player2 member = ring.members[i];
			// Players who are out (role 3) stay out.
			if (member.role != 3) {
				member.role = 2;
			}
			member.attacker = false;
			member.defender = false;
		}
		final Player2 defender = leader == null ? null : ring.findOwner(leader);
		// No one is found after the leader, or the leader again: fewer than two players remain.
		if (defender == null || defender == leader) {
			ring.current = null;
			ring.selected = null;
			ring.next = null;
			return;
		}
		leader.role = 0;
		leader.attacker = true;
		defender.role = 1;
		defender.defender = true;
		final Player2 third = ring.findOwner(defender);
		// With two players, the one after the defender is the leader, who already attacks.
		if (third != leader) {
			third.role = 0;
			third.attacker = true;
		}
		ring.current = leader;
		ring.selected = defender;
		// next = leader: after a full defence, the leader acts again.
		ring.next = leader;
	}
}
