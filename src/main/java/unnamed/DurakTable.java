/*
 * Drives one Durak table on the client, turning server-encoded moves and saved snapshots into
 * changes on a GameEngine and on animated card sprites. onRawData decodes a tag stream into a
 * Message2 and dispatches it. Played cards go through handleCommonMove, pass and take go to
 * GameEngine.applyMove, a deal goes through setActivePlayer, and drawn cards go through
 * handleDefenseMove and dealToPlayers. loadState and applyTableState rebuild the engine, hands and
 * table sprites from an ApplicationInfo snapshot. update runs every tick: it polls one queued
 * event, counts down place timers, and advances animations chosen by gameEngine.phase, calling
 * resetRound or refreshInGameMenu once sprites settle. cardViews (sprites on the table),
 * discardViews (sprites heading to the discard pile) and currentIndex with seatOffsets (which
 * screen slot each place uses) are shared across these paths; initSeats must fill seatOffsets
 * before any rotateSeats call.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class DurakTable extends Table implements CardListener, GameEvents {

	/**
	 * Boxed 1 passed as the first constructor argument by createCardProto.
	 */
	private static final Integer one = new Integer(1);

	/** Sound values passed to the option buttons. */
	private static final int[] hintSounds = new int[] {
		50
	};

	/** Time values passed to the option buttons. */
	private static final int[] hintTimes = new int[] {
		121
	};

	/** Random source for the game engine. */
	private RandomSource randomSource;

	/** Game engine instance. */
	private GameEngine gameEngine;

	/** Index of current place within <code>places</code> vector. */
	private int currentIndex;

	/** Table rotation delta. */
	private int rotation;

	/** Seat slot for each rotated position. */
	private int[] seatOffsets;

	/** Sprites of cards lying on the table. */
	private Hashtable cardViews;

	/** Cache of discarded cards. */
	private Hashtable discardViews;

	/**
	 * Deck count shown in the GUI. It is taken from GameState.deckCount after a deal, reset or
	 * load, set to 36 for a local game, and lowered by one in onCardPlayed during phases 0 and 5.
	 */
	private int cardsLeft;

	/**
	 * Trump shown in the GUI. It stays null until a reset or a loaded snapshot supplies one, and
	 * is cleared again when a game ends or a local game starts.
	 */
	private Card trumpCard;

	/**
	 * Constructor.
	 * @param server table details.
	 * @param logger logger.
	 * @param gameData initial game state or <code>null</code>.
	 */
	public DurakTable(final ServiceRef server, final Logger logger,
			final ApplicationInfo gameData)
		throws ParseFailure 
	{
		// The base constructor must run first because it provides places, which initSeats reads.
		super(server, logger);

		// Local player is not seated yet
		placeNumber = -1;

		// -1 makes getCurrentPlace return null, so refreshInGameMenu and the other local-player
		// paths do nothing until onPlaceUpdated seats the player.
		currentIndex = -1;
		selectedPlaceIdx = -1;

		randomSource = new RandomSource();

		cardViews = new Hashtable();
		discardViews = new Hashtable();
		trumpCard = null;

		cardsLeft = 0;

		// Assigns a screen slot to every place before loadState lays out any entries, because
		// layout depends on each place's slot.
		initSeats();

		// Without initial data gameEngine stays null, so update returns right after the timers and
		// canPlay is false until onTableEvent or onGameState builds an engine.
		if (gameData != null) {
			loadState(gameData);
		}
	}

	/**
	 * Adds the played amounts to the places of the listed players and shows
	 * the quorum window.
	 * @param playerList players.
	 */
	public void onPlayersChanged(final ServicesResponse[] playerList) {
		// Each listed player whose ids array is non-empty adds ids[0] to the Integer tag of the
		// place with the same name, starting from 0 when the tag is null. For example, tag 5 and
		// ids {3} give tag 8. Every such name must match a place's playerName.
		for (int i = 0; i < playerList.length; i++) {
			int[] ids = playerList[i].ids;
			if ((ids != null) && (ids.length > 0)) {
				PlaceContainer place = (PlaceContainer)
					findPlaceByName(playerList[i].name);
				int id = ids[0];
				place.tag = new Integer(
					((place.tag != null)? ((Integer) place.tag).intValue() : 0)
						+ id);
			}
		}
		((GameScreen) super.view).showQuorumWindow(playerList, null);
	}

	/**
	 * Parses and applies a move received from the server.
	 * @param data encoded move.
	 * @param whichPlayer place number of the moving player.
	 */
	public void onRawData(final byte[] data, final int whichPlayer) {
		// Every failure in the body, including the checked ParseFailure and the Exception for an
		// unknown move type, is thrown on unchanged through rethrowUnchecked.
		try {
			Message2 move = new Message2();
			ProtoReader reader = ProtoReader.create(data);
			// readTag returns 0 at the end of the data. The field number is the tag shifted right
			// by three bits; for example, tag 26 is field 3, one encoded card.
			int tag = reader.readTag();
			boolean hasType = false;
			// Repeated fields have unknown counts, so they collect in Vectors during the loop and
			// are copied into arrays afterwards.
			Vector cards = new Vector();
			Vector targetCards = new Vector();
			Vector coverCards = new Vector();
			Vector indexes = new Vector();
			Vector defenseIndexes = new Vector();
			for (; tag != 0; tag = reader.readTag()) {
				int field = tag >>> 3;
				if (field == 1) {
					move.type = reader.readEnum();
					hasType = true;
				} else if (field == 2) {
					move.moveId = new Integer(reader.readInt());
				} else if (field == 3) {
					CardProto card = new CardProto();
					card.parseFrom(reader.readBytes());
					cards.addElement(card);
				} else if (field == 4) {
					move.dealerPlace = new Integer(reader.readInt());
				} else if (field == 5) {
					move.nextPlace = new Integer(reader.readInt());
				} else if (field == 6) {
					move.trump = new CardProto();
					move.trump.parseFrom(reader.readBytes());
				} else if (field == 7) {
					move.dealer = new Integer(reader.readInt());
				} else if (field == 8) {
					move.moveType = new Integer(reader.readInt());
				} else if (field == 9) {
					CardProto card = new CardProto();
					card.parseFrom(reader.readBytes());
					targetCards.addElement(card);
				} else if (field == 10) {
					CardProto card = new CardProto();
					card.parseFrom(reader.readBytes());
					coverCards.addElement(card);
				} else if (field == 11) {
					indexes.addElement(new Integer(reader.readInt()));
				} else if (field == 12) {
					defenseIndexes.addElement(new Integer(reader.readInt()));
				} else if (field == 13) {
					move.finished = new Boolean(reader.readBool());
				} else if (field == 14) {
					move.timestamp = new Long(reader.readLong());
				} else if (field == 15) {
					move.round = new Integer(reader.readInt());
				} else if (field == 16) {
					move.resetTable = new Boolean(reader.readBool());
				} else {
					// Unknown field numbers are skipped, so extra fields in a message do not stop
					// decoding.
					reader.skipField(tag);
				}
			}
			// Only the type field is required. Any boxed field that never arrived stays null, and
			// the branches below that unbox it will throw.
			if (!hasType) {
				throw ParseFailure.create();
			}
			// The array fields are always non-null, possibly empty, so later code can read .length
			// without null checks.
			move.defenseIndexes = new int[defenseIndexes.size()];
			for (int i = 0; i < defenseIndexes.size(); i++) {
				move.defenseIndexes[i] = ((Integer) defenseIndexes.elementAt(i)).intValue();
			}
			move.indexes = new int[indexes.size()];
			for (int i = 0; i < indexes.size(); i++) {
				move.indexes[i] = ((Integer) indexes.elementAt(i)).intValue();
			}
			move.targetCards = new CardProto[targetCards.size()];
			for (int i = 0; i < targetCards.size(); i++) {
				move.targetCards[i] = (CardProto) targetCards.elementAt(i);
			}
			move.coverCards = new CardProto[coverCards.size()];
			for (int i = 0; i < coverCards.size(); i++) {
				move.coverCards[i] = (CardProto) coverCards.elementAt(i);
			}
			move.cards = new CardProto[cards.size()];
			for (int i = 0; i < cards.size(); i++) {
				move.cards[i] = (CardProto) cards.elementAt(i);
			}
			logger.log("*************************************************\n* Handle game event. Event Type = "
					+ move.type + "\n*************************************************");
			// Type 1 carries a pass, take or card-play chosen by moveType. Type 2 rebuilds the
			// deck and hands for a new deal. Type 3 hands out drawn cards. Any other type is
			// logged and ignored.
			switch (move.type) {
				case 1: {
					// moveType must be present for type 1 messages, otherwise unboxing throws.
					int moveType = move.moveType.intValue();
					switch (moveType) {
						// moveType 0 plays cards. A move from another place is always applied. A
						// move from the local place is applied only when resetTable is set and
						// true.
						case 0:
							if (!isCurrentPlace((PlaceContainer) findPlace(whichPlayer))) {
								// Running animations are completed first so sprites sit at their
								// final positions, and a phase-0 reset has happened, before the
								// new cards are moved.
								finishAnimations();
								handleCommonMove(move, whichPlayer);
								break;
							}
							if (move.resetTable != null && move.resetTable.booleanValue()) {
								finishAnimations();
								handleCommonMove(move, whichPlayer);
							}
							break;
						case 1:
						case 2: {
							finishAnimations();
							// When the local place's own pass or take arrives with resetTable, its
							// navigation targets and buttons are cleared before the engine applies
							// the move.
							if (isCurrentPlace((PlaceContainer) findPlace(whichPlayer))
									&& move.resetTable != null && move.resetTable.booleanValue()) {
								((GameScreen) super.view).placeController.reset();
								showOptions(null, null, null);
							}
							TablePlace place = (PlaceContainer) findPlace(whichPlayer);
							ServiceRing ring = gameEngine.ring;
							MoveResult result;
							switch (moveType) {
								case 1: {
									result = MoveResult.PASS;
									Vector pendingCards;
									// The pass status line is shown only when the ring is not
									// flagged and no cards are pending. The move itself is applied
									// in every case.
									if (!ring.flagged
											&& ((pendingCards = gameEngine.state.pendingCards()) == null
												|| pendingCards.size() == 0)) {
										view.setStatusText(place.playerName + ": "
											+ Localizer.lookup("_bitosmall"));
									}
									gameEngine.applyMove((Player2) place.player, result);
									view.refreshView();
									break;
								}
								case 2: {
									result = MoveResult.TAKE;
									view.setStatusText(place.playerName + ": "
										+ Localizer.lookup("_takesmall"));
									gameEngine.applyMove((Player2) place.player, result);
									view.refreshView();
									break;
								}
								default:
									break;
							}
							refreshInGameMenu();
							break;
						}
						default:
							// Any moveType other than 0, 1 or 2 ends up in the catch below and is
							// rethrown.
							throw new Exception("Invalid move type: " + move.moveType);
					}
					// After any type-1 move, a nextPlace value overrides whoever the engine made
					// current. The method then refreshes and returns.
					Integer nextPlace = move.nextPlace;
					System.out.println("---------MidletTable.handleMove()intObject= " + nextPlace);
					if (nextPlace != null) {
						Player2 nextPlayer = gameEngine.ring.findById(nextPlace.intValue());
						System.out.println("---------MidletTable.handleMove()currentMovePlayer= "
								+ nextPlayer);
						gameEngine.ring.current = nextPlayer;
						view.refreshView();
						return;
					}
					break;
				}
				case 2: {
					GameState state = gameEngine.state;
					state.setCardAt(36, null);
					CardProto trump = move.trump;
					if (trump != null) {
						state.setTrump(Card.create(trump.rank, trump.suit));
					}
					state.dealer = move.dealer;
					// The deck count is read before the six-card draws below, so the label starts
					// high and drops as onCardPlayed reports each dealt sprite landing in phase 0.
					cardsLeft = state.deckCount();
					ServiceRing ring = gameEngine.ring;
					Player2[] members = ring.members;
					for (int i = 0; i < members.length; i++) {
						// Every ring member draws six cards from the local deck state, keeping
						// hand sizes right for the other places.
						state.takeCards(members[i], 6);
					}
					PlaceContainer currentTable = getCurrentPlace();
					if (currentTable != null) {
						Player2 currentPlayer = (Player2) currentTable.player;
						CardProto[] cardsProto = move.cards;
						System.out.println("---------MidletTable.handleMove()cards= " + cardsProto);
						// The local hand drawn above is replaced by the cards listed in the
						// message, so the local player holds the server's cards.
						if (currentPlayer != null && cardsProto != null) {
							currentPlayer.hand.removeAllElements();
							for (int i = 0; i < cardsProto.length; i++) {
								currentPlayer.addCard(Card.create(cardsProto[i].rank,
									cardsProto[i].suit));
							}
						}
					}
					// Type-2 messages must carry nextPlace and dealerPlace, and both must name
					// existing places, or this throws.
					ring.current = (Player2) ((PlaceContainer) findPlace(move.nextPlace.intValue())).player;
					Player2 cardsDealer = (Player2) ((PlaceContainer) findPlace(move.dealerPlace.intValue())).player;
					// Phase 0 makes update animate place entries and call resetRound once nothing
					// is moving. finishAnimations can end that phase early.
					gameEngine.phase = 0;
					setActivePlayer(cardsDealer);
					break;
				}
				// The drawn-card handout sets phase 5 through dealToPlayers.
				case 3:
					finishAnimations();
					handleDefenseMove(move);
					return;
				default:
					break;
			}
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Clears the table after a finished game and shows the result.
	 * @param results results of all players.
	 */
	public void onSeatsChanged(final ServicesResponse[] results) {
		// Buttons are cleared only when the local player is seated with a player object.
		PlaceContainer currentTable = getCurrentPlace();
		if (currentTable != null && currentTable.player != null) {
			showOptions(null, null, null);
		}
		// Every place is emptied. Places that held a player get status 1, and both timers are
		// zeroed.
		for (int i = 0; i < places.size(); i++) {
			TablePlace place = (TablePlace) places.elementAt(i);
			if (place.player != null) {
				place.setStatus(1);
			}
			place.player = null;
			place.setTimerTwo(0L);
			place.setTimerOne(0L);
		}
		((GameScreen) super.view).placeController.reset();
		String message = "_draw";
		String myName = null;
		PlaceContainer myTable = getCurrentPlace();
		if (myTable != null) {
			myName = myTable.playerName;
		}
		String winAmount = null;
		String rake = null;
		// A result whose description is "loose" sets both the message and the status text to that
		// name plus " _loose". The local player's own entry supplies the win label only when its
		// money value is above zero, and supplies the rake label whenever present.
		for (int i = 0; i < results.length; i++) {
			if (results[i].description.equals("loose")) {
				message = results[i].name + " _loose";
				view.setStatusText(Localizer.lookup(message));
			} else if (results[i].name.equals(myName)) {
				ServerEntry[] entries = results[i].items;
				for (int j = 0; j < entries.length; j++) {
					if (entries[j].name.equals("money")) {
						if (entries[j].details.longVal.longValue() > 0L) {
							winAmount = entries[j].label;
						}
					} else if (entries[j].name.equals("rake")) {
						rake = entries[j].label;
					}
				}
			}
		}
		// The finish dialog appears only for tables without a match count. For example, win label
		// 150 and rake 5 give the message plus "\n_yourwin: 150 (_rake: 5) " and the currency
		// name.
		if (!Formatter.hasMatches(super.tableInfo.header)) {
			if (winAmount != null) {
				String text = message + "\n_yourwin: " + winAmount + " ";
				if (rake != null) {
					text = text + "(_rake: " + rake + ") ";
				}
				message = text + currencyName;
			}
			// Turning off queueReady stops update from polling further events while the dialog is
			// open.
			setQueueReady(false);
			WindowManager.createMessageDialog("_gamefinished!", message, new ForwardingListener(this));
		}
		// Dropping the engine makes update return right after the timers and makes canPlay false.
		gameEngine = null;
		trumpCard = null;
	}

	/**
	 * Local player sits down at the given place.
	 * @param place chosen place.
	 */
	public void onPlaceUpdated(final TablePlace place) {
		logger.log("I'am sit down " + place.playerName + " on place #" + place.placeNumber);
		// Place numbers start at 1, as createPlace(i + 1) shows, so the local place's index in
		// places is placeNumber - 1.
		placeNumber = place.placeNumber;
		getActiveCard();
		currentIndex = placeNumber - 1;
		userStatus = 3;
		// This rotation puts the local place in slot 0. With 4 places and placeNumber 3,
		// currentIndex is 2 and rotation is 2, so place index 2 gets seatOffsets[(2 + 2) - 4] = 0.
		// For placeNumber 1 the offset equals the size, and rotateSeats turns it back to 0.
		rotateSeats(places.size() - currentIndex);
		refreshInGameMenu();
		// The local player's own cards are shown face up.
		getCurrentPlace().markAllOpened();
		selectedPlaceIdx = -1;
		view.refreshView();
	}

	public boolean isObserving() {
		return observer;
	}

	/**
	 * A hand is being played with the local player in it.
	 */
	public boolean canPlay() {
		// Requires both a live engine and a player on the local place.
		return gameEngine != null && getCurrentPlayer() != null;
	}

	/**
	 * Loads the game state carried by the event.
	 * @param event event with game data.
	 */
	public void onGameState(final GameEvent event) {
		ApplicationInfo gameData = event.gameData;
		try {
			// Load errors are printed and swallowed. By then loadState may already have replaced
			// gameEngine.
			loadState(gameData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts or resumes a game depending on the game mode.
	 * @param event table event.
	 */
	public void onTableEvent(final GameEvent event) {
		try {
			// The local game fills one player per place.
			Player2[] players = new Player2[this.places.size()];
			switch (gameMode) {
				case 1: {
					// Create game engine
					this.gameEngine = new GameEngine(randomSource);
					gameEngine.owner = this;
					gameEngine.logger = logger;
					new GameConstants();
					SettingsStore2.getInt(SettingsStore2.storeName, "1.0.0", "durakType", 0);
					new GameDefaults();
					// Pick a distinct name index for each place
	        		int[] deal = new int[this.places.size()];
	        		// Rejection sampling gives each place a different name index from 0 to 16. The
	        		// loop can finish only while there are at most 17 places.
	        		for (int i = 0; i < deal.length; ++i) {
	            		boolean rx = true;
	            		while (rx) {
		                	deal[i] = randomSource.nextInt(17);
	                		rx = false;
	                		for (int j = 0; j < i; ++j) {
	                    		if (deal[j] == deal[i]) {
		                        	rx = true;
		                    	}
			                }
	    	        	}
	        		}
					// Add players to places
					for (int i = 0; i < this.places.size(); ++i) {
						PlaceContainer place = (PlaceContainer) this.places.elementAt(i);
						// Builds localisation keys such as "_name7".
						place.playerName = Localizer.lookup("_name" + deal[i]);
						// Player numbers match place numbers (1-based), and player indexes match
						// positions in places.
						Player2 player = new Player2(i + 1, i);
						place.setTimerTwo(lastEventTime);
						players[i] = player;
						place.player = player;
					}
					// In a local game the local player always takes the first place, so no seat
					// rotation is needed.
					currentIndex = 0;
					rotateSeats(0);
					Player2 selectedCardDealer = players[currentIndex];
					((PlaceContainer) this.places.firstElement()).playerName =
						SettingsStore2.getLocPlayerName();
					this.places.size();
					ServiceRing ring = this.gameEngine.ring;
					ring.members = players;
					cardsLeft = 36;
					trumpCard = null;
					// The first player is passed to the engine as the starting turn.
					gameEngine.setTurn(selectedCardDealer);
					break;
				}

				case 2: {
					// Close quorum window just in case we had it opened
					((GameScreen) super.view).destroyQuorumWindow();
					((GameScreen) super.view).placeController.reset();
					ApplicationInfo gameData = event.gameData;
					showOptions(null, null, null);
					loadState(gameData);
					for (int i = 0; i < this.places.size(); ++i) {
						PlaceContainer place = (PlaceContainer) this.places.elementAt(i);
						place.resetTimers();
						place.timerOne = 0L;
						place.timerStartMillis = System.currentTimeMillis();
					}
					refreshInGameMenu();
					return;
				}

				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the view of this table.
	 * @param view the current view.
	 */
	public void setView(final GameScreen view) {
		super.view = view;
	}

	/**
	 * Returns Game instance associated with this table.
	 * @return the game instance for this table
	 */
	public GameEngine getGameEngine() {
		return this.gameEngine;
	}

	/**
	 * Creates new empty place.
	 *
	 * @param index index place to create.
	 * @return newly created place.
	 */
	public TablePlace createPlace(final int index) {
		return new PlaceContainer(this, index);
	}

	/**
	 * Table places seat geometry.
	 */
	private void initSeats() {
		// Fills seatOffsets so that the rotated position i uses screen slot seatOffsets[i]. For
		// example, 2 places use slots 0 and 3, and 3 places use 0, 2 and 4. Place counts other
		// than 2 to 6 leave every entry at 0.
		final int numSlots = places.size();

		for (int i = 0; i < numSlots; ++i) {
			places.elementAt(i);
		}
		
		seatOffsets = new int[numSlots];
		switch (numSlots) {
			case 2:
				seatOffsets[0] = 0;
				seatOffsets[1] = 3;
				break;

			case 3:
				seatOffsets[0] = 0;
				seatOffsets[1] = 2;
				seatOffsets[2] = 4;
				break;

			case 4:
				seatOffsets[0] = 0;
				seatOffsets[1] = 2;
				seatOffsets[2] = 3;
				seatOffsets[3] = 4;
				break;
				
			case 5:
				seatOffsets[0] = 0;
				seatOffsets[1] = 1;
				seatOffsets[2] = 2;
				seatOffsets[3] = 3;
				seatOffsets[4] = 4;
				break;
				
			case 6:
				seatOffsets[0] = 0;
				seatOffsets[1] = 1;
				seatOffsets[2] = 2;
				seatOffsets[3] = 3;
				seatOffsets[4] = 4;
				seatOffsets[5] = 5;
				break;

			default:
				break;
		}
		// Applies the table with no rotation. onPlaceUpdated later rotates the local place into
		// slot 0.
		rotateSeats(0);
	}

	/**
	 * Create keyboard navigation and available moves from current state of
	 * ring. Called each time state changes.
	 */
	private void refreshInGameMenu() {
		// Builds the local player's input only when that player is seated, is ring.current, and
		// the engine is in phase 1. Otherwise nothing changes.
		PlaceContainer currentPlace = getCurrentPlace();

		if (currentPlace == null) return;

		Player2 player = (Player2) currentPlace.player;
		
		if (player == null) return;

		ServiceRing ring = gameEngine.ring;
		if (ring.current != player) return;

		if (gameEngine.phase != 1) return;

		// A move that needs no choice by the player
		MoveResult autoMove;
		// Role 0 with an empty hand or no lookup result, or with exactly one option while the
		// engine is not locked, gives a move needing no choice. Role 0 in other states falls
		// through to default, which leaves autoMove null.
		switch (player.role) {
			case 0: {
				if (player.cardCount() == 0) {
					autoMove = MoveResult.PASS;
					break;
				}
				Vector moves = (Vector) gameEngine.lookup(player);
				if (moves == null) {
					autoMove = MoveResult.PASS;
					break;
				}
				if (moves.size() == 1 && !gameEngine.isLocked(player)) {
					Card[] single = new Card[1];
					single[0] = (Card) moves.firstElement();
					autoMove = new MoveResult(single, null);
					break;
				}
			}
			default:
				autoMove = null;
				break;
		}
		// Any non-null autoMove ends the method here, before sounds, targets or buttons.
		if (autoMove != null) return;

		// Sound and vibration are each controlled by a stored boolean that defaults to true.
		if (getCurrentPlayer() != null) {
			// Move sound
			if (SettingsStore2.getBoolean(SettingsStore2.storeName,
						"1.0.0", "1fxmove", true, true)) 
			{
				SoundControl.playWithPriority(3);
			}

			// Move vibration
			if (SettingsStore2.getBoolean(SettingsStore2.storeName,
						"1.0.0", "2fxmove", true, true)) 
			{
				SoundControl.vibrate();
			}
		}

		// Cards for each slot
		Vector places = new Vector();
		Vector continuations = null;

		final CardNavigator controller = ((GameScreen) super.view).placeController;

		// For a player the ring marks as selected, targets go under table cards. Each null entry
		// in attackSlots gives a CardPlace 12 pixels below the sprite of the defenseSlots card at
		// the same index.
		if (ring.isSelected(player)) {
				
			GameState gameState = gameEngine.state;
			Vector attackSlots = gameState.attackSlots;
			Vector defenseSlots = gameState.defenseSlots;
			// placing available places to select
			for (int i = 0; i < attackSlots.size(); i++) {
				if ((Card)attackSlots.elementAt(i) == null) {
					AnimatedPlace attackerView = getCardView((Card) defenseSlots.elementAt(i));						
					CardPlace attackCardPlace = new CardPlace(attackerView.getX(),
							attackerView.getY() + 12);
					attackCardPlace.attackCard = attackerView;
					places.addElement(attackCardPlace);
				}
				
			}
			
			controller.setCardPlaces(places);
			// In this branch lookup returns a Hashtable mapping each usable hand card to a Vector
			// of table cards it can go onto. Each such hand sprite gets the matching CardPlace of
			// every one of those cards as a listener.
			Hashtable hashTable = (Hashtable) gameEngine.lookup(player);
			System.out.println("---------MidletTable.setInGameMenu()hashTable.size=" + hashTable.size() );
			continuations = new Vector();
			Vector hand = player.hand;
			for (int i = 0; i < hand.size(); i++) {
				Card defendCard = (Card) hand.elementAt(i);
				System.out.println("---------MidletTable.setInGameMenu()defendCard= " + defendCard );
				if (hashTable.containsKey(defendCard)){
					continuations.addElement(currentPlace.getEntry(defendCard));
					Vector attackCards = (Vector) hashTable.get(defendCard);					
					System.out.println("---------MidletTable.setInGameMenu()attackCards= " +
							attackCards);
					System.out.println("---------MidletTable.setInGameMenu()attackCards.size= "
							+ attackCards.size());
					for (int j = 0; j < attackCards.size(); j++) {
						CardPlace cardPlace = controller.getCardPlaceByAttackCard(
								getCardView((Card)attackCards.elementAt(j)));
						System.out.println("---------MidletTable.setInGameMenu()cardPlace" + 
								cardPlace);
						currentPlace.getEntry(defendCard).addListener(cardPlace);
					}
				}
			}
			// The navigator receives the usable entries first and then all entries of the hand.
			controller.setCards(continuations, currentPlace.getEntries(player.hand));
		} else {
			System.out.println("---------MidletTable.setInGameMenu(attacker)");			
			// In the other branch there is a single target at the seat position of the next free
			// attack index, and every playable card's sprite listens to it.
			final int index = gameEngine.state.getAttackIndex();			
			System.out.println("---------MidletTable.setInGameMenu()index=" + index);
			CardPlace attackCardPlace = 
				new CardPlace(TableLayout.getSeatX(index), TableLayout.getSeatY(index));
			System.out.println("---------MidletTable.setInGameMenu()cardPlace= " + attackCardPlace );
			places.addElement(attackCardPlace);
			controller.setCardPlaces(places);
			controller.currentPlaces = places;
			
			Vector availableCards = (Vector) gameEngine.lookup(player);

			// When lookup returns null, continuations stays null and setCards receives null as the
			// usable set.
			if (availableCards != null) {
				logger.log("---------MidletTable.setInGameMenu()availableCards=" + availableCards);
				continuations = currentPlace.getEntries(availableCards);
				logger.log("---------MidletTable.setInGameMenu()availableMidletCards="+ continuations);
				for (int i = 0; i < continuations.size(); i++) {
					AnimatedPlace mCard = (AnimatedPlace)continuations.elementAt(i);
					System.out.println("---------MidletTable.setInGameMenu()mCard= " + mCard );
					mCard.addListener(attackCardPlace);
				}
			}
			controller.setCards(continuations, 
					currentPlace.getEntries(player.hand));		
		}

		gameEngine.state.applyPlayer(player);		

		// A locked engine shows one button. Role 0 shows "_enough" when the ring is flagged or
		// cards are pending, and "_bito" otherwise. Role 1 shows "_take".
		if (gameEngine.isLocked(player)) {
			String options[];
			switch (player.role) {
				case 0:
					if (gameEngine.ring.flagged) {
						options = new String[] {
							GameWindow.formatButtonLabel("2.", "_enough")
						};
						showOptions(options, hintSounds, hintTimes);
					}
					else {
						Vector pendingCards = gameEngine.state.pendingCards();
						
						if (pendingCards != null && pendingCards.size() != 0) {
							options = new String[] {
								GameWindow.formatButtonLabel("2.", "_enough")
							};
						} else {
							options = new String[] {
								GameWindow.formatButtonLabel("2.", "_bito")
							};

							showOptions(options, hintSounds, hintTimes);							
						}
					}
					showOptions(options, hintSounds, hintTimes);
					break;
				case 1:
					showOptions(new String[] {
						GameWindow.formatButtonLabel("2.", "_take")
					}, hintSounds, hintTimes);
					break;
				default:
					break;
			}
		}

		super.view.refreshView();
	}

	/**
	 * Returns current card navigator.
	 * @return navigation menu rules.
	 */
	public CardNavigator getCardLayout() {
		// Returns null before a view is attached.
		if (super.view == null) {
			return null;
		}
		return ((GameScreen) super.view).placeController;
	}

	/**
	 * Returns currently viewed table place.
	 * @return current player place.
	 */
	public PlaceContainer getCurrentPlace() {
		// currentIndex is -1 while the local player is unseated or choosing a place, and any index
		// past the list also gives null.
		if (currentIndex < 0 || currentIndex >= places.size()) {
			return null;
		}
		return (PlaceContainer) places.elementAt(currentIndex);
	}

	/**
	 * Replace all buttons in main game window.
	 * @param options button titles or <code>null</code> to clear buttons.
	 * @param sounds sound values for the buttons.
	 * @param times time values for the buttons.
	 */
	private void showOptions(final Object[] options,
			final int[] sounds, final int[] times) 
	{
		// Passing null removes every button. otherwise the options and their time and sound arrays
		// replace the buttons.
		if (options == null) {
			view.clearButtons();
		} else {
			view.setButtons(options, times, sounds, true);
		}
	}

	/**
	 * Invoked every clock tick.
	 * @param interval elapsed time.
	 * @return <code>true</code> if the table is busy.
	 */
	public boolean update(final int interval) 
	{
		boolean busy = false;

		// With an engine, the table is busy only while the place of the player to move is sitting
		// out. Without one, any place sitting out makes it busy.
		if (gameEngine != null) {
			Player2 turn = gameEngine.ring.current;
			if (turn == null) {
				busy = false;
			} else {
				final TablePlace place = findPlace(turn.placeNumber);
				busy = (place != null)? place.isSittingOut(): false;
			}
		} else {
			for (int i = 0; i < places.size(); ++i) {
				TablePlace table = (TablePlace) places.elementAt(i);
				if (table.isSittingOut()) {
					busy = true;
				}
			}
		}
		
		// Process game events
		if (queueReady) {
			GameEvent event = pollEvent();
			if (event != null) {
				logger.log("============> gameUpdate(): processGameEventQueue");
				processEvent(event);
			}
		}

		// update table place messages
		boolean statusChanged = false;
		for (int ii = 0; ii < places.size(); ++ii) {
			TablePlace table = (TablePlace) places.elementAt(ii);
			// the move, party and quorum timers count down here
			if (table.tickTimers()) {
				statusChanged = true;
			}
			// statusCode serves as the remaining display time in milliseconds, counted down by
			// wall-clock time. For example, 3000 with 1200 ms elapsed leaves 1800. When it reaches
			// 0 or less the message is removed.
			if (table.statusMessage != null && table.statusCode > 0) {
				int dt = (int) (System.currentTimeMillis() - table.statusTime);
				table.statusCode -= dt;
				table.statusTime = System.currentTimeMillis();
				if (table.statusCode <= 0) {
					table.statusCode = 0;
					table.statusMessage = null;
					statusChanged = true;
				}
			}
		}
		if (statusChanged) {
			view.refreshView();
		}
		
		// Exit before engine is created
		if (gameEngine == null) {
			// Without an engine only timers and status messages run.
			return busy;
		}

		final long elapsed = interval;
		// Every animating phase reports busy. Phase 1, and any phase not listed, leaves busy as
		// computed above.
		switch (gameEngine.phase) {
			case 0: {
				boolean moving = false;
				final int size = places.size();
				for (int i = 0; i < size; ++i) {
					PlaceContainer place = (PlaceContainer) places.elementAt(i);
					isCurrentPlace(place);
					place.updateAll(elapsed);
					if (!moving && place.hasMovingItems()) {
						moving = true;
					}
				}
				// Phase 0 ends only when no place has moving entries. resetRound then moves the
				// engine on and rebuilds the menu.
				if (!moving) {
					resetRound();
				}
				busy = true;
				break;
			}

			case 2: {
				// Phase 2 only advances the table sprites. The sprite callbacks or
				// finishAnimations end the phase.
				Enumeration sprites = cardViews.elements();
				while (sprites.hasMoreElements()) {
					((AnimatedPlace) sprites.nextElement()).update(elapsed);
				}
				busy = true;
				break;
			}

			case 3: {
				boolean moving = false;
				Enumeration sprites = discardViews.elements();
				while (sprites.hasMoreElements()) {
					AnimatedPlace sprite = (AnimatedPlace) sprites.nextElement();
					sprite.update(elapsed);
					if (!moving && sprite.isMoving()) {
						moving = true;
					}
				}
				// Discard sprites are dropped once all of them have stopped.
				if (!moving) {
					discardViews.clear();
				}
				busy = true;
				break;
			}

			// Phase 4 animates the place entries but never leaves the phase from here.
			case 4: {
				boolean moving = false;
				for (int i = 0; i < places.size(); ++i) {
					PlaceContainer place = (PlaceContainer) places.elementAt(i);
					isCurrentPlace(place);
					place.updateAll(elapsed);
					if (!moving && place.hasMovingItems()) {
						moving = true;
					}
				}
				busy = true;
				break;
			}

			case 5: {
				boolean moving = false;
				final int size = places.size();
				for (int i = 0; i < size; ++i) {
					PlaceContainer place = (PlaceContainer) places.elementAt(i);
					isCurrentPlace(place);
					place.updateAll(elapsed);
					if (!moving && place.hasMovingItems()) {
						moving = true;
					}
				}
				// After drawing, the menu is rebuilt once the cards settle and the engine reports
				// the round over.
				if (!moving && gameEngine.isRoundOver()) {
					refreshInGameMenu();
				}
				busy = true;
				break;
			}

			default:
				break;
		}
		return busy;
	}

	/**
	 * <code>true</code> if the table is the current place.
	 * @param table table to check.
	 * @return <code>true</code> if the table is the current place.
	 */
	public boolean isCurrentPlace(final PlaceContainer table) {
		// Compares by identity with the place at currentIndex, so it is false for every place
		// while the local player is unseated.
		if (table == getCurrentPlace()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns trump card to be displayed in GUI.
	 * @return trump card.
	 */
	public Card getTrumpCard() {
		return trumpCard;
	}

	/**
	 * Returns number of cards left in deck.
	 * @return number of cards left in deck.
	 */
	public int getCardsLeft() {
		return cardsLeft;
	}	

	private void resetRound() {
		// The deck count and trump are read after the engine reset, so the GUI shows the state
		// that reset produced.
		gameEngine.reset();
		cardsLeft = gameEngine.state.deckCount();
		trumpCard = gameEngine.state.getTrump();
		refreshInGameMenu();
	}

	/* ------------------------ CardListener methods ------------------- */

	/**
	 * Event that card animation has been cancelled.
	 * @param cardSprite animated sprite.
	 */
	public void onCardCancelled(AnimatedPlace cardSprite) {
		// A cancelled sprite in phase 2 returns the engine to phase 1 and rebuilds the menu. In
		// phase 3 the sprite is just dropped from the discard set.
		switch (gameEngine.phase) {
			case 2:
				gameEngine.phase = 1;
				refreshInGameMenu();
				return;

			case 3:
				discardViews.remove(cardSprite.node);
				break;

			default:
				break;
		}
	}	
	
	/**
	 * Event that card has been placed.
	 * @param cardSprite animated sprite.
	 */
	public void onCardPlayed(final AnimatedPlace cardSprite) {
		// In phases 0 and 5 each landed sprite lowers the deck count by one and becomes visible.
		// In phase 2 the card is turned face up.
		switch (gameEngine.phase) {
			case 0:
			case 5:
				cardsLeft--;
				cardSprite.isVisible = true;
				return;
			case 2:
				cardSprite.isOpened = true;
				break;
			default:
				break;
		}
	}

	/* ----------------------- Cards & engine support -------------------- */

	/**
	 * Complete any running animations.
	 * @return <code>true</code> if the current phase was handled.
	 */
	public boolean finishAnimations() {
		if (gameEngine != null) {
			switch (gameEngine.phase) {
				// Completing a phase-0 animation also runs resetRound, as update would once
				// nothing moved.
				case 0:
					for (int i = 0; i < places.size(); ++i) {
						PlaceContainer table = (PlaceContainer) places.elementAt(i);
						table.finishAll();
					}
					resetRound();
					return true;
				case 2: {
					Enumeration attackers = cardViews.elements();
					while (attackers.hasMoreElements()) {
						AnimatedPlace sprite = (AnimatedPlace) attackers.nextElement();
						sprite.finishMotion();
					}
					return true;
				}

				// Only moves the discard sprites to their ends. update clears discardViews on its
				// next tick when none is still moving.
				case 3: {
					Enumeration defenders = discardViews.elements();
					while (defenders.hasMoreElements()) {
						AnimatedPlace sprite = (AnimatedPlace) defenders.nextElement();
						sprite.finishMotion();
					}
					return true;
				}

				case 4:
					for (int i = 0; i < places.size(); ++i) {
						PlaceContainer table = (PlaceContainer) places.elementAt(i);
						table.finishAll();
					}
					return true;

				case 5:
					for (int i = 0; i < places.size(); ++i) {
						PlaceContainer table = (PlaceContainer) places.elementAt(i);
						table.finishAll();
					}
					// Phase 5 ends as update() ends it when the drawn cards settle.
					if (gameEngine.isRoundOver()) {
						refreshInGameMenu();
					}
					return true;

				default:
					break;
			}
		}
		// Returns false when there is no engine or the phase has no animation, such as phase 1.
		return false;
	}

	/**
	 * Return sprite associated with card.
	 * @param card card to use as key for cardViews lookup.
	 * @return view or <code>null</code> if not found.
	 */
	public AnimatedPlace getCardView(final Card card) {
		// A null card, such as an empty attack slot, gives null rather than a lookup.
		if (card == null) {
			return null;
		}
		return (AnimatedPlace) cardViews.get(card);
	}

	/**
	 * Moves cards from the table to the discard pile.
	 * @param cards cards to move.
	 */
	public void moveToDiscard(final Vector cards) {
		// Each card is removed from cardViews. Cards with a sprite are also sent to the centre
		// with this table as listener and tracked in discardViews, so update can animate them and
		// onCardCancelled can drop them.
		for (int i = 0; i < cards.size(); ++i) {
			Card card = (Card) cards.elementAt(i);
			AnimatedPlace sprite = (AnimatedPlace) cardViews.get(card);
			if (sprite != null) {
				sprite.listener = this;
				TableLayout.placeSpriteAtCenter(sprite);
				discardViews.put(card, sprite);
			}
			cardViews.remove(card);
		}
	}

	/**
	 * <b>Stage: Initial dealing.</b> Give cards to players.
	 * @param cardsDealer dealing player.
	 */
	public void setActivePlayer(final Player2 cardsDealer) {
		System.out.println("---------MidletTable.handleDealingCards()cardsDealer= " + cardsDealer);
		ServiceRing ring = gameEngine.ring;
		Player2[] players = ring.members;
		// The local hand is sorted before layout so the laid-out entries follow the sorted order.
		sortPlayerHand();
		for (int i = 0; i < players.length; ++i) {
			PlaceContainer currentPlace = (PlaceContainer) findPlace(players[i].placeNumber);
			currentPlace.layoutEntries(isCurrentPlace(currentPlace), this);
			currentPlace.relayout(((Player2) currentPlace.player).hand);
		}
		Player2 player = cardsDealer;				
		// Walks the ring starting after the dealer, giving the member after the dealer position 0,
		// the next one 1, and the dealer last. Each place uses its position for shiftPlaces.
		for (int i = 0; i < players.length; ++i) {
			player = ring.nextMember(player);
			PlaceContainer table = (PlaceContainer) findPlace(player.placeNumber);
			table.shiftPlaces(players.length, i);
		}
	}
	
	/**
	 * Sort the local player's cards.
	 */
	private void sortPlayerHand() {
		// Only the local hand is sorted, with a comparator built from the state's dealer value. An
		// unseated player or an empty hand leaves everything as it is.
		final Player2 hero = (Player2) getCurrentPlayer();
		if (hero == null) {
			return;
		}
		final int dealer = gameEngine.state.dealer;
		if (hero.hand == null || hero.hand.size() <= 0) {
			return;
		}
		Card hand[] = new Card[hero.hand.size()];
		hero.hand.copyInto(hand);
		Util.sort(hand, new CardComparator(dealer));
		// Cards are added back through addCard rather than copied into the Vector directly.
		hero.hand.removeAllElements();
		for (int i = 0; i < hand.length; i++) {
			hero.addCard(hand[i]);
		}
	}

	/**
	 * Moves cards lying on the table into a player's hand.
	 * @param player receiving player.
	 * @param cards cards to take.
	 */
	public void giveCards(final Player2 player, final Vector cards) {
		// Every given card must have a sprite in cardViews, or reading its position throws.
		PlaceContainer place = (PlaceContainer) findPlace(player.placeNumber);
		final int size = cards.size();
		int[] startX = new int[size];
		int[] startY = new int[size];
		// Table positions are saved before layout moves the sprites into the hand, so each card
		// can then animate from where it lay to its new hand position.
		for (int i = 0; i < size; i++) {
			Card card = (Card) cards.elementAt(i);
			AnimatedPlace sprite = (AnimatedPlace) cardViews.get(card);
			place.bindEntry(card, sprite);
			startX[i] = sprite.getX();
			startY[i] = sprite.getY();
			cardViews.remove(card);
		}
		sortPlayerHand();
		place.layoutEntries(isCurrentPlace(place), this);
		for (int i = 0; i < size; i++) {
			AnimatedPlace sprite = place.getEntry((Card) cards.elementAt(i));
			sprite.animateTo(startX[i], startY[i], sprite.getX(), sprite.getY());
		}
	}

	// ---------------------- Deck support method -------------------------

	/**
	 * Lays out the cards dealt to players.
	 * @param players receiving players.
	 * @param cards vector of card vectors, one per player.
	 */
	private void dealToPlayers(Vector players, Vector cards) {
		// Phase 5 makes update animate the new hand entries and rebuild the menu once they settle
		// and the round is over.
		gameEngine.phase = 5;
		sortPlayerHand();
		for (int i = 0; i < players.size(); ++i) {
			Player2 player = (Player2) players.elementAt(i);
			// players and cards are parallel: entry i of cards is the Vector of cards drawn by
			// player i.
			Vector p = (Vector) cards.elementAt(i);
			PlaceContainer currentPlace =
				(PlaceContainer) findPlace(player.placeNumber);
			currentPlace.layoutEntries(isCurrentPlace(currentPlace), this);
			currentPlace.relayout(p);
		}
	}	

	/**
	 * Returns the discarded card sprites.
	 * @return enumerator object.
	 */
	public Enumeration getDiscardElements() {
		return discardViews.elements();
	}

	/* ---------------------- Place selection handlers ------------------- */

	/**
	 * Begin selection of a place to sit down at.
	 */
	public void startSelectPlace2() {
		// Clearing currentIndex makes no place current during selection. Slots are reset to the
		// unrotated layout only when the selected index is valid.
		super.startSelectPlace2();
		currentIndex = -1;
		if (selectedPlaceIdx < 0 || selectedPlaceIdx >= places.size()) {
			return;
		}
		rotateSeats(0);
		for (int i = 0; i < places.size(); ++i) {
			places.elementAt(i);
		}
	}

	/**
	 * Get selected place container.
	 * @return selected place or
	 *     <code>null</code> if index is invalid.
	 */
	public PlaceContainer getActiveCard() {
		// selectedPlaceIdx is an index into places, with -1 meaning nothing is selected.
		if (selectedPlaceIdx < 0 || selectedPlaceIdx >= places.size()) {
			return null;
		}
		return (PlaceContainer) places.elementAt(selectedPlaceIdx);
	}

	/**
	 * Moves the place selection in the given direction.
	 *
	 * @param place navigation direction.
	 * @return <code>true</code> if the selection was handled.
	 */
	public boolean isTable(final int place) {
		PlaceContainer container = getActiveCard();
		if (container == null) {
			return false;
		}
		// Count of available places at table
		int placeCount = 0;
		for (int i = 0; i < places.size(); ++i) {
			if (((PlaceContainer) places.elementAt(i)).isEmpty()) {
				++placeCount;
			}
		}
		// Moving the selection makes sense only when at least two places are empty.
		if (placeCount <= 1) {
			return false;
		}
		/*
		 * Establishes how keypad navigation moves between seats.
		 */
		int newPlace = 0;

		// The direction code and the selected place's slot give an action. 9 steps forward to the
		// next empty place, 10 steps backward, 1 jumps to the place in slot 3, and 6 jumps to the
		// place in slot 0. Any other combination leaves 0, and the method returns false.
		switch (place) {
			case 1:
				switch (container.slot) {
					case 0:
						newPlace = 1;
						break;
					case 1:
						newPlace = 9;
						break;
					case 5:
						newPlace = 10;
						break;
					default:
						break;
				}
				break;

			case 2:
				switch (container.slot) {
					case 0:
					case 5:
						newPlace = 9;
						break;
					case 3:
					case 4:
						newPlace = 10;
						break;
					default:
						break;
				}
				break;

			case 5:
				switch (container.slot) {
					case 0:
					case 1:
						newPlace = 10;
						break;
					case 2:
					case 3:
						newPlace = 9;
						break;
					default:
						break;
				}
				break;

			case 6:
				switch (container.slot) {
					case 1:
					case 2:
						newPlace = 10;
						break;
					case 3:
						newPlace = 6;
						break;
					case 4:
					case 5:
						newPlace = 9;
						break;
					default:
						break;
				}
				break;

			default:
				break;
		}
		final int sitOption = newPlace;
		int index = selectedPlaceIdx;
		PlaceContainer oldSelection = null;
		switch (sitOption) {
			case 1:
				// The jump happens only if the target place is empty, but true is returned either
				// way.
				if ((oldSelection = getPlaceByType(3))
						!= null && oldSelection.isEmpty()) 
				{
					selectedPlaceIdx = indexOfPlace(oldSelection);
				}
				return true;
			case 6:
				if ((oldSelection = getPlaceByType(0))
						!= null && oldSelection.isEmpty()) 
				{
					selectedPlaceIdx = indexOfPlace(oldSelection);
				}
				return true;
			// Walks forward with wrap-around until it finds an empty place. For example, with 4
			// places, index 3 wraps to 0. The check above guarantees an empty place exists, so the
			// loop ends.
			case 9:
				do {
					if (index < places.size() - 1) ++index;
					else index = 0;
					oldSelection = (PlaceContainer) places.elementAt(index);
				} while (!oldSelection.isEmpty());
				selectedPlaceIdx = index;
				return true;

			// Same walk backwards. Index 0 wraps to the last place.
			case 10:
				do {
					if (index > 0) --index;
					else index = places.size() - 1;
					oldSelection = (PlaceContainer) places.elementAt(index);
				} while (!oldSelection.isEmpty());
				selectedPlaceIdx = index;
				return true;

			default:
				return false;
		}
	}

	/**
	 * Get first place having requested slot.
	 * @param type slot.
	 * @return table place or <code>null</code> if none found.
	 */
	private PlaceContainer getPlaceByType(final int type) {
		for (int i = 0; i < places.size(); ++i) {
			final PlaceContainer place =
				(PlaceContainer) places.elementAt(i);
			if (place.slot == type) {
				return place;
			}
		}
		return null;
	}

	/**
	 * Determine index of supplied place.
	 * @param seats place to search for.
	 * @return place index or -1 if not found.
	 */
	private int indexOfPlace(final TablePlace seats) {
		for (int i = 0; i < places.size(); ++i) {
			// Matches through equals, returning the first index found.
			if (((PlaceContainer) places.elementAt(i)).equals(seats)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds the place at the given point.
	 * @param x left coordinate.
	 * @param y top coordinate.
	 * @return place index or -1 if there is no place at this point.
	 */
	public int findCardPlace(final int x, final int y) {
		for (int i = 0; i < places.size(); ++i) {
			// Returns the first place whose seat area contains the point, with a vibration on a
			// hit.
			if (TableLayout.isInSeat(x, y,
						((PlaceContainer) places.elementAt(i)).slot)) 
			{
			    FrameManager.vibrate2();
			    return i;
			}
		}
		return -1;
	}

	/**
	 * Returns Layout of the Table
	 *
	 * @return TableDetails
	 */
	public ServiceRef getLayout() {
		return super.tableInfo;
	}	

	/**
	 * Rotate table seats.
	 * @param offset rotation offset.
	 */
	private void rotateSeats(final int offset) {
		rotation = offset;
		// Offsets of the list size or more become 0. For example, onPlaceUpdated passes size - 0
		// for place 1, which means no rotation.
		if (rotation >= places.size()) {
			rotation = 0;
		}
		sortPlayerHand();

		for (int i = 0; i < places.size(); ++i) {
			// Place i takes seatOffsets[(i + rotation) mod length]. A single subtraction is enough
			// because rotation is below the list size.
			int ii = i + rotation;
			if (ii >= seatOffsets.length) {
				ii -= seatOffsets.length;
			}
			int sitOption = seatOffsets[ii];
			PlaceContainer place = (PlaceContainer) places.elementAt(i);
			place.slot = sitOption;
			place.layoutEntries(isCurrentPlace(place), this);
		}	
	}

	/**
	 * Handles a table event.
	 * @param event event to process.
	 */
	public void processEvent(final GameEvent event) {
		// The base class handles the event first, then this table adds its own reactions for a few
		// event types.
		super.processEvent(event);

		switch (event.eventType) {
			// Event -6 resets the local place's timers and marks it ready, but only while the
			// local player is seated.
			case -6: {
				PlaceContainer currentPlace = getCurrentPlace();
				if (currentPlace != null) {
					currentPlace.resetTimers();
					currentPlace.markReady();
					super.view.refreshView();
					return;
				}
				break;
			}
			case 4:
				((GameScreen) super.view).setStatusLabel(describe());
				return;
			case 13:
				view.setStatusText("\n" + Localizer.lookup("_party:") + " "
					+ event.amount.longValue());
				return;
			case 17: {
				// Events 17 and 18 zero lastEventTime. Event 18 also resets the local place's
				// timers when the player is seated.
				lastEventTime = 0L;
				TablePlace myPlace = findPlace(placeNumber);
				if (myPlace != null) {
					return;
				}
				break;
			}
			case 18: {
				lastEventTime = 0L;
				TablePlace myPlace = findPlace(placeNumber);
				if (myPlace != null) {
					myPlace.resetTimers();
				}
				break;
			}
			default:
				break;
		}
	}	

	/**
	 * Removes all option buttons.
	 */
	public void clearOptions() {
		showOptions(null, null, null);
	}

	/**
	 * Initializes game state from the received game data.
	 * @param gameData game data.
	 */
	private void loadState(final ApplicationInfo gameData)
			throws ParseFailure {

		// Every load builds a fresh engine, so nothing from a previous game's engine carries over.
		gameEngine = new GameEngine(randomSource);
		
		// Reverse references from engine to table
		gameEngine.owner = this;
		gameEngine.logger = logger;

		Long timeValue;
		
		// Load time of party
		timeValue = Formatter.getLongField(super.tableInfo.header, "partytime");
		if (timeValue != null) {
			lastEventTime = timeValue.longValue();
		} else {
			lastEventTime = 0L;
		}
		
		// Load time of move
		timeValue = Formatter.getLongField(super.tableInfo.header, "movetime");
		if (timeValue != null) {
			lastUpdateTime = timeValue.longValue();
		} else {
			lastUpdateTime = 0L;
		}
		
		// Each entry is decoded on its own into a fresh holder object, so no field carries over
		// from the previous entry.
		if (gameData.entries != null) {
			VersionEntry[] players = gameData.entries;

			numPlayers = players.length;

			Player2[] members = new Player2[numPlayers];
			for (int i = 0; i < players.length; ++i) {
				PlayerMoveProto data = new PlayerMoveProto();
				ProtoReader reader = ProtoReader.create(players[i].data);
				int tag = reader.readTag();
				Vector cardList = new Vector();
				for (; tag != 0; tag = reader.readTag()) {
					int field = tag >>> 3;
					// Field 1 is read and dropped. Fields 2 to 6 are role, a held card, place
					// number, attacker flag and defender flag.
					if (field == 1) {
						reader.readInt();
					} else if (field == 2) {
						data.role = new Integer(reader.readInt());
					} else if (field == 3) {
						CardProto card = new CardProto();
						card.parseFrom(reader.readBytes());
						cardList.addElement(card);
					} else if (field == 4) {
						data.placeNumber = new Integer(reader.readInt());
					} else if (field == 5) {
						data.attacker = new Boolean(reader.readBool());
					} else if (field == 6) {
						data.defender = new Boolean(reader.readBool());
					} else {
						reader.skipField(tag);
					}
				}
				data.cards = new CardProto[cardList.size()];
				for (int j = 0; j < cardList.size(); j++) {
					data.cards[j] = (CardProto) cardList.elementAt(j);
				}

				// Role, place number, attacker and defender must be present for each player,
				// or unboxing null throws.
				Player2 player = new Player2(data.placeNumber.intValue(), i);
				player.role = data.role.intValue();
				player.index = i;
				player.attacker = data.attacker.booleanValue();
				player.defender = data.defender.booleanValue();

				// Load cards player is currently holding
				CardProto[] ca = data.cards;
				Vector hand = player.hand;
				for (int j = 0; j < ca.length; ++j) {
					hand.addElement(Card.create(ca[j].rank, ca[j].suit));
				}
				
				PlaceContainer slot = (PlaceContainer) findPlace(data.placeNumber.intValue());
				
				// A player whose place number matches no place is still added to the ring, just
				// without a place.
				if (slot != null) {
					slot.player = player;
					if (players[i].start != null) {
						slot.setTimerOne(players[i].start.longValue());
					}
					if (players[i].end != null) {
						slot.setTimerTwo(players[i].end.longValue());
					}
				}								
				members[i] = player;
			}					
			
			// Sort player records by place number
			for (int i = 0; i < members.length - 1; ++i) {
				int minPlace = members[i].placeNumber;
				int minIndex = i;
				for (int j = i + 1; j < members.length; ++j) {
					if (members[j].placeNumber < minPlace) {
						minPlace = members[j].placeNumber;
						minIndex = j;
					}
				}
				Player2 tempPlayer = members[i];
				members[i] = members[minIndex];
				members[minIndex] = tempPlayer;
			}
			for (int i = 0; i < members.length; i++) {
				System.out.println("---------MidletTable.initGameState()players["
						+ i + "]plNum= " + members[i].placeNumber);
				System.out.println("---------MidletTable.initGameState()players["
						+ i + "]plInd0= " + members[i].index);
				members[i].index = i;
				System.out.println("---------MidletTable.initGameState()players["
						+ i + "]plInd1= " + members[i].index);
			}
			gameEngine.ring.members = members;
		}
		
		// Load common table state
		final TableStateProto data = new TableStateProto();
		// Table state is applied after the members are set, because applyTableState looks up
		// ring.members by index.
		if (gameData.payload != null) {
			data.parseFrom(gameData.payload);
			applyTableState(data);
		}
		if (gameData.signature != null) {
			loadSeatInfo(gameData.signature);
		}
	}

	/**
	 * Load table state as it was saved previously.
	 * @param state state of Table.
	 */
	private void applyTableState(final TableStateProto state) {
		gameEngine.phase = state.phase;

		GameState state2 = gameEngine.state;
		Vector defense = state2.defenseSlots;
		defense.removeAllElements();
		CardProto[] ca = state.defenseCards;
		// Cards in defenseSlots are drawn in row 0 and cards in attackSlots in row 1, the same
		// rows handleCommonMove uses. finishMotion puts each restored sprite straight at its final
		// position.
		for (int i = 0; i < ca.length; ++i) {
			Card cardNode = Card.create(ca[i].rank, ca[i].suit);
			defense.addElement(cardNode);
			AnimatedPlace s = new AnimatedPlace(cardNode, this);
			TableLayout.placeSprite(s, 0, i);
			s.finishMotion();
			cardViews.put(cardNode, s);
		}
		
		Vector attack = state2.attackSlots;
		attack.removeAllElements();
		
		CardProto[] c = state.attackCards;
		for (int i = 0; i < c.length; ++i) {
			Card a;
			// Rank -1 marks an uncovered slot. A null is stored there so each attackSlots index
			// still lines up with the defenseSlots card at the same index.
			if (c[i].rank.intValue() == -1) {
				a = null;
			} else {
				a = Card.create(c[i].rank, c[i].suit);
				AnimatedPlace s = new AnimatedPlace(a, this);
				TableLayout.placeSprite(s, 1, i);
				s.finishMotion();
				cardViews.put(a, s);
			}
			attack.addElement(a);
		}

		CardProto trumpProto = state.trumpCard;
		// The trump is put back into the deck at its saved index, and the deck count shown comes
		// from the deck after that.
		if (trumpProto != null) {
			Card card = Card.create(trumpProto.rank, trumpProto.suit);
			state2.setCardAt(state.trumpIndex.intValue(), card);
			state2.setTrump(card);
			trumpCard = state2.getTrump();
			cardsLeft = state2.deckCount();
		}

		state2.turnNumber = state.turnNumber;
		state2.roundOpen = state.roundOpen;
		state2.dealer = state.dealer;
		state.completed.booleanValue();

		// Load game engine and players
		ServiceRing ring = gameEngine.ring;
		Player2[] players = ring.members;
		ring.updateLimit();

		// Optional references to ring members
		Integer fieldValue = state.selectedIndex;
		if (fieldValue != null) {
			ring.selected = players[fieldValue.intValue()];
		}
		
		fieldValue = state.previousIndex;
		if (fieldValue != null) {
			fieldValue.intValue();
		}
		
		// Next position
		fieldValue = state.nextIndex;
		if (fieldValue != null) {
			ring.next = players[fieldValue.intValue()];
		}
		
		// Current player's position on the table
		fieldValue = state.currentIndex;
		if (fieldValue != null) {
			ring.current = players[fieldValue.intValue()];
		}
		
		ring.flagged = state.flagged;
		ring.count = state.count;

		sortPlayerHand();

		// Now layout all player controllers
		for (int i = 0; i < places.size(); ++i) {
			PlaceContainer controller = (PlaceContainer) places.elementAt(i);
			controller.layoutEntries(isCurrentPlace(controller), this);

			Enumeration tableCards = controller.entries.elements();
			while (tableCards.hasMoreElements()) {
				AnimatedPlace tableCard = (AnimatedPlace) tableCards.nextElement();
				if (tableCard != null) {
					tableCard.isVisible = true;
				}
			}
		}
		
		if (state.extraState != null) {
			gameEngine.extraState = state.extraState;
		}
	}

	/**
	 * Load the tag value of each listed place.
	 * @param seats encoded seat information.
	 */
	private void loadSeatInfo(final byte[] seats)
			throws ParseFailure 
	{
		if (seats == null) {
			return;
		}
		final SeatProto data = new SeatProto();
		ProtoReader reader = ProtoReader.create(seats);
		int tag = reader.readTag();
		Vector placeList = new Vector();
		Vector statusList = new Vector();
		for (; tag != 0; tag = reader.readTag()) {
			int field = tag >>> 3;
			// Only the place numbers (field 2) and statuses (field 3) are kept. The other known
			// fields are read and dropped.
			if (field == 1) {
				reader.readInt();
			} else if (field == 2) {
				placeList.addElement(new Integer(reader.readInt()));
			} else if (field == 3) {
				statusList.addElement(new Integer(reader.readInt()));
			} else if (field == 4) {
				reader.readInt();
			} else if (field == 5) {
				reader.readBool();
			} else {
				reader.skipField(tag);
			}
		}
		data.places = new int[placeList.size()];
		for (int i = 0; i < placeList.size(); i++) {
			data.places[i] = ((Integer) placeList.elementAt(i)).intValue();
		}
		data.statuses = new int[statusList.size()];
		for (int i = 0; i < statusList.size(); i++) {
			data.statuses[i] = ((Integer) statusList.elementAt(i)).intValue();
		}

		// The lists pair by position: status i becomes the tag of place i. There must be at least
		// as many statuses as places, and every number must match a place.
		for (int i = 0; i < data.places.length; ++i) {
			PlaceContainer place = (PlaceContainer) findPlace(data.places[i]);
			int status = data.statuses[i];
			place.tag = new Integer(status);
		}
	}

	/**
	 * Moves the played cards of a player to the table.
	 *
	 * @param event move.
	 * @param whichPlayer place number of the moving player.
	 */
	public void handleCommonMove(Message2 event, int whichPlayer) {
		
		// With cover cards, targetCards are the table cards being covered and coverCards are the
		// cards played onto them. Without cover cards, targetCards are the cards played.
		int amount = event.targetCards.length;
		System.out.println("---------MidletTable.handleCommonMove()amount= " + amount);
		
		Card cardsToAnimate[] = null;
		Card cardsToPlace[] = new Card[amount];
		int indexAttack[] = new int[amount];
		MoveResult result;
		boolean defence;
		
		System.out.println("---------MidletTable.handleCommonMove(1)");
		for (int i = 0; i < amount; ++i) {
			cardsToPlace[i] = Card.create(event.targetCards[i].rank, event.targetCards[i].suit);
		}
		
		System.out.println("---------MidletTable.handleCommonMove(2)");
		// If player is covering cards, load the covering cards
		if (event.coverCards.length > 0) {
			System.out.println("---------MidletTable.handleCommonMove(3/1)");
			cardsToAnimate = new Card[amount];
			result = new MoveResult(cardsToPlace, cardsToAnimate);
			for (int i = 0; i < amount; ++i) {
				cardsToAnimate[i] = Card.create(event.coverCards[i].rank, event.coverCards[i].suit);
				indexAttack[i] = gameEngine.state.indexOf(result.cards()[i]);
			}			
			defence = true;
		} else {
			System.out.println("---------MidletTable.handleCommonMove(3/2)");
			result = new MoveResult(cardsToPlace, null);
			defence = false;
			// For an attack the cards go in row 0 at consecutive free indexes. For example, attack
			// index 2 with three cards uses 2, 3 and 4.
			cardsToAnimate = cardsToPlace;
			for (int i = 0; i < amount; ++i) {
				indexAttack[i] = gameEngine.state.getAttackIndex() + i;
			}
		}
		
		System.out.println("---------MidletTable.handleCommonMove(4)");
		PlaceContainer currentPlace = (PlaceContainer) findPlace(whichPlayer);
		Player2 currentPlayer = (Player2) currentPlace.player;
		
		// Other players' hands are replaced by the played cards
		if (currentPlace != getCurrentPlace()) {
			Card ch = null;
			Vector cards = currentPlayer.hand;
			for (int i = 0; i < cardsToAnimate.length; ++i) {
				for (int j = 0; j < cards.size(); ++j) {
					ch = (Card) cards.elementAt(j);
					if (cardsToAnimate[i].matches(ch)) {
						break;
					}
					ch = null;
				}
				if (ch == null) {					
					ch = (Card) cards.firstElement();
					AnimatedPlace sprite = currentPlace.getEntry(ch);
					cards.removeElement(ch);
					currentPlace.removeEntry(ch);

					cards.addElement(cardsToAnimate[i]);
					sprite.node = cardsToAnimate[i];
					currentPlace.bindEntry(sprite.node, sprite);
				}
				else { //already exists, just shuffle
					cards.removeElement(ch);
					cards.addElement(ch);
				}
			}
		}
		for (int i = 0; i < cardsToAnimate.length; ++i) {
			// When no entry is bound to the card object, the sprite is found by rank and suit
			// instead.
			AnimatedPlace node = currentPlace.getEntry(cardsToAnimate[i]);		
			if (node == null) {
				node = currentPlace.findEntryAt(cardsToAnimate[i].rank, cardsToAnimate[i].suit);
			}			
			node.listener = DurakTable.this;
			// The sprite moves from the hand to cardViews and listens to this table, so
			// moveToDiscard and giveCards can find it later.
			currentPlace.removeEntry(node.node);
			TableLayout.placeSprite(node, defence ? 1 : 0, indexAttack[i]);
			cardViews.put(node.node, node);
		}
		System.out.println("---------MidletTable.handleCommonMove(7)");
		// The engine applies the move only after the sprites are on the table, and the hand is
		// laid out again without the played cards.
		gameEngine.applyMove(currentPlayer, result);
		System.out.println("---------MidletTable.handleCommonMove(8)");
		currentPlace.layoutEntries(isCurrentPlace(currentPlace), this);
		System.out.println("---------MidletTable.handleCommonMove(9)");
		view.refreshView();
	}	

	public Player2 getLocalPlayer() {
		return (Player2) getCurrentPlayer();
	}

	/**
	 * <b>Stage: Defence.</b> Deals the drawn cards to the listed players.
	 *
	 * @param moveProto move with player places and card counts.
	 */
	private void handleDefenseMove(final Message2 moveProto) {
		// indexes holds place numbers, and defenseIndexes holds how many cards each non-local
		// place draws.
		int[] whichDefPlayer = moveProto.indexes;
		int[] defPlayerNum = moveProto.defenseIndexes;
		Vector players = new Vector();
		Vector cards = new Vector();
		GameState state = gameEngine.state;
		
		for (int i = 0; i < whichDefPlayer.length; i++) {
			TablePlace place = (PlaceContainer) findPlace(whichDefPlayer[i]);
			players.addElement(place.player);
			Vector hand = new Vector();

			// The local player gets the exact cards listed in the message, while other places draw
			// from the local deck state.
			if (whichDefPlayer[i] == placeNumber) { //current player
				if (moveProto.cards != null) {
					CardProto[] cardsProto = moveProto.cards;
					for (int j = 0; j < cardsProto.length; j++) {
						Card card = Card.create(cardsProto[j].rank,
							cardsProto[j].suit);
						((Player2) place.player).addCard(card);
						hand.addElement(card);
					}
				}
			}
			else {
				Card takenCards[] = state.takeCards((Player2) place.player,
					defPlayerNum[i]);
				for (int j = 0; j < takenCards.length; j++) {
					hand.addElement(takenCards[j]);
				}
			}
			cards.addElement(hand);
		}
		dealToPlayers(players, cards);
	}	

	/**
	 * Sets the player whose turn it is.
	 * @param player current player.
	 */
	public void setTurn(Player2 player) {
		gameEngine.ring.current = player;
	}

	/**
	 * Update list of places at table. If the table got more places, the
	 * list of places is extended.
	 * @param info table details.
	 */	
	public void setTableInfo(ServiceRef info) {
		super.setTableInfo(info);
		int old = this.maxPlayers;
		// maxPlayers always follows the new layout, but places only grows, never shrinks.
		this.maxPlayers = info.places.length;

		// Refresh details window
		GameInfoScreen gameInfo = (GameInfoScreen) WindowManager.getWindow(800);
		// The details window, if open, is rebuilt and its second pane selected.
		if (gameInfo != null) {
			gameInfo.buildForm();
			gameInfo.form.selectPane(1);
		}

		// Extend places list
		if (old < this.maxPlayers) {
			for (int i = places.size(); i < maxPlayers; i++) {
				places.addElement(createPlace(i + 1));
			}
			initSeats();
			// Seats are recomputed for the new count, and the rotation is applied again so the
			// local place stays in slot 0. While unseated, currentIndex -1 gives an offset above
			// the size, which becomes 0.
			rotateSeats(places.size() - currentIndex);
			((GameScreen) super.view).refreshView();
		}

		((GameScreen) super.view).setStatusLabel(describe());
		super.view.refreshView();
	}

	/**
	 * Replaces any open quorum window with one showing the new roster.
	 */
	public void onRosterChanged(ServicesResponse[] playerList) {
		((GameScreen) super.view).destroyQuorumWindow();
		((GameScreen) super.view).showQuorumWindow(null, playerList);
	}

	/**
	 * Looks for place by name of player.
	 *
	 * @param player name of player.
	 * @return place associated with the player.
	 */
	public TablePlace findPlaceByName(final String player) {
		for (int i = 0; i < places.size(); ++i) {
			final TablePlace place = (TablePlace) places.elementAt(i);
			// Exact, case-sensitive match on playerName. Every place must have a non-null name for
			// the search to pass over it.
			if (place.playerName.equals(player)) {
				return place;
			}
		}
		return null;
	}

	/**
	 * Describe current game: currency, party type, table label, optional
	 * number of matches and table number.
	 * @return description to use.
	 */
	public String describe() {
		// Gives, for example, "<currency>: <party type> _table T1(_to 5)/42". The part in brackets
		// appears only when the header has a match count.
		StringBuffer buffer = new StringBuffer();
		buffer.append(currencyName);
		buffer.append(":");
		buffer.append(" ");
		buffer.append(Formatter.getPartyType(super.tableInfo.header));
		buffer.append(" ");
		buffer.append("_table ");
		buffer.append(super.tableInfo.tableName);
		if (Formatter.hasMatches(super.tableInfo.header)) { //number of matches
			buffer.append("(_to ");
			buffer.append(Formatter.getMatches(super.tableInfo.header));
			buffer.append(")");
		}
		buffer.append("/");
		buffer.append(super.tableInfo.tableId);
		return buffer.toString();
	}

	public static CardProto createCardProto(final int first, final int second) {
		// Boxes the arguments in reverse order, second then first, after the shared constant 1.
		return new CardProto(one, new Integer(second), new Integer(first));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
		// The cast to T is erased at run time, so the Throwable is thrown unchanged, and no
		// checked exception needs declaring. The RuntimeException return type lets callers write
		// "throw rethrowUnchecked(...)" so the compiler sees that the branch ends.
		throw (T) thrown;
	}
}
