/*
 * Callback receiving the value carried by each pong from the server.
 */
package unnamed;

public interface PongListener {

    void onPong(int message);
}
