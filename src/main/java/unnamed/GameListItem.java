/*
 * Marks a games-list row as an open table or as a listed game with its request key.
 */
package unnamed;

final class GameListItem {
	
	boolean table;
	
	Long key;
	
}
