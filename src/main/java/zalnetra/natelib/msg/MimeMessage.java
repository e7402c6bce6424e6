package zalnetra.natelib.msg;

import zalnetra.natelib.util.MsgUtil;

/**
 * 대화방 메세지: "MESG 0 보낸ID MSG 내용" (내용은 sendMessage가 인코딩한 그대로)
 */
public class MimeMessage {
	private String sender = null;
	private String type = "MSG";
	private String message = "";

	public MimeMessage(String line) {
		String[] tmp = line.split(" ", 5);
		sender = tmp[2];
		type = tmp[3];
		if (tmp.length > 4)
			message = MsgUtil.getRealString(tmp[4].replaceAll("%0A", "\n"));
	}

	public MimeMessage(String id, String type) {
		this.sender = id;
		this.type = type;
	}

	/**
	 * 내가 보낸 메세지를 화면에 보일 때 (nameid: 이름(ID))
	 */
	public MimeMessage(String nameid, boolean received) {
		this.sender = nameid;
	}

	public String getSender() {
		return sender;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
