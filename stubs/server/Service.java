/*
 * Stand-in game server (not part of the MIDlet): one service of the server, keyed by its id in
 * GameServer.services. A message body holds requests as fields whose number is the request type.
 */
package server;

import java.io.IOException;

public interface Service {

	void handle(Session session, int type, Wire.In request) throws IOException;
}
