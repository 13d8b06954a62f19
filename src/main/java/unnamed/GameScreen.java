/*
 * Game window for a DurakTable: it registers itself as the game's view, lays out a status label
 * and two hidden scroll buttons, and paints the table through an off-screen image. Key presses and
 * taps first finish any running card animations, then move the CardNavigator selection, take a
 * seat or commit placed cards. Child events from buttons and menus send table requests through
 * InviteDialog. sendPendingActions turns the navigator's placed cards into a Message2 that is
 * applied locally and then sent, and the navigator is reset only after its placements have been
 * read.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameWindow {
  private DurakTable game;

  private LabelItem statusLabel;
  CardNavigator placeController;
  private Button leftButton;
  private Button rightButton;

  private Image backBuffer;


  private ResultsScreen quorumWindow;

  public GameScreen(final DurakTable _game) {
    super();
    game = _game;
    game.setView(this);
    placeController = new CardNavigator(game);

    statusLabel = new LabelItem(game.describe());
    statusLabel.setTheme(ResourceLoader.getFont(5));
    statusLabel.foreground = 0;
    statusLabel.setAlign(Graphics.HCENTER | Graphics.TOP);
    // The label is centred vertically within a 12 px top band; hitTest subtracts the same 12 px
    // from tap coordinates.
    statusLabel.setPosition(0, Utils.halfDifference(12, statusLabel.getTheme().getMaxCharHeight()));

    final int[] tmp1 = {-201,-200,-201};
    final int[] tmp2 = {-201};

    TableGrid layout = new TableGrid(tmp1, tmp2);
    layout.setAlign(Graphics.HCENTER | Graphics.BOTTOM);
    layout.setBounds(0,0, 0, TableLayout.getSeatBadgeHeight());

    TiledImage buttonImage;

    buttonImage = ResourceLoader.getImage(33);
    // Both buttons start hidden and are shown by setLeftButtonActive and setRightButtonActive; ids
    // 124 and 125 are matched in onChildEvent to scroll the hand.
    leftButton = new ItemWrapper(buttonImage, 0);
    leftButton.setVisible(false);
    leftButton.setId(124);
    leftButton.setFocusable(false);
    leftButton.lockPressed();
    leftButton.setEventHandler(this);

    buttonImage = ResourceLoader.getImage(33);
    rightButton = new ItemWrapper(buttonImage, 1);
    rightButton.setVisible(false);
    rightButton.setId(125);
    rightButton.setFocusable(false);
    rightButton.lockPressed();
    rightButton.setEventHandler(this);

    // scroll buttons sit in the outer columns of the grid
    layout.setItem(leftButton, 0, 0);
    layout.setItem(rightButton, 2, 0);

    getGameView().addItem(layout);

    getGameView().addItem(statusLabel);
  }

  public final void paintOverlay(Graphics g) {
    Graphics gr = backBuffer.getGraphics();
    // Requires onEnterGame to have created backBuffer; the table is drawn there first and then
    // copied to the screen at the origin.
    TableLayout.paintTable(gr, game);
    g.drawImage(backBuffer, 0, 0, 0);
  }

  protected final void onEnterGame() {
    backBuffer = Image.createImage(240, GameWindow.getChatWidth());
  }

  protected final void onKeyAction(int code) {
    // Errors from game.update do not propagate; the message is shown in the status text and the
    // stack trace printed.
    try {
      if (game.update(code)) refreshView();
    } catch (Exception ex) {
      String err_ = new StringBuffer().append("gameUpdate Error!").append(ex.toString()).toString();
      System.out.println(new StringBuffer().append("----------GameCanvas.onTimer()midletGameModule= ").append(game).toString());
      setStatusText(err_);
      ex.printStackTrace();
    }
  }

  public final boolean onKeyPressed(int keyCode) {
    // A key press that only finishes running animations is consumed and does nothing else.
    boolean result = game.finishAnimations();
    if (!result) {
      switch (keyCode) {
        case Canvas.KEY_NUM2: case Canvas.UP:
          // Up and down are handed to game.isTable with codes 1 and 6; left and right try codes 2
          // and 5 first and move the navigator only when the game returns false.
          result = game.isTable(1);
          break;
        case Canvas.KEY_NUM5: case Canvas.FIRE:
          // When userStatus is 1 the fire key asks for the selected seat; otherwise it commits the
          // navigator's placement and sends it only if the commit returns true. Fire is always
          // treated as handled.
          if (game.userStatus == 1) {
            game.requestSeat();
          } else {
            if (placeController.commitPlacement()) {
              sendPendingActions();
            }
          }
          result = true;
          break;
        case Canvas.KEY_NUM4: case Canvas.LEFT:
          if (!game.isTable(2)) {
            result = placeController.previousCard();
          } else {
            result = true;
          }
          break;
        case Canvas.KEY_NUM6: case Canvas.RIGHT:
          if (!game.isTable(5)) {
            result = placeController.nextCard();
          } else {
            result = true;
          }
          break;
        case Canvas.DOWN:
          result = game.isTable(6);
          break;
      }
    }
    if (result) {
      refreshView();
    }
    return result;
  }

  public final void onChildEvent(final int actionId, final Component forwarder, final Component sender) {
    System.out.println(new StringBuffer().append("----------GameCanvas.onAction()actionID= ").append(actionId).toString());
    System.out.println(new StringBuffer().append("----------.onAction()senderID= ").append(sender.getId()).toString());
    System.out.println(new StringBuffer().append("----------.onAction()forwarderID= ").append(forwarder.getId()).toString());
    // The superclass sees the event before this dispatch.
    super.onChildEvent(actionId, forwarder, sender);
    switch (actionId) {
      case 1:
        // Action 1 is dispatched by sender id; other action ids are only logged.
        switch (sender.getId()) {
          case 124:
		  placeController.previousCard();
            break;
        case 125:
		  placeController.nextCard();
            break;
          case 1:
		{
            game.clearOptions();
            InviteDialog.sendIdIntRequest(((Table) game).tableInfo.tableId, 1);
            final TablePlace place1 = game.findPlace(game.placeNumber);
            // The place's timer is stopped and zeroed before the view is redrawn.
            place1.timerActive = false;
            place1.setTimerFour(0);
            ((Table) game).view.refreshView();
            break;
		}
          case 2: {
            game.clearOptions();
            InviteDialog.sendIdRequestSixth(game.getLayout().tableId);
            break;
                            }
          case 3:
		    {
            game.clearOptions();
            final TablePlace place = game.findPlace(game.placeNumber);
            if (place != null) {
              // Waiting flips on each press, and the new value is sent with the place number.
              place.waiting = !place.waiting;
			  InviteDialog.sendIdPairFlagRequest(((Table) game).tableInfo.tableId, new Integer(place.placeNumber), new Boolean(place.waiting));
            }
            break;
			}
          case 122: {
            game.clearOptions();
            sendPendingActions();
            break;
        }
          case 121: {

            game.clearOptions();

            final Message2 msg = new Message2();
            msg.type = 1;

            msg.tableHash = new Long(game.tableHash);
            msg.engineId = new Integer(game.getGameEngine().engineId);

            // Role 0 sends mode 1 and role 1 sends mode 2; any other role returns before the
            // selection is reset or anything is sent.
            switch (game.getLocalPlayer().role) {
              case 0:
                msg.mode = new Integer(1);
                break;
              case 1:
                msg.mode = new Integer(2);
                break;
              default:
                return;
            }

            game.getCurrentPlace().resetSelection();
            placeController.reset();

            InviteDialog.sendBytesRequest(game.getLayout().tableId, msg.serialize(), new Long(game.tableHash));
            break;
        }
          case 123: {
		    boolean state;
            final Button _button = (Button) sender;
            // The sender is expected to be a Button wrapping a CheckBox; the player's flag and the
            // checkbox are toggled together before message type 4 carries the new state.
            final CheckBox checkbox = (CheckBox) _button.child;

            final Player2 player = game.getLocalPlayer();
            state = !player.flagged;
            player.flagged = state;
            checkbox.setChecked(state);

            final Message2 msg2 = new Message2();
            msg2.type = 4;
            msg2.tableHash = new Long(game.tableHash);
            msg2.flag = new Boolean(state);

            InviteDialog.sendBytesRequest(game.getLayout().tableId, msg2.serialize(), new Long(game.tableHash));
            break;
        }
            }
        break;
        default:
            System.out.println(new StringBuffer().append("----------GameCanvas.onAction(). Unknown action: ").append(actionId).toString());
    }
  }

  public final void sendPendingActions() {
    final TablePlace current = game.getCurrentPlace();
    Message2 msg = null;
    final int role = ( (Player2) current.player).role;
    final Vector placements = placeController.placedCards;
    // Nothing is sent when no cards have been placed.
    if (placements == null || placements.size() <= 0) return;
    msg = new Message2();
    msg.type = 1;
    msg.engineId = new Integer(game.getGameEngine().engineId);
    msg.tableHash = new Long(game.tableHash);
    CardProto[] playedVector;
    CardProto[] replacedVector;
    switch (role) {
      // Role 0 lists each placed card in targetCards with an empty coverCards array; a placement
      // with no card leaves a null slot.
      case 0: {
        playedVector = new CardProto[placements.size()];
        replacedVector = new CardProto[0];
        for (int i = 0; i < placements.size(); i++) {
          final AnimatedPlace place = (AnimatedPlace)placements.elementAt(i);
          final Card card = place.node;
          if (card != null) {
            playedVector[i] = DurakTable.createCardProto(card.rank, card.suit);
          }
        }
        break;
        }
      case 1: {
        // each placed card is paired with the attacking card it covers
        playedVector = new CardProto[placements.size()];
        replacedVector = new CardProto[placements.size()];
        for (int i = 0; i < placements.size(); i++) {
          final AnimatedPlace player = (AnimatedPlace)placements.elementAt(i);
          // placements maps each placed entry to the CardPlace it was dropped on, whose attackCard
          // is the card being covered, so index i of targetCards and coverCards forms one pair.
          final CardPlace place = (CardPlace)placeController.placements.get(player);
          final AnimatedPlace attack = place.attackCard;
          final Card card = attack.node;
          playedVector[i] = DurakTable.createCardProto(card.rank, card.suit);

          final Card card2 = player.node;
          replacedVector[i] = DurakTable.createCardProto(card2.rank, card2.suit);
        }
        break;
        }
      // Other roles send nothing.
      default:
        return;
    }

    msg.targetCards = playedVector;
    msg.coverCards = replacedVector;

    msg.mode = new Integer(0);

    game.clearOptions();

    // The move is applied locally before sending; any exception there is swallowed, so the
    // navigator is still reset and the message still goes out.
    try {
      current.timerActive = false;
      current.setTimerOne(0);
      game.handleCommonMove(msg, current.placeNumber);
    } catch (Exception e) {}
    // Reset comes after the card arrays were built, since they were read from the navigator.
    placeController.reset();
    InviteDialog.sendBytesRequest(game.getLayout().tableId, msg.serialize(), new Long(game.tableHash));
    return;
  }

  public final boolean hitTest(final int x, final int y) {
    // A tap that only finishes animations is consumed.
    boolean ret = game.finishAnimations();
    if (ret) {
      return true;
    }
    // Child widgets such as the scroll buttons get the tap first.
    if (!super.hitTest(x, y)) {
      final int y2 = y - 12;
      // When userStatus is 1, a first tap on an empty seat selects it.
      if (game.userStatus == 1) {
        final int idx = game.findCardPlace(x, y2);
        if (idx >= 0) {
          final PlaceContainer place = (PlaceContainer) game.places.elementAt(idx);
          if (place.isEmpty()) {
            // a second tap on the selected free seat takes it
            if (idx == game.selectedPlaceIdx) {
              game.requestSeat();
              } else {
                       game.selectedPlaceIdx = idx;
                       ((Table) game).view.refreshView();
                      }
                      }
      }
      }
      // The navigator gets the shifted tap in every case, including after seat selection.
      placeController.handleClick(x, y2);
    }
    // Taps are always reported as handled.
    return true;
   }

  public final void showQuorumWindow(final ServicesResponse[] services1, final ServicesResponse[] services2) {
    quorumWindow = new ResultsScreen(game, services1, services2);
    showWindow(quorumWindow, -1, true, true);
  }

  public final void destroyQuorumWindow() {
    if (quorumWindow == null) {
      return;
    }
    // The window is removed only when Formatter.hasMatches is true for the table header; otherwise
    // both the window and the field are kept.
    final boolean hasFlags = Formatter.hasMatches(((Table) game).tableInfo.header);

    System.out.println("---------GameCanvas.destroyMatchQuorumWindow()");
    if (hasFlags) {
      removeWindowById(quorumWindow.getId());
      ((ResultsScreen) quorumWindow).hasFlag(1);
      quorumWindow = null;
    }
  }

  public final void setStatusLabel(final String label) {
    statusLabel.setLabel(label);
  }

  public final void setLeftButtonActive(final boolean active) {
    // Visibility and enabled state always change together.
    leftButton.setVisible(active);
    leftButton.setEnabled(active);
  }

  public final void setRightButtonActive(final boolean active) {
    rightButton.setVisible(active);
    rightButton.setEnabled(active);
  }

}
