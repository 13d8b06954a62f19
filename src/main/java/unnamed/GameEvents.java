package unnamed;

/**
 * Marker of a table that plays the card game (DurakTable).
 */
public interface GameEvents {
}
