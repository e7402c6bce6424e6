package zalnetra.natelib.msg;

/**
 * 서버 응답 한 줄과 그 요청의 트랜잭션 번호
 */
public class Message {
	private String message = null;
	private int trid = 0;

	public void SetMessage(String message, int trid) {
		this.message = message;
		this.trid = trid;
	}
}
