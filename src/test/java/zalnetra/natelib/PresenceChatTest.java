/*
 * Checks what a logged-in messenger passes on to buddies and to its own listeners. These are
 * status, nickname and phone changes (NTFY, NNIK and NPRF lines from StandInServer). They also
 * include instant messages, sent directly or held until the recipient sends its status, and
 * switchboard chats with messages, typing notices and members leaving. Replies arrive on other
 * threads, so each test waits for recorded events or polls a condition with until.
 */
package zalnetra.natelib;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.StandInServer;
import zalnetra.natelib.entity.NateFriend;
import zalnetra.natelib.event.NateAdapter;
import zalnetra.natelib.msg.InstanceMessage;
import zalnetra.natelib.msg.MimeMessage;

public class PresenceChatTest extends StandInCase {

	@Test
	public void statusNickAndProfileReachBuddies() throws Exception {
		Client alice = login("alice@nate.com", "alice1");
		Client bob = login("bob@nate.com", "bob1");
		// These two awaits take bob's arrival off the queue, so the next buddyModified can only be
		// the change to A.
		alice.await("userOnline");
		alice.await("buddyModified");
		bob.nate.setMyStatus("A");
		assertEquals("A", ((NateFriend) alice.await("buddyModified")[0]).getStatus());
		// Status X goes out as NTFY with X, which alice is expected to treat as bob going offline;
		// O then brings him back as userOnline.
		bob.nate.setMyStatus("X");
		alice.await("userOffline");
		bob.nate.setMyStatus("O");
		assertEquals("bob@nate.com", ((NateFriend) alice.await("userOnline")[0]).getNateID());

		// The test keeps alice's existing NateFriend for bob and checks that the nick and phone
		// changes update that same object in place.
		NateFriend seen = alice.nate.getNS().friendMap.get("bob@nate.com");
		bob.nate.getNS().setMyNickName("바비");
		alice.await("buddyListModified");
		assertEquals("바비", seen.getNickName());
		// The server stores t[2] as the phone and sends NPRF with FIPN to watchers. No listener
		// event is awaited for it, so the test polls the field.
		bob.nate.getNS().sendCommand("CPRF", "01099990000");
		until(() -> seen.getPhoneNumber().equals("01099990000"));
	}

	@Test
	public void ownerHoldsNewStatusAndNickWhenNotified() throws Exception {
		Client alice = login("alice@nate.com", "alice1");
		final List<String> seen = new ArrayList<String>();
		alice.nate.addNateListener(new NateAdapter() {
			public void OwnerStatusUpdated() {
				// The owner is read inside the callback, to capture what it holds at the moment of
				// notification.
				seen.add(alice.nate.getOwner().getStatus() + " " + alice.nate.getOwner().getNickName());
			}
		});
		alice.nate.setMyStatus("A");
		alice.nate.getNS().setMyNickName("앨리스");
		// The first notification follows the status change and comes before the nick change, so it
		// must already show A with the old nick.
		assertEquals("[A 앨리, A 앨리스]", seen.toString());
	}

	@Test
	public void instantMessagesOnlineAndOffline() throws Exception {
		Client alice = login("alice@nate.com", "alice1");
		Client bob = login("bob@nate.com", "bob1");
		// An IMSG body is a ref header, a blank line, then the text, which may span lines; the
		// server reads the CTOC body by its byte length.
		alice.nate.getNS().sendIMessage(new InstanceMessage("IMSG\r\nref:bob@nate.com\r\n\r\n안녕, bob\r\n둘째 줄"));
		InstanceMessage im = (InstanceMessage) bob.await("instanceMessageReceived")[0];
		assertEquals("안녕, bob\r\n둘째 줄", im.getText());
		assertEquals("alice@nate.com", im.getFriend().getNateID());

		alice.nate.getNS().sendIMessage(new InstanceMessage("IMSG\r\nref:carol@nate.com\r\n\r\n나중에 봐"));
		// The pause lets the server store the IMSG for carol, who has no connection yet. It
		// replays stored messages as PMSG when her ONST arrives.
		Thread.sleep(200);
		Client carol = login("carol@nate.com", "carol1");
		im = (InstanceMessage) carol.await("instanceMessageReceived")[0];
		assertEquals("나중에 봐", im.getText());
		assertEquals("alice@nate.com", im.getFriend().getNateID());
	}

	@Test
	public void chat() throws Exception {
		Client alice = login("alice@nate.com", "alice1");
		Client bob = login("bob@nate.com", "bob1");
		// bob is expected to get a session of his own in the same room.
		SwitchBoardSession a = alice.nate.getNS().procOpenChat("alice@nate.com", "bob@nate.com");
		SwitchBoardSession b = (SwitchBoardSession) bob.await("switchboardSessionStarted")[0];
		until(() -> a.isInFriend("bob@nate.com") && b.isInFriend("alice@nate.com"));
		assertFalse(bob.saw("switchboardSessionStarted", 100));

		// A literal % next to %20 and %09 would be altered by any encoding that decodes too much,
		// or by one that decodes too little.
		String text = "50% off\tnow %20 %09\nsecond line";
		assertTrue(a.sendMessage(text));
		// The server answers each MESG with 280 to the sender and forwards the rest of the line to
		// every other member.
		Object[] got = bob.await("chatMessageReceived");
		assertEquals(text, ((MimeMessage) got[2]).getMessage());
		assertEquals("alice@nate.com", ((NateFriend) got[1]).getNateID());
		got = alice.await("chatMessageReceived"); // the local echo, once the switchboard took it
		assertEquals(text, ((MimeMessage) got[2]).getMessage());
		assertSame(alice.nate.getOwner(), got[1]);

		// The two typing notices are expected at alice in the order sent, 1 then 0.
		b.progressTyping(1);
		b.progressTyping(0);
		assertEquals(1, alice.await("progressTyping")[2]);
		assertEquals(0, alice.await("progressTyping")[2]);

		// The server ends a member on a QUIT line or a closed socket, removes it from the room and
		// sends QUIT 0 with its id to each member left.
		a.close();
		assertEquals("QUIT", ((MimeMessage) bob.await("chatMessageReceived")[2]).getType());
		until(() -> !b.isConnected() && !bob.nate.sessionList.contains(b));
		alice.await("switchboardSessionEnded");
		// Only one end event is expected.
		assertFalse(alice.saw("switchboardSessionEnded", 200));
	}

	@Test
	public void groupChatEndsWithItsLastMember() throws Exception {
		Client alice = login("alice@nate.com", "alice1");
		List<SwitchBoardSession> room = new ArrayList<SwitchBoardSession>();
		for (Client c : new Client[] { alice, login("bob@nate.com", "bob1"), login("carol@nate.com", "carol1") }) {
			// Every member enters the same room name. The server sends the newcomer one USER line
			// per member already there, and sends each of those members a JOIN.
			room.add(new SwitchBoardSession(c.nate, StandInServer.HOST, StandInServer.SWITCHBOARD_PORT, "room"));
			// alice does not count herself, so with n sessions in the room she should see n-1
			// friends.
			until(() -> room.get(0).getFriendCount() == room.size() - 1);
		}
		// carol leaves first; bob is still in the room, so alice's session stays open.
		room.get(2).close();
		until(() -> room.get(0).getFriendCount() == 1);
		assertFalse(alice.saw("switchboardSessionEnded", 100));
		room.get(1).close();
		alice.await("switchboardSessionEnded");
	}

	@Test
	public void chatWithNobodyRefusesToSend() throws Exception {
		Client alice = login("alice@nate.com", "alice1");
		SwitchBoardSession a = alice.nate.getNS().procOpenChat("alice@nate.com", "carol@nate.com");
		// carol is not logged in, so nobody joins and sending is expected to fail.
		assertFalse(a.sendMessage("hello?"));
	}
}
