/*
 * Tests logging in and the life of a session against a new StandInServer for each test. Each
 * client records its listener events, so a test can wait for one by name. The logins cover plain
 * and pre-hashed passwords, SMS mode, hidden mode and the JVN route. After login the tests check
 * the grouped buddy list, ping replies, a second login ending the first session, and buddies
 * seeing a logout.
 */
package zalnetra.natelib;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import zalnetra.natelib.entity.GroupList;
import zalnetra.natelib.entity.NateFriend;
import zalnetra.natelib.entity.NateGroup;
import zalnetra.natelib.util.JVNTool;
import zalnetra.natelib.util.PasswordEncryptor;

public class LoginTest extends StandInCase {

	@Test
	public void loginChecksThePassword() throws Exception {
		Client alice = login("alice@nate.com", "alice1");
		alice.await("loginComplete");
		assertEquals("앨리", alice.nate.getOwner().getNickName());
		assertNotNull(alice.nate.getTicket());
		assertTrue(alice.nate.getNS().isAlive());

		Client wrong = client();
		// StandInServer answers 301 when the account is unknown or the hash in LSIN does not
		// match. Login is then expected to return false and the connection thread to stop.
		assertFalse(wrong.nate.login("bob@nate.com", "nope"));
		wrong.await("loginError");
		assertFalse(wrong.nate.getNS().isAlive());
	}

	@Test
	public void preHashedPasswordAndSmsMode() throws Exception {
		NateonMessenger.isSMSmode = true;
		Client bob = client();
		// StandInServer compares md5 of the password followed by the id's part before "@nate.com",
		// so for bob that is md5("bob1bob"). With true, this value is expected to be sent as it
		// is.
		assertTrue(bob.nate.login("bob@nate.com", PasswordEncryptor.getMD5String("bob1bob"), true));
		bob.await("loginComplete");
		assertNull(bob.nate.getNS().grouplist);
		assertFalse(bob.saw("buddyListInit", 100));
	}

	@Test
	public void buddyListByGroup() throws Exception {
		login("bob@nate.com", "bob1").await("loginComplete");
		// bob logs in first so that StandInServer's reply to GLST carries an INFY line with his
		// status, which makes him O rather than F in alice's list.
		GroupList list = (GroupList) login("alice@nate.com", "alice1").await("buddyListInit")[0];
		List<String> seen = new ArrayList<String>();
		for (NateGroup g : list.getList())
			for (NateFriend f : g.getList())
				seen.add(g.getName() + ":" + f.getNateID() + ":" + f.getStatus() + ":" + f.getNickName());
		// The expected order follows the order of groups and buddies that the server reads from
		// its data file.
		assertEquals("[친구:bob@nate.com:O:밥, 회사:carol@nate.com:F:캐롤, 미분류:dave@nate.com:F:데이브]", seen.toString());

		Client carol = login("carol@nate.com", "carol1");
		assertEquals("dave@nate.com", ((NateFriend) carol.await("whoAddedMe")[0]).getNateID());
	}

	@Test
	public void hiddenLoginSendsX() throws Exception {
		Client bob = login("bob@nate.com", "bob1");
		// The flag is set after bob has logged in, so only alice logs in hidden; StandInCase
		// clears it again before each test.
		NateonMessenger.hiddenLogin = true;
		Client alice = login("alice@nate.com", "alice1");
		assertEquals("X", alice.nate.getOwner().getStatus());
		NateFriend seen = (NateFriend) bob.await("buddyModified")[0];
		assertEquals("X", seen.getStatus());
		// A hidden login should reach bob as a changed buddy, not as a buddy coming online.
		assertFalse(bob.saw("userOnline", 200));
	}

	@Test
	public void jvnLogin() throws Exception {
		JVNTool jvn = new JVNTool();
		jvn.portTest();
		assertEquals("8080 8081", jvn.getPorts());
		Client alice = client();
		// On a JVN port StandInServer answers REQS with the notification server's address and
		// closes the socket on LSIN, so this login has to move on to the notification port.
		assertTrue(alice.nate.login(jvn, "3.615", "alice@nate.com", "alice1"));
		alice.await("buddyListInit");
		assertTrue(alice.nate.getNS().isAlive());
	}

	@Test
	public void pingIsAnswered() throws Exception {
		Client alice = login("alice@nate.com", "alice1");
		Client bob = login("bob@nate.com", "bob1");
		// StandInCase sets the ping interval to 200 ms. The server closes a connection one round
		// after a PING that went unanswered.
		Thread.sleep(1000); // five PINGs: an unanswered one would end the connection
		assertTrue(alice.nate.getNS().isAlive());
		assertFalse(bob.saw("userOffline", 0));
	}

	@Test
	public void secondLoginKillsTheFirst() throws Exception {
		Client first = login("alice@nate.com", "alice1");
		login("alice@nate.com", "alice1");
		// When the same account logs in again, StandInServer sends KILL 0 to the older connection.
		first.await("killed");
		first.nate.getNS().join(2000);
		assertFalse(first.nate.getNS().isAlive());
	}

	@Test
	public void logoutIsSeenByBuddies() throws Exception {
		Client bob = login("bob@nate.com", "bob1");
		Client alice = login("alice@nate.com", "alice1");
		bob.await("userOnline");
		alice.nate.logout();
		// Once alice's socket closes, the server marks her F and sends NTFY F to everyone who has
		// her in their list and is present.
		assertEquals("alice@nate.com", ((NateFriend) bob.await("userOffline")[0]).getNateID());
		alice.nate.getNS().join(2000);
		assertFalse(alice.nate.getNS().isConnected());
	}
}
