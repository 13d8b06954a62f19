package unnamed;

/**
 * What a table place holds while a hand is played: the card-game player (Player2).
 */
public interface StateKey {
}
