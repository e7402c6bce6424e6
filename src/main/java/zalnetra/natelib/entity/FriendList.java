/*
 * Ordered list of friends, searched by a linear scan on ID or uid where the first match wins. add
 * does not check for duplicates, so callers use isNew first when that matters.
 */
package zalnetra.natelib.entity;

import java.util.ArrayList;

import zalnetra.natelib.util.MsgUtil;

/**
 * 친구 목록 (그룹 하나, 또는 로그인 중 그룹에 아직 안 들어간 친구들)
 */
public class FriendList {
	private ArrayList<NateFriend> friends = new ArrayList<NateFriend>();

	public void add(NateFriend friend) {
		friends.add(friend);
	}

	public int count() {
		return friends.size();
	}

	public NateFriend find(String id) {
		return getFriend(id);
	}

	public NateFriend getFriend(String id) {
		for (NateFriend f : friends) {
			if (f.getID().equals(id))
				return f;
		}
		return null;
	}

	public NateFriend getFriendUid(String uid) {
		for (NateFriend f : friends) {
			if (f.getUid().equals(uid))
				return f;
		}
		return null;
	}

	public void remove(NateFriend friend) {
		friends.remove(friend);
	}

	/**
	 * 맨 앞의 친구를 꺼낸다
	 */
	public NateFriend popup() {
		// Throws IndexOutOfBoundsException on an empty list.
		return friends.remove(0);
	}

	public boolean isNew(NateFriend friend) {
		return getFriend(friend.getID()) == null;
	}

	/**
	 * INFY로 받은 상태, 닉, 이름, 한마디를 반영한다
	 */
	public boolean setFriendStatus(String id, String status, String nick, String name, String comment) {
		// An unknown ID returns false and changes nothing; an empty nick or name falls back to the
		// ID through the setters.
		NateFriend f = getFriend(id);
		if (f == null)
			return false;
		f.setStatus(status);
		f.setNickName(nick);
		f.setRealName(name);
		f.setTag(comment);
		return true;
	}

	public ArrayList<NateFriend> getFriendList() {
		// The live list, not a copy, so changes made through it show here.
		return friends;
	}

	public void listNameID() {
		for (NateFriend f : friends)
			MsgUtil.out.println(f.getNameID());
	}

	public void listNameNick() {
		for (NateFriend f : friends)
			MsgUtil.out.println(f.getNameNick());
	}
}
