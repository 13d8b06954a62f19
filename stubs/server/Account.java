/*
 * Stand-in game server (not part of the MIDlet): an account held in memory.
 */
package server;

public final class Account {
	public final String login;
	public String password;
	public String nick;

	public Account(String login, String password, String nick) {
		this.login = login;
		this.password = password;
		this.nick = nick;
	}
}
