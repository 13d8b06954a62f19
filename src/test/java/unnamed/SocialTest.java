package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/** Account, chat, lookup and VIP jobs, from the program's screens and services, against the stand-in server. */
public class SocialTest {
	static GameServer server;
	static final LinkedBlockingQueue bob = new LinkedBlockingQueue();

	interface Check {
		boolean ok();
	}

	@BeforeClass
	public static void start() throws Exception {
		server = TestHost.startServer(0);
		server.addAccount("222", "pb", "bob");
	}


	@AfterClass
	public static void stop() throws Exception {
		NetworkManager.disconnect(true);
		server.shutdown();
		SettingsStore2.setLogin("user");
		SettingsStore2.setPassword("secret");
	}

	@Before
	public void loggedIn() throws Exception {
		if (NetworkManager.isConnectionOpen())
			NetworkManager.disconnect(true);
		synchronized (FrameManager.getRenderLock()) {
			WindowManager.resetToMainWindow();
		}
		SettingsStore2.setServer("127.0.0.1");
		SettingsStore2.setPort("" + server.getPort());
		SettingsStore2.setLogin("user");
		SettingsStore2.setPassword("secret");
		TestHost.clear();
		NetworkManager.connectToServer(new ActionTrigger(110));
		assertEquals("loggedIn Nick", TestHost.next("loggedIn"));
	}

	static void until(Check check) throws InterruptedException {
		for (int i = 0; i < 200 && !check.ok(); i++)
			Thread.sleep(50);
		assertTrue(check.ok());
	}

	static DateField2 field(Component screen, int i) {
		Vector fields = new Vector();
		TestHost.fields(screen, fields);
		return (DateField2) fields.elementAt(i);
	}

	/** The dialog (window 2) shown next: its texts, then it is closed. */
	static String dialog() throws InterruptedException {
		ListWindow dialog = TestHost.window(2);
		String texts = TestHost.texts(dialog);
		dialog.hasFlag(0);
		return texts;
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Bob on his own connection, through the program's IM codec; his events go to the bob queue. */
	static ImConnection bob() throws Exception {
		final NetConnection[] c = new NetConnection[1];
		c[0] = new NetConnection("socket://127.0.0.1:" + server.getPort(), new ConnectionListener() {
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
		ImConnection im = new ImConnection(c[0].dispatcher, (ImListener) Proxy.newProxyInstance(SocialTest.class.getClassLoader(),
				new Class[] { ImListener.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						if (m.getName().equals("onMessage") || m.getName().equals("onPresence"))
							bob.add(m.getName() + " " + a[0] + " " + (m.getName().equals("onMessage") ? a[3] : a[4]));
						return null;
					}
				}));
		c[0].dispatcher.operationToId.put(login, new Integer(3));
		c[0].dispatcher.operationToId.put(im, new Integer(5));
		c[0].dispatcher.idToOperation.put(new Integer(5), im);
		ProtoWriter request = ProtoWriter.create();
		request.writeStringField(1, "222");
		request.writeStringField(2, "pb");
		c[0].dispatcher.send(login, 1, request.toByteArray());
		request = ProtoWriter.create();
		request.writeStringField(1, "durak");
		im.sendRequest(1, request.toByteArray());
		im.sendPresence(null, 1);
		return im;
	}

	static String bobNext(String prefix) throws InterruptedException {
		while (true) {
			String event = (String) bob.poll(10, TimeUnit.SECONDS);
			if (event == null || event.startsWith(prefix))
				return event;
		}
	}

	/**
	 * Contacts: add and authorise both ways, the contact list and its chat window; then private
	 * chat, room chat, public rooms and a bookmark.
	 */
	@Test
	public void contactsPrivateChatAndRoomChat() throws Exception {
		until(new Check() {
			public boolean ok() {
				return ImService.isActive2();
			}
		});
		ImConnection bobIm = bob();
		ImService.addContact("bob");
		assertEquals("onPresence Nick@durak 3", bobNext("onPresence"));
		bobIm.rosterQuery(2, new RosterEntry[] { new RosterEntry("Nick@durak", "Nick", 0, 0) });
		bobIm.sendPresence("Nick@durak", 4);
		until(new Check() {
			public boolean ok() {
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
		chats.notifyItem("_close", ImService.findChat("bob@durak", null));
		assertTrue(TestHost.texts(chats).indexOf("bob|") < 0);

		bobIm.sendMessage("Nick@durak", null, "hi Nick", 2);
		until(new Check() {
			public boolean ok() {
				return ImService.findChat("bob@durak", null).messages.size() > 0;
			}
		});
		ChatSession chat = ImService.findChat("bob@durak", null);
		assertEquals("bob:hi Nick", ((ChatMessage) chat.messages.lastElement()).getSender() + ":"
				+ ((ChatMessage) chat.messages.lastElement()).getText());
		ImService.sendMessage(chat, "hello bob");
		assertEquals("onMessage Nick@durak/durak hello bob", bobNext("onMessage"));

		ImService.joinRoom("lobby@conference.durak");
		until(new Check() {
			public boolean ok() {
				ChatRoom room = ImService.findRoom("lobby@conference.durak");
				return room != null && room.isRoomOnline;
			}
		});
		final ChatRoom room = ImService.findRoom("lobby@conference.durak");
		ImService.sendMessage(room, "hi room");
		until(new Check() {
			public boolean ok() {
				return room.messages.size() == 1;
			}
		});
		assertEquals("Nick", ((ChatMessage) room.messages.elementAt(0)).getSender());

		final PublicRoomsScreen rooms = new PublicRoomsScreen();
		WindowManager.addWindow(rooms, null);
		WindowManager.showWindow(rooms, true, WindowManager.normalAnchor, true);
		until(new Check() {
			public boolean ok() {
				return TestHost.texts(rooms).indexOf("Lobby|") >= 0;
			}
		});
		ImService.addService("lobby@conference.durak", "Lobby");
		until(new Check() {
			public boolean ok() {
				return ImService.findService("lobby@conference.durak") != null;
			}
		});
		contacts.onChildEvent(8, null, null);
	}

	/** Without stored credentials the agreement opens; accepting it opens the login. */
	@Test
	public void agreementThenLogIn() throws Exception {
		NetworkManager.disconnect(true);
		SettingsStore2.setLogin("");
		SettingsStore2.setPassword("");
		TestHost.clear();
		NetworkManager.connectToServer(new ActionTrigger(110));
		TestHost.window(10).onChildEvent(7, null, null);
		ListWindow login = TestHost.window(11);
		field(login, 0).setValue("222");
		field(login, 1).setValue("pb");
		login.onChildEvent(1, null, WindowDescriptor.createOption("", 4));
		assertEquals("loggedIn bob", TestHost.next("loggedIn"));
		assertNotNull(TestHost.window(110));
	}

	/** Search players, the user list, a profile; the debug report goes as a chat message. */
	@Test
	public void searchListProfileAndDebugReport() throws Exception {
		UserSearchScreen search = new UserSearchScreen();
		field(search, 0).setValue("ic");
		search.onChildEvent(1, null, null);
		assertTrue(dialog().indexOf("_searchusererrornicklength") >= 0);
		field(search, 0).setValue("ick");
		search.onChildEvent(1, null, null);
		assertTrue(TestHost.texts(TestHost.window(7)).indexOf("Nick|") >= 0);

		final ProfileViewForm profile = new ProfileViewForm("BOB");
		until(new Check() {
			public boolean ok() {
				return TestHost.texts(profile).indexOf("bob|") >= 0;
			}
		});
		assertTrue(TestHost.texts(profile).indexOf("Online: ") >= 0);

		until(new Check() {
			public boolean ok() {
				return ImService.isActive2();
			}
		});
		DebugReportForm report = new DebugReportForm();
		report.onChildEvent(1, null, null);
		assertTrue(dialog().indexOf("_senddebugtextok|") >= 0);
	}

	/** Register by phone: captcha, SMS password, nick check, then the first login asks for a nick. */
	@Test
	public void registerThenChangeTheNickAndRecoverThePassword() throws Exception {
		Object registration = server.services.get(new Integer(4));
		ListWindow form = WindowManager.createWindow(12);
		WindowManager.showWindow(form, true, WindowManager.normalAnchor, true);
		final Hashtable captchas = (Hashtable) field(registration, "captchas");
		until(new Check() {
			public boolean ok() {
				return captchas.size() == 1;
			}
		});
		final DateField2 login = field(form, 0);
		until(new Check() {
			public boolean ok() {
				return login.textField.getValue().equals("7");
			}
		});
		field(form, 0).setValue("79001112233");
		field(form, 1).setValue((String) captchas.elements().nextElement());
		form.onChildEvent(7, null, null);
		assertTrue(dialog().indexOf("The password is sent to +79001112233") >= 0);
		ListWindow confirm = TestHost.window(22);
		String password = ((String[]) ((Hashtable) field(registration, "pending")).get("79001112233"))[0];
		field(confirm, 0).setValue(password);
		field(confirm, 1).setValue("bob");
		confirm.onChildEvent(1, null, WindowDescriptor.createOption("", 4));
		assertTrue(dialog().indexOf("The nick bob is taken") >= 0);
		field(confirm, 1).setValue("Newbie");
		confirm.onChildEvent(7, null, null);
		TestHost.clear();
		dialog();
		assertEquals("loggedIn Newbie", TestHost.next("loggedIn"));

		ListWindow nick = TestHost.window(14);
		field(nick, 0).setValue("Newbie2");
		nick.onChildEvent(1, null, WindowDescriptor.createOption("", 1));
		assertNotNull(TestHost.window(13));
		assertEquals("Newbie2", UserSession.getNick());

		captchas.clear();
		ListWindow recover = WindowManager.createWindow(18);
		until(new Check() {
			public boolean ok() {
				return captchas.size() == 1;
			}
		});
		field(recover, 1).setValue((String) captchas.elements().nextElement());
		recover.onChildEvent(7, null, null);
		assertTrue(dialog().indexOf("A new password is sent to +79001112233") >= 0);
		assertTrue(!password.equals(((server.Account) server.accounts.get("79001112233")).password));
	}

	/** Cash desk "_buyvip": the packages, the VIP times, and a purchase that is not paid. */
	@Test
	public void vipIsNotPaid() throws Exception {
		((GameMenuBase) WindowManager.getWindowFactory()).handleMenuAction(42);
		VipMenu menu = (VipMenu) TestHost.window(27);
		until(new Check() {
			public boolean ok() {
				return TestHost.texts(WindowManager.getWindow(27)).indexOf("_vipno|") >= 0;
			}
		});
		assertTrue(TestHost.texts(menu).indexOf("_buy GoldVip|") >= 0);
		menu.onSelect(0);
		ListWindow buy = TestHost.window(28);
		buy.selectItem(1);
		assertTrue(dialog().indexOf("Payments are not available") >= 0);
	}

	/** A friend removed from the contact list; a contact's request refused in the authorisation dialog. */
	@Test
	public void removeAndRefuseContacts() throws Exception {
		until(new Check() {
			public boolean ok() {
				return ImService.isActive2();
			}
		});
		ImConnection bobIm = bob();
		ImService.addContact("bob");
		until(new Check() {
			public boolean ok() {
				return ImService.instance.findRosterEntry("bob@durak") != null;
			}
		});
		ContactListPanel contacts = (ContactListPanel) WindowManager.createWindow(210);
		WindowManager.showWindow(contacts, true, WindowManager.normalAnchor, true);
		contacts.notifyItem("_remove", contacts.findFriend("bob@durak"));
		until(new Check() {
			public boolean ok() {
				return ImService.instance.findRosterEntry("bob@durak") == null;
			}
		});
		contacts.onChildEvent(8, null, null);

		bobIm.rosterQuery(2, new RosterEntry[] { new RosterEntry("Nick@durak", "Nick", 0, 0) });
		bobIm.sendPresence("Nick@durak", 3);
		// The "_addusertext" notices of the roster changes come first.
		ListWindow ask;
		while (!"_authdialogcaption".equals((ask = TestHost.window(2)).title))
			ask.hasFlag(0);
		ask.hasFlag(0);
		assertEquals("onPresence Nick@durak 6", bobNext("onPresence Nick@durak 6"));
	}

	/** Cash desk: a link asks before it opens the page for the nick; chips are not sold. */
	@Test
	public void cashDeskLinksAndChips() throws Exception {
		((GameMenuBase) WindowManager.getWindowFactory()).handleMenuAction(44);
		assertTrue(dialog().indexOf("_plfrmrqstquery?\n!!_buyjmurloperations!!|_yes|_no|") >= 0);
		((GameMenuBase) WindowManager.getWindowFactory()).handleMenuAction(63);
		ListWindow buy = TestHost.window(24);
		field(buy, 0).setValue("100");
		buy.onChildEvent(7, null, null);
		assertTrue(dialog().indexOf("Payments are not available") >= 0);
	}
}
