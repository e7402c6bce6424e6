package zalnetra.natelib;

import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;

import stubs.StandInServer;
import zalnetra.natelib.event.NateListener;

/**
 * Starts a fresh stand-in server for each test, and logs clients in through NateonMessenger
 * with every event they fire recorded.
 */
public abstract class StandInCase {
	protected StandInServer server;
	private List<Client> clients = new ArrayList<Client>();

	@Before
	public void startServer() throws Exception {
		System.setProperty("natelib.server", StandInServer.HOST);
		NateonMessenger.isSMSmode = false;
		NateonMessenger.hiddenLogin = false;
		server = new StandInServer("stubs/users.txt", 200).start();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		for (Client c : clients)
			c.nate.getNS().join(5000);
	}

	protected Client client() {
		Client c = new Client();
		clients.add(c);
		return c;
	}

	protected Client login(String id, String pass) {
		Client c = client();
		if (!c.nate.login(id, pass))
			fail("login failed: " + id);
		return c;
	}

	/** A messenger and the events it fired, each as its listener method's name and arguments. */
	public static class Client {
		public final NateonMessenger nate = new NateonMessenger();
		private final List<Object[]> events = new ArrayList<Object[]>();

		Client() {
			nate.addNateListener((NateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { NateListener.class }, (proxy, method, args) -> {
						synchronized (events) {
							events.add(new Object[] { method.getName(), args });
							events.notifyAll();
						}
						return null;
					}));
		}

		/** Takes the first event of that name not taken before, waiting up to five seconds. */
		public Object[] await(String name) throws InterruptedException {
			long end = System.currentTimeMillis() + 5000;
			synchronized (events) {
				while (System.currentTimeMillis() < end) {
					for (Object[] e : events) {
						if (e[0].equals(name)) {
							events.remove(e);
							return e[1] == null ? new Object[0] : (Object[]) e[1];
						}
					}
					events.wait(100);
				}
			}
			fail("no " + name);
			return null;
		}

		public boolean saw(String name, long millis) throws InterruptedException {
			Thread.sleep(millis);
			synchronized (events) {
				for (Object[] e : events)
					if (e[0].equals(name))
						return true;
			}
			return false;
		}
	}

	/** Polls a condition for up to five seconds. */
	protected static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		if (!condition.getAsBoolean())
			fail("condition not met");
	}
}
