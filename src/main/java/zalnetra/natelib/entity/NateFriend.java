/*
 * Holds one friend's ID, uid, status, names, tag, phone and FABR flags, plus the group it sits in.
 * Nick and real name never stay null or empty, because the setters fall back to the ID. The
 * constructors therefore set id before calling those setters.
 */
package zalnetra.natelib.entity;

/**
 * 네이트 친구 한 명
 * 닉네임과 이름은 비어 있으면 ID로 채운다 (정렬에서 비교하므로 null이면 안 됨)
 */
public class NateFriend {
	private String id = null;
	private String uid = "";
	/**
	 * Starts as "F", offline in the status letters.
	 */
	private String status = "F";
	private String nickName = null;
	private String realName = null;
	private String tag = "";
	private String phoneNumber = "";
	private String fabr = "1100"; //Forward Allow Block Reverse
	private NateGroup group = null;

	public NateFriend(String id) {
		this(id, "", "");
	}

	public NateFriend(String id, String name, String nick) {
		this.id = id;
		setRealName(name);
		setNickName(nick);
	}

	/**
	 * 로그인 응답 (LSIN)
	 */
	public NateFriend(String id, String nick, String name, String uid, String phone) {
		// Nick comes before name here but after it in the three-argument constructor, so the two
		// are swapped in this call.
		this(id, name, nick);
		this.uid = uid;
		this.phoneNumber = phone;
	}

	/**
	 * 친구 목록 한 줄 (LIST), FABR부터 14개 필드. 여섯째 이후는 쓰지 않는다.
	 */
	public NateFriend(String fabr, String id, String uid, String nick, String name,
			String phone, String... rest) {
		this(id, nick, name, uid, phone);
		this.fabr = fabr;
	}

	public String getID() {
		return id;
	}

	public String getNateID() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nick) {
		nickName = (nick == null || nick.length() == 0) ? id : nick;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String name) {
		realName = (name == null || name.length() == 0) ? id : name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getFABR() {
		return fabr;
	}

	public void setFABR(String fabr) {
		this.fabr = fabr;
	}

	/**
	 * FABR 중 한 글자(F, A, B, R)를 켜거나 끈다
	 */
	public void setFABR(boolean on, String flag) {
		// Example: fabr "1100" with setFABR(true, "B") sets index 2, giving "1110". A flag outside
		// F, A, B, R gives index -1 and throws.
		char[] tmp = fabr.toCharArray();
		tmp["FABR".indexOf(flag)] = on ? '1' : '0';
		fabr = new String(tmp);
	}

	public NateGroup getGroup() {
		return group;
	}

	public void setGroup(NateGroup group) {
		this.group = group;
	}

	public String getNameNick() {
		// Example: name "Kim" and nick "zed" give "Kim(zed)".
		return realName + "(" + nickName + ")";
	}

	public String getNameID() {
		return realName + "(" + id + ")";
	}
}
