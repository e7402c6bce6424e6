package zalnetra.natelib.msg;

import zalnetra.natelib.entity.NateFriend;
import zalnetra.natelib.util.MsgUtil;

/**
 * 쪽지 (CTOC 본문). 첫 줄 IMSG, "키:값" 머리 줄들, 빈 줄, 내용:
 * "IMSG\r\nref:받는ID\r\n\r\n내용"
 */
public class InstanceMessage {
	private String body = null;
	private String ref = null;
	private String text = "";
	private NateFriend friend = null;

	public InstanceMessage(String body) {
		this.body = body;
		int end = body.indexOf("\r\n\r\n");
		String head = end < 0 ? body : body.substring(0, end);
		if (end >= 0)
			text = body.substring(end + 4);
		for (String line : head.split("\r\n")) {
			if (line.startsWith("ref:"))
				ref = MsgUtil.getProperty(line);
		}
	}

	/**
	 * 보낸 친구
	 */
	public NateFriend getFriend() {
		return friend;
	}

	public void setFriend(NateFriend friend) {
		this.friend = friend;
	}

	/**
	 * 받는 친구의 ID
	 */
	public String getRef() {
		return ref;
	}

	public String getText() {
		return text;
	}

	public String toString() {
		return body;
	}
}
