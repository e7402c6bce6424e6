/*
 * Exercises buddy requests, blocking, removal and group edits against a server, logging in as
 * several accounts. Each check that a change was stored logs in again and reads the fresh buddy
 * list.
 */
package zalnetra.natelib;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import zalnetra.natelib.entity.GroupList;
import zalnetra.natelib.entity.NateFriend;
import zalnetra.natelib.entity.NateGroup;

public class BuddyGroupTest extends StandInCase {

	@Test
	public void acceptedRequestPutsEachInTheOthersList() throws Exception {
		Client carol = login("carol@nate.com", "carol1");
		Client bob = login("bob@nate.com", "bob1");
		// The request message travels URL-encoded; bob's side sees the decoded tag "hi bob".
		carol.nate.getNS().requestAdd("bob@nate.com", "hi%20bob");
		NateFriend asker = (NateFriend) bob.await("whoAddedMe")[0];
		assertEquals("carol@nate.com", asker.getNateID());
		assertEquals("hi bob", asker.getTag());
		bob.nate.getNS().sendADSB(true, asker);
		// Acceptance adds each user to the other's list; until polls because both updates arrive
		// asynchronously.
		until(() -> carol.nate.getNS().grouplist.getGroup(0).get().getFriend("bob@nate.com") != null);
		until(() -> bob.nate.getNS().friendMap.containsKey("carol@nate.com"));
	}

	@Test
	public void rejectedRequestAddsNobody() throws Exception {
		Client dave = login("dave@nate.com", "dave1");
		Client bob = login("bob@nate.com", "bob1");
		dave.nate.getNS().requestAdd("bob@nate.com", "");
		bob.nate.getNS().sendADSB(false, (NateFriend) bob.await("whoAddedMe")[0]);
		// After a rejection, no buddyListModified reaches the asker during the wait, and neither
		// side lists the other, even on a new login.
		assertFalse(dave.saw("buddyListModified", 300));
		assertNull(dave.nate.getNS().grouplist.getFriend("bob@nate.com"));
		assertNull(login("bob@nate.com", "bob1").nate.getNS().grouplist.getFriend("dave@nate.com"));
	}

	@Test
	public void blockAndRemove() throws Exception {
		Client alice = login("alice@nate.com", "alice1");
		NateFriend bob = alice.nate.getNS().grouplist.getFriend("bob@nate.com");
		// The flags change at once, before the server answers; the second buddyModified carries
		// the same friend object, and a new login shows the block was stored.
		alice.nate.getNS().sendBlock(bob, true);
		assertEquals("1111", bob.getFABR());
		alice.await("buddyModified");
		assertSame(bob, alice.await("buddyModified")[0]); // the server's acknowledgement
		assertEquals("1111", login("alice@nate.com", "alice1").nate.getNS().friendMap.get("bob@nate.com").getFABR());

		Client again = login("alice@nate.com", "alice1");
		NateFriend carol = again.nate.getNS().grouplist.getFriend("carol@nate.com");
		again.nate.getNS().removeBuddy(carol);
		assertNull(again.nate.getNS().grouplist.getFriend("carol@nate.com"));
		// removeBuddy drops carol locally at once; the pause gives the server time to apply it
		// before the next login reads the list.
		Thread.sleep(200);
		assertNull(login("alice@nate.com", "alice1").nate.getNS().grouplist.getFriend("carol@nate.com"));
	}

	@Test
	public void groupChangesStayForTheNextLogin() throws Exception {
		Client alice = login("alice@nate.com", "alice1");
		NotificationProcessor ns = alice.nate.getNS();
		ns.addGroup("가족 모임");
		alice.await("buddyListModified");
		// The new group is listed first and 미분류 stays last.
		assertEquals("[가족 모임, 친구, 회사, 미분류]", names(ns.grouplist));

		ns.renameGroup(ns.grouplist.getGroup("회사"), "직장");
		NateGroup family = ns.grouplist.getGroup("가족 모임");
		ns.moveGroup(ns.grouplist.getFriend("bob@nate.com"), "0", family.getNumber());
		ns.removeGroup(ns.grouplist.getGroup("친구"));
		assertEquals("[가족 모임, 직장, 미분류]", names(ns.grouplist));
		assertSame(family, ns.grouplist.getFriend("bob@nate.com").getGroup());
		Thread.sleep(200);

		GroupList next = login("alice@nate.com", "alice1").nate.getNS().grouplist;
		assertEquals("[가족 모임, 직장, 미분류]", names(next));
		assertEquals("가족 모임", next.getFriend("bob@nate.com").getGroup().getName());
	}

	private static String names(GroupList list) {
		List<String> names = new ArrayList<String>();
		for (NateGroup g : list.getList())
			names.add(g.getName());
		return names.toString();
	}
}
