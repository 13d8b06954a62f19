/*
 * Listener given to every window GameWindow shows: action 2 arriving while the game window is in
 * state 3 restores the saved state and forwards the event.
 */
package unnamed;

final class ActionRelay implements ChildEventListener {
    private final GameWindow gameWindow;

    ActionRelay(GameWindow owner) {
        gameWindow = owner;
    }

    public final void onChildEvent(int action, Component targetMenu, Component self) {
        if (action == 2 && gameWindow.state == 3) {
            gameWindow.state = gameWindow.returnState;
            gameWindow.onChildEvent(action, targetMenu, self);
        }
    }
}
