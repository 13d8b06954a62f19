/*
 * Runs account, chat, search and VIP flows end to end against a GameServer started through
 * TestHost, with the account bob driven over its own NetConnection. Before each test the
 * connection is reopened with stored credentials, and setup waits until TestHost reports the login
 * as Nick. Tests poll shared state with TestHost.until, fetch windows by id with TestHost.window,
 * and read bob's events in order from the static bob queue. The server is shut down once, after
 * all tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;
import server.RegistrationHandler;

/** Account, chat, lookup and VIP jobs, from the program's screens and services, against the stand-in server. */
public class SocialTest {
	/**
	 * Started once for the class; its port and tables are read directly by the tests.
	 */
	static GameServer server;
	/**
	 * Shared by every test and never cleared, so it also holds events left over from earlier
	 * tests.
	 */
	static final LinkedBlockingQueue bob = new LinkedBlockingQueue();

	@BeforeClass
	public static void start() throws Exception {
		server = TestHost.startServer(0);
		// Login 222 and password pb, the same pair bob sends below; logging in with them reports
		// the nick bob.
		server.addAccount("222", "pb", "bob");
	}

	@AfterClass
	public static void stop() throws Exception {
		// The client disconnects before the server goes away.
		NetworkManager.disconnect(true);
		server.shutdown();
	}

	@Before
	public void loggedIn() throws Exception {
		// Only an open connection is closed, and the windows go back to the main one before the
		// new login.
		if (NetworkManager.isConnectionOpen())
			NetworkManager.disconnect(true);
		WindowManager.resetToMainWindow();
		SettingsStore2.setLogin("user");
		SettingsStore2.setPassword("secret");
		// Clearing the recorded events makes the next loggedIn come from this login and not from
		// an earlier one.
		TestHost.clear();
		NetworkManager.connectToServer(new ActionTrigger(110));
		assertEquals("loggedIn Nick", TestHost.next("loggedIn"));
	}

	/** Waits for the chat service to be active. */
	static void imActive() throws InterruptedException {
		TestHost.until(new TestHost.Done() {
			public boolean done() {
				return ImService.isActive2();
			}
		});
	}

	/** The dialog (window 2) shown next: its texts, then it is closed. */
	static String dialog() throws InterruptedException {
		ListWindow dialog = TestHost.window(2);
		String texts = TestHost.texts(dialog);
		// The texts are read before hasFlag(0) closes the dialog.
		dialog.hasFlag(0);
		return texts;
	}

	/** Bob on his own connection, through the program's IM codec; his events go to the bob queue. */
	static ImConnection bob() throws Exception {
		// Connects over loopback to the server's port; onSuccess queues connected, and the poll
		// below waits up to ten seconds for it.
		final NetConnection c = new NetConnection("socket://127.0.0.1:" + server.getPort(), new ConnectionListener() {
			public void onSuccess() {
				bob.add("connected");
			}

			public void onError(int code) {
			}

			public void onClose() {
			}
		});
		assertEquals("connected", bob.poll(10, TimeUnit.SECONDS));
		NetOperation login = new NetOperation() {
			public void deliver(byte[] body) {
			}
		};
		// Only onMessage and onPresence are queued, as the name, the first argument and then the
		// fourth argument for a message or the fifth for a presence.
		ImConnection im = new ImConnection(c.dispatcher, (ImListener) Proxy.newProxyInstance(SocialTest.class.getClassLoader(),
				new Class[] { ImListener.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						if (m.getName().equals("onMessage") || m.getName().equals("onPresence"))
							bob.add(m.getName() + " " + a[0] + " " + (m.getName().equals("onMessage") ? a[3] : a[4]));
						return null;
					}
				}));
		// The IM connection is mapped both ways under id 5, so incoming bodies for 5 reach it; the
		// login operation gets only the outgoing id 3.
		c.dispatcher.operationToId.put(login, new Integer(3));
		c.dispatcher.operationToId.put(im, new Integer(5));
		c.dispatcher.idToOperation.put(new Integer(5), im);
		ProtoWriter request = ProtoWriter.create();
		request.writeStringField(1, "222");
		request.writeStringField(2, "pb");
		// Sends bob's login, then an IM request naming durak, then a presence with no target.
		c.dispatcher.send(login, 1, request.toByteArray());
		request = ProtoWriter.create();
		request.writeStringField(1, "durak");
		im.sendRequest(1, request.toByteArray());
		im.sendPresence(null, 1);
		return im;
	}

	/**
	 * Contacts: add and authorise both ways, the contact list and its chat window; then private
	 * chat, room chat, public rooms and a bookmark.
	 */
	@Test
	public void contactsPrivateChatAndRoomChat() throws Exception {
		imActive();
		ImConnection bobIm = bob();
		ImService.addContact("bob");
		// Adding bob makes the server send bob a presence from Nick with the value 3.
		assertEquals("onPresence Nick@durak 3", TestHost.next(bob, "onPresence"));
		// Bob answers with a roster entry for Nick and a presence of 4; the wait ends once bob is
		// available and his roster subscription is 2.
		bobIm.rosterQuery(2, new RosterEntry[] { new RosterEntry("Nick@durak", "Nick", 0, 0) });
		bobIm.sendPresence("Nick@durak", 4);
		TestHost.until(new TestHost.Done() {
			public boolean done() {
				ContactResource bobs = ImService.findContact("bob@durak");
				return bobs != null && bobs.isAvailable() && ImService.instance.findRosterEntry("bob@durak").subscription == 2;
			}
		});

		ContactListPanel contacts = (ContactListPanel) WindowManager.createWindow(210);
		WindowManager.showWindow(contacts, true, WindowManager.normalAnchor, true);
		assertTrue(TestHost.texts(contacts).indexOf("bob|") >= 0);
		contacts.openChatWindow("bob@durak");
		ChatScreen3 chats = (ChatScreen3) TestHost.window(211);
		assertTrue(TestHost.texts(chats).indexOf("bob|") >= 0);
		// Closing bob's chat removes his line from the chats window.
		chats.notifyItem("_close", ImService.findChat("bob@durak", null));
		assertTrue(TestHost.texts(chats).indexOf("bob|") < 0);

		bobIm.sendMessage("Nick@durak", null, "hi Nick", 2);
		TestHost.until(new TestHost.Done() {
			public boolean done() {
				return ImService.findChat("bob@durak", null).messages.size() > 0;
			}
		});
		ChatSession chat = ImService.findChat("bob@durak", null);
		// The message from bob is stored with sender bob and the text as sent.
		assertEquals("bob:hi Nick", ((ChatMessage) chat.messages.lastElement()).getSender() + ":"
				+ ((ChatMessage) chat.messages.lastElement()).getText());
		ImService.sendMessage(chat, "hello bob");
		// Nick's message reaches bob from the durak resource of Nick's address.
		assertEquals("onMessage Nick@durak/durak hello bob", TestHost.next(bob, "onMessage"));

		// The room counts as joined once isRoomOnline is set; the message sent to it comes back as
		// the room's only message, with Nick as the sender.
		ImService.joinRoom("lobby@conference.durak");
		TestHost.until(new TestHost.Done() {
			public boolean done() {
				ChatRoom room = ImService.findRoom("lobby@conference.durak");
				return room != null && room.isRoomOnline;
			}
		});
		final ChatRoom room = ImService.findRoom("lobby@conference.durak");
		ImService.sendMessage(room, "hi room");
		TestHost.until(new TestHost.Done() {
			public boolean done() {
				return room.messages.size() == 1;
			}
		});
		assertEquals("Nick", ((ChatMessage) room.messages.elementAt(0)).getSender());

		final PublicRoomsScreen rooms = new PublicRoomsScreen();
		WindowManager.addWindow(rooms, null);
		WindowManager.showWindow(rooms, true, WindowManager.normalAnchor, true);
		// The public rooms window fills in asynchronously, so the test waits for the Lobby line.
		TestHost.until(new TestHost.Done() {
			public boolean done() {
				return TestHost.texts(rooms).indexOf("Lobby|") >= 0;
			}
		});
		ImService.addService("lobby@conference.durak", "Lobby");
		TestHost.until(new TestHost.Done() {
			public boolean done() {
				return ImService.findService("lobby@conference.durak") != null;
			}
		});
		contacts.onChildEvent(8, null, null);
	}

	/** Without stored credentials the agreement opens; accepting it opens the login. */
	@Test
	public void agreementThenLogIn() throws Exception {
		// With an empty login and password, connecting opens window 10; event 7 there moves on to
		// the login window 11.
		NetworkManager.disconnect(true);
		SettingsStore2.setLogin("");
		SettingsStore2.setPassword("");
		TestHost.clear();
		NetworkManager.connectToServer(new ActionTrigger(110));
		TestHost.window(10).onChildEvent(7, null, null);
		ListWindow login = TestHost.window(11);
		TestHost.field(login, 0).setValue("222");
		TestHost.field(login, 1).setValue("pb");
		// Logging in as 222 with pb reports the nick bob, and window 110 then opens.
		login.onChildEvent(1, null, WindowDescriptor.createOption("", 4));
		assertEquals("loggedIn bob", TestHost.next("loggedIn"));
		assertNotNull(TestHost.window(110));
	}

	/** Search players, the user list, a profile; the debug report goes as a chat message. */
	@Test
	public void searchListProfileAndDebugReport() throws Exception {
		UserSearchScreen search = new UserSearchScreen();
		// Two letters give the nick length error; three letters list Nick in window 7.
		TestHost.field(search, 0).setValue("ic");
		search.onChildEvent(1, null, null);
		assertTrue(dialog().indexOf("_searchusererrornicklength") >= 0);
		TestHost.field(search, 0).setValue("ick");
		search.onChildEvent(1, null, null);
		assertTrue(TestHost.texts(TestHost.window(7)).indexOf("Nick|") >= 0);

		// The profile is requested as BOB and found as bob.
		final ProfileViewForm profile = new ProfileViewForm("BOB");
		TestHost.until(new TestHost.Done() {
			public boolean done() {
				return TestHost.texts(profile).indexOf("bob|") >= 0;
			}
		});
		assertTrue(TestHost.texts(profile).indexOf("Online: ") >= 0);

		// The IM service must be active before the report is sent as a chat message.
		imActive();
		DebugReportForm report = new DebugReportForm();
		report.onChildEvent(1, null, null);
		assertTrue(dialog().indexOf("_senddebugtextok|") >= 0);
	}

	/** Register by phone: captcha, SMS password, nick check, then the first login asks for a nick. */
	@Test
	public void registerThenChangeTheNickAndRecoverThePassword() throws Exception {
		// Service 4 of the server handles registration; its captchas and pending tables give the
		// test the captcha text and the SMS password.
		RegistrationHandler registration = (RegistrationHandler) server.services.get(new Integer(4));
		ListWindow form = WindowManager.createWindow(12);
		WindowManager.showWindow(form, true, WindowManager.normalAnchor, true);
		final Hashtable captchas = registration.captchas;
		TestHost.until(new TestHost.Done() {
			public boolean done() {
				return captchas.size() == 1;
			}
		});
		final DateField2 login = TestHost.field(form, 0);
		// The login field is prefilled with 7 before the full number replaces it.
		TestHost.until(new TestHost.Done() {
			public boolean done() {
				return login.textField.getValue().equals("7");
			}
		});
		TestHost.field(form, 0).setValue("79001112233");
		TestHost.field(form, 1).setValue((String) captchas.elements().nextElement());
		form.onChildEvent(7, null, null);
		assertTrue(dialog().indexOf("The password is sent to +79001112233") >= 0);
		ListWindow confirm = TestHost.window(22);
		String password = ((String[]) registration.pending.get("79001112233"))[0];
		TestHost.field(confirm, 0).setValue(password);
		TestHost.field(confirm, 1).setValue("bob");
		confirm.onChildEvent(1, null, WindowDescriptor.createOption("", 4));
		// The nick bob is already taken, so a dialog refuses it; the second try with Newbie, sent
		// with event 7, succeeds.
		assertTrue(dialog().indexOf("The nick bob is taken") >= 0);
		TestHost.field(confirm, 1).setValue("Newbie");
		confirm.onChildEvent(7, null, null);
		// Events are cleared before the pending dialog is closed, so the next loggedIn belongs to
		// the new account.
		TestHost.clear();
		dialog();
		assertEquals("loggedIn Newbie", TestHost.next("loggedIn"));

		// Window 14 asks for a nick; saving Newbie2 opens window 13 and updates UserSession.
		ListWindow nick = TestHost.window(14);
		TestHost.field(nick, 0).setValue("Newbie2");
		nick.onChildEvent(1, null, WindowDescriptor.createOption("", 1));
		assertNotNull(TestHost.window(13));
		assertEquals("Newbie2", UserSession.getNick());

		// Emptying the table makes a size of one mean the captcha of the recovery form.
		captchas.clear();
		ListWindow recover = WindowManager.createWindow(18);
		TestHost.until(new TestHost.Done() {
			public boolean done() {
				return captchas.size() == 1;
			}
		});
		TestHost.field(recover, 1).setValue((String) captchas.elements().nextElement());
		recover.onChildEvent(7, null, null);
		assertTrue(dialog().indexOf("A new password is sent to +79001112233") >= 0);
		// The server account's password differs from the one sent at registration.
		assertTrue(!password.equals(((server.Account) server.accounts.get("79001112233")).password));
	}

	/** Cash desk "_buyvip": the packages, the VIP times, and a purchase that is not paid. */
	@Test
	public void vipIsNotPaid() throws Exception {
		((GameMenuBase) WindowManager.getWindowFactory()).handleMenuAction(42);
		// The menu fills in from the server; the wait ends when the _vipno line appears, and the
		// GoldVip package must be offered too.
		VipMenu menu = (VipMenu) TestHost.window(27);
		TestHost.until(new TestHost.Done() {
			public boolean done() {
				return TestHost.texts(WindowManager.getWindow(27)).indexOf("_vipno|") >= 0;
			}
		});
		assertTrue(TestHost.texts(menu).indexOf("_buy GoldVip|") >= 0);
		menu.onSelect(0);
		ListWindow buy = TestHost.window(28);
		// Choosing item 1 in the purchase window ends in the payment refusal dialog.
		buy.selectItem(1);
		assertTrue(dialog().indexOf("Payments are not available") >= 0);
	}

	/** A friend removed from the contact list; a contact's request refused in the authorisation dialog. */
	@Test
	public void removeAndRefuseContacts() throws Exception {
		imActive();
		ImConnection bobIm = bob();
		ImService.addContact("bob");
		TestHost.until(new TestHost.Done() {
			public boolean done() {
				return ImService.instance.findRosterEntry("bob@durak") != null;
			}
		});
		ContactListPanel contacts = (ContactListPanel) WindowManager.createWindow(210);
		WindowManager.showWindow(contacts, true, WindowManager.normalAnchor, true);
		// Removing bob drops him from the roster, which the wait checks.
		contacts.notifyItem("_remove", contacts.findFriend("bob@durak"));
		TestHost.until(new TestHost.Done() {
			public boolean done() {
				return ImService.instance.findRosterEntry("bob@durak") == null;
			}
		});
		contacts.onChildEvent(8, null, null);

		bobIm.rosterQuery(2, new RosterEntry[] { new RosterEntry("Nick@durak", "Nick", 0, 0) });
		bobIm.sendPresence("Nick@durak", 3);
		// The "_addusertext" notices of the roster changes come first.
		ListWindow ask;
		// Notices are closed one by one until the authorisation dialog shows; closing that one
		// refuses the request, and bob then receives a presence of 6.
		while (!"_authdialogcaption".equals((ask = TestHost.window(2)).title))
			ask.hasFlag(0);
		ask.hasFlag(0);
		assertEquals("onPresence Nick@durak 6", TestHost.next(bob, "onPresence Nick@durak 6"));
	}

	/** Cash desk: a link asks before it opens the page for the nick; chips are not sold. */
	@Test
	public void cashDeskLinksAndChips() throws Exception {
		((GameMenuBase) WindowManager.getWindowFactory()).handleMenuAction(44);
		// The link dialog asks yes or no and shows the link id wrapped in !!, as it has no text;
		// action 63 then opens the chips window 24, and buying 100 gives the payment refusal.
		assertTrue(dialog().indexOf("_plfrmrqstquery?\n!!_buyjmurloperations!!|_yes|_no|") >= 0);
		((GameMenuBase) WindowManager.getWindowFactory()).handleMenuAction(63);
		ListWindow buy = TestHost.window(24);
		TestHost.field(buy, 0).setValue("100");
		buy.onChildEvent(7, null, null);
		assertTrue(dialog().indexOf("Payments are not available") >= 0);
	}
}
