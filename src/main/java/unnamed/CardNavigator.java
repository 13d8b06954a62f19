/*
 * Tracks which card in a row is highlighted and where it is placed, driven by keys or clicks.
 * setCards loads the row and resets scroll and placements. previousCard, nextCard and handleClick
 * move currentIndex, shift scrollOffset to keep it in the visible window, and call selectCard.
 * selectCard raises the card and exposes its target places. commitPlacement then records the card
 * against its single target place.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class CardNavigator 
{
	/**
	 * Index of the highlighted card in cards, or -1 when none is highlighted.
	 */
	private int currentIndex; 
	int scrollOffset; 
	private Vector cards; 
	private AnimatedPlace currentCard; 
	/**
	 * Non-null only after setCards got a non-empty selection; commitPlacement records nothing
	 * while it is null.
	 */
	Vector placedCards; 
	Hashtable placements; 
	private Vector cardPlaces; 
	/**
	 * Target places of the highlighted card; null when none is highlighted.
	 */
	Vector currentPlaces; 
	private boolean pointerEvents = AppShell.hasPointerEvents();
	private DurakTable host;

	
	private Vector selectedCards;
 	public CardNavigator(DurakTable host) {
		this.host = host;
	}

	
	/**
	 * Cards of the old row are marked inactive first. With a selection, the first selected card is
	 * highlighted, or the row's first card if that element is null, and every selected card is
	 * marked active.
	 */
	public final void setCards(Vector selCards , Vector attackCards ) {
		if (cards != null) {
			for (int i = 0; i < cards.size(); i++) {
				((AnimatedPlace) cards.elementAt(i)).isActive = false;
			}
		}
		placedCards = null;
		cards = attackCards;
		selectedCards = selCards;

		scrollOffset = 0;
		placements = new Hashtable();

		if (cards != null && cards.size() > 0) { 
			if (selectedCards == null || selectedCards.size() <= 0) { 
				currentIndex = -1;
				selectCard(null, true);
 			} else {
				placedCards = new Vector();
				AnimatedPlace card;
				if ((card = ((AnimatedPlace) selectedCards.firstElement())) != null) {

					currentIndex = cards.indexOf(card);
					selectCard(card, true);
					if (currentIndex > TableLayout.getMaxVisibleSeats()) {
						// no scroll adjustment is made here
					}

 				} else { 

					currentIndex = 0; 

					selectCard(((AnimatedPlace) cards.firstElement()), true); 

 				}
				for (int i = 0; i < selectedCards.size(); i++) {
					((AnimatedPlace) selectedCards.elementAt(i)).isActive = true;
				}
			}
		} else {
			currentIndex = -1;
			selectCard(null, false);
		}


		updateButtons();
	}
 

	/**
	 * Without pointer input, the right button stays active only while cards remain past the
	 * window. With 8 cards, 5 seats and scrollOffset 3, 3 + 5 is not below 8, so it turns off.
	 */
	private void updateButtons() {
		if (cards == null) {
			((GameScreen) (((Table) host).view)).setLeftButtonActive(false);
			((GameScreen) (((Table) host).view)).setRightButtonActive(false);
		} else if (pointerEvents) {
			((GameScreen) (((Table) host).view)).setLeftButtonActive(true);
			((GameScreen) (((Table) host).view)).setRightButtonActive(true);
 		} else {
			if (scrollOffset > 0)
				((GameScreen) (((Table) host).view)).setLeftButtonActive(true);
			else
				((GameScreen) (((Table) host).view)).setLeftButtonActive(false);

			if (scrollOffset + TableLayout.getMaxVisibleSeats() < cards
					.size())
				((GameScreen) (((Table) host).view))
						.setRightButtonActive(true);
			else
				((GameScreen) (((Table) host).view))
						.setRightButtonActive(false);
		}
	}
 
	/**
	 * Wraps from the first card to the last; returns false only when there are no cards.
	 */
	public final boolean previousCard() {
 

		if (cards == null || cards.size() <= 0) {
			return false;
		}
 
		boolean cardsListChanged = false;
		if (currentIndex > 0) {
			currentIndex--;
			
			if (currentIndex < scrollOffset + 1 && scrollOffset != 0) {
				scrollOffset--;
				cardsListChanged = true;
			}
 		} else {
			
			// The last card lands in the last seat: 7 cards and 5 seats give currentIndex 6 and
			// scrollOffset 2. A row shorter than the seat count gives a negative offset, which is
			// clamped to 0.
			currentIndex = cards.size() - 1;
			scrollOffset = currentIndex - TableLayout.getMaxVisibleSeats() + 1;
			cardsListChanged = true;
			
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
 		}
		PlaceContainer place;
		// Without a current place the button update is skipped as well, even if scrollOffset
		// changed.
		if ((place = host.getCurrentPlace()) == null) {
			cardsListChanged = false;
		}
		if (cardsListChanged) {
			updateButtons();
			place.layoutEntries(true, host);
		}
		
		selectCard(((AnimatedPlace) cards.elementAt(currentIndex)), true);
 

		return true;
	}
 

	public final boolean nextCard() {
 
		if (cards == null || cards.size() <= 0) {
			return false;
		}
 

		boolean cardsListChanged = false;
		if (currentIndex < cards.size() - 1) {
			currentIndex++;
			
			// With 5 seats and scrollOffset 0, moving to index 4 gives 4 > 3, so the window then
			// starts at 1, unless index 4 is the last card.
			if (currentIndex - scrollOffset > TableLayout.getMaxVisibleSeats()
					- 2 && currentIndex < cards.size() - 1) {
				scrollOffset++;
				cardsListChanged = true;
			}
		} else {
			
			scrollOffset = 0;
			currentIndex = 0;
			cardsListChanged = true;
 
 		}
		PlaceContainer place;
		if ((place = host.getCurrentPlace()) == null) {
			cardsListChanged = false;
		}
		if (cardsListChanged) {
			updateButtons();
			place.layoutEntries(true, host);
		}
		
		selectCard(((AnimatedPlace) cards.elementAt(currentIndex)), true);

		return true;
	}

 	/**
 	 * A null card clears both the highlight and the target places; lower moves the previous card
 	 * back down to the card-area top.
 	 */
 	private void selectCard(AnimatedPlace aCard, boolean lower) {
		if (lower && currentCard != null) {
			currentCard.setPosition(currentCard.getX(), TableLayout
					.getCardAreaTop()); 
 		}
		if (aCard != null) { 

			aCard.setPosition(aCard.getX(), TableLayout.getPanelTop()); 

			currentPlaces = aCard.listeners; 
		} else { 

			currentPlaces = null; 

 		}
		currentCard = aCard; 

	}

	
	/**
	 * Succeeds only when the highlighted card has exactly one target place; the card is then
	 * mapped to that place and the host's place selection is reset.
	 */
	public final boolean commitPlacement() {
		if (placedCards == null) {
			return false;
		}
		if (currentPlaces == null) { 

			return false;
		}
		int count;
		if ((count = currentPlaces.size()) == 0 || count > 1) { 

 			return false;
		}
		if (currentCard != null) {
			placedCards.addElement(currentCard);
		}
		placements.put(currentCard, currentPlaces.firstElement());

		host.getCurrentPlace().resetSelection();
 		return true;
	}
 

	
	public final void setCardPlaces(Vector cardPlaces) { 

		System.out.println("---------CardNavigator.setCardPlaces()" + cardPlaces); 
 		this.cardPlaces = cardPlaces;
	}

	
	/**
	 * Returns the first place from setCardPlaces whose attack card equals the given one, or null;
	 * setCardPlaces must have run first.
	 */
	public final CardPlace getCardPlaceByAttackCard(AnimatedPlace attackCard) {
		System.out
				.println("---------CardNavigator.getCardPlaceByAttackCard()cardPlaces= " + cardPlaces); 

 		for (int i = 0; i < cardPlaces.size(); i++) {
			CardPlace place = (CardPlace) cardPlaces.elementAt(i);
			System.out.println("---------CardNavigator.getCardPlaceByAttackCard()cardPlace[" + i + "]= " + place); 

			System.out.println("---------CardNavigator.getCardPlaceByAttackCard()place.getAttackCard()= " + place.attackCard); 

			System.out.println("---------CardNavigator.getCardPlaceByAttackCard()attackCard= " + attackCard); 

			if (place.attackCard.equals(attackCard)) { 

				System.out.println("---------CardNavigator.getCardPlaceByAttackCard()return " + place); 

				return place; 
			}
		}
		return null; 

 	}

	
	/**
	 * Cards are tested from the highest index down, so where rectangles overlap the later card
	 * wins; hidden cards are skipped and edges count as hits. Clicking the highlighted card or one
	 * of its places commits it, and clicking another card highlights that card.
	 */
	public final boolean handleClick(int x, int y) {
		if (cards == null) { 

			return false;


		}
 		for (int i = cards.size() - 1; i >= 0; i--) {
 			AnimatedPlace curCard;
			if (x >= ((AnimatedPlace) (curCard = ((AnimatedPlace) cards
					.elementAt(i)))).x
					&& y >= curCard.y
					&& x <= curCard.x + AnimatedPlace.width
 					&& y <= curCard.y + AnimatedPlace.height
 					&& curCard.isVisible) { 

				FrameManager.vibrate2(); 
 
				if (curCard == currentCard) {
					if (commitPlacement()) {
						((GameScreen) (((Table) host).view)).sendPendingActions();
 					}
				} else {
					PlaceContainer place;
					// Only the index changes here; scrollOffset and the buttons are left as they
					// were.
					currentIndex = i;
					if ((place = host.getCurrentPlace()) != null) {
						place.layoutEntries(true, host);
					}
					selectCard(((AnimatedPlace) cards.elementAt(currentIndex)), true);
				}
				return true;
			}

		}

		if (currentPlaces == null) { 

			return false;
		}
		for (int i = 0; i < currentPlaces.size(); i++) {
			CardPlace curPlace;
			if (x >= ((CardPlace) (curPlace = ((CardPlace)
			 currentPlaces 
					.elementAt(i)))).x
					&& y >= curPlace.y
					&& x <= curPlace.x + CardPlace.width
 					&& y <= curPlace.y + CardPlace.height) {
				FrameManager.vibrate2(); 
 				if (commitPlacement()) {
					((GameScreen) (((Table) host).view)).sendPendingActions();
 				}
				return true;
			}
		}
 		return false;
	}
 

	/**
	 * setCards(null, null) drops the highlight and disables both buttons before the relayout.
	 */
	public final void reset() {
		setCards(null,null);
 		PlaceContainer place;
		if ((place = host.getCurrentPlace()) != null) {
			place.layoutEntries(true, host);
		}
	}
}
