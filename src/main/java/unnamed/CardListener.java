/*
 * Callbacks that report a card being played or a play being cancelled.
 */
package unnamed;

public interface CardListener 
{
	public void onCardPlayed(AnimatedPlace card);
	public void onCardCancelled(AnimatedPlace card);
}
