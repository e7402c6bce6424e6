/*
 * Checks how the static view mode orders the friends in a group, how a group list sorts and
 * filters its groups, and what the list printers write.
 */
package zalnetra.natelib;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import zalnetra.natelib.entity.BuddyView;
import zalnetra.natelib.entity.GroupList;
import zalnetra.natelib.entity.NateFriend;
import zalnetra.natelib.entity.NateGroup;
import zalnetra.natelib.util.MsgUtil;

public class BuddyViewTest {

	/**
	 * The view mode is static, so it is reset after each test to keep the order seen by other
	 * tests unchanged.
	 */
	@After
	public void defaultView() {
		BuddyView.setViewMode(BuddyView.VIEW_NICK);
	}

	private static NateGroup group() {
		NateGroup g = new NateGroup("Y", "0", "친구");
		g.addList(new NateFriend("c@x", "Kim", "zed"));
		g.addList(new NateFriend("a@x", "Lee", "amy"));
		g.addList(new NateFriend("b@x", "Kim", "bob"));
		return g;
	}

	private static String order(int mode) {
		BuddyView.setViewMode(mode);
		NateGroup g = group();
		g.sortList();
		List<String> ids = new ArrayList<String>();
		for (NateFriend f : g.getList())
			ids.add(f.getNateID());
		return ids.toString();
	}

	@Test
	public void viewModeOrdersFriends() {
		// The friends are (ID, name, nick): c@x Kim zed, a@x Lee amy, b@x Kim bob. By nick, amy,
		// bob, zed gives a, b, c. By name alone, the two Kims keep their insertion order, c then
		// b, before Lee. By name then ID or nick, Kim(b@x) or Kim(bob) comes first.
		assertEquals("[a@x, b@x, c@x]", order(BuddyView.VIEW_NICK));
		assertEquals("[a@x, b@x, c@x]", order(BuddyView.VIEW_ID));
		assertEquals("[c@x, b@x, a@x]", order(BuddyView.VIEW_NAME));
		assertEquals("[b@x, c@x, a@x]", order(BuddyView.VIEW_NAME_ID));
		assertEquals("[b@x, c@x, a@x]", order(BuddyView.VIEW_NAME_NICK));
	}

	@Test
	public void sortGroupKeepsVisibleAndUngroupedLast() {
		GroupList list = new GroupList(2, new NateGroup("Y", "2", "회사"));
		list.add(3, new NateGroup("Y", "3", "Alpha"));
		list.add(4, new NateGroup("Y", "4", "미분류"));
		list.add(5, new NateGroup("Y", "5", "기타"));
		list.add(7, new NateGroup("Y", "7", "가족"));
		list.add(8, new NateGroup("N", "8", "숨김"));
		// count is one past the highest slot, 8, not the six groups added; the sort drops the
		// group marked N and keeps 미분류 last.
		assertEquals(9, list.count());
		list.sortGroup();
		List<String> names = new ArrayList<String>();
		for (NateGroup g : list.getList())
			names.add(g.getName());
		assertEquals("[가족, 회사, Alpha, 기타, 미분류]", names.toString());
	}

	@Test
	public void listsPrintEachFriend() {
		GroupList list = new GroupList();
		list.add(0, group());
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = MsgUtil.out;
		// Output is captured by swapping the shared MsgUtil.out and restored afterwards.
		MsgUtil.out = new PrintStream(printed, true);
		list.listNameId();
		list.listNameNick();
		MsgUtil.out = out;
		assertEquals("Kim(c@x)\nLee(a@x)\nKim(b@x)\nKim(zed)\nLee(amy)\nKim(bob)\n", printed.toString());
	}
}
