/*
 * Relays child events to a DurakTable: action id 2 marks the game's queue ready, and every other
 * id is ignored.
 */
package unnamed;

final class ForwardingListener implements ChildEventListener {
  private final DurakTable game;

  ForwardingListener(final DurakTable _game) {
    super();
    game = _game;
  }

  public final void onChildEvent(final int actionId, final Component forwarder, final Component sender) {
    switch (actionId) {
      case 2:
        game.setQueueReady(true);
        break;
    }
  }

}
