/*
 * Builds the text of one HTTP/1.0 request. Cookie and Referer are public and survive set, so one
 * object can carry a session across requests.
 */
package zalnetra.natelib.util;

/**
 * HTTP 요청 하나. Cookie, Referer는 다음 요청에도 남는다 (set은 본문만 지운다)
 */
public class HttpOutgoingMsg {
	public String Cookie = null;
	public String Referer = null;
	private String method = null;
	private String host = null;
	private String path = null;
	private String body = null;

	public HttpOutgoingMsg(String method, String host, String path) {
		set(method, host, path);
	}

	public void set(String method, String host, String path) {
		this.method = method;
		this.host = host;
		this.path = path;
		// Clearing the body keeps the form of one request out of the next.
		body = null;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getURL() {
		return "http://" + host + path;
	}

	/**
	 * 요청 전문. 프록시를 거치면 요청 줄에 절대 URL을 쓴다
	 */
	public String toString(boolean viaProxy) {
		StringBuffer sb = new StringBuffer();
		sb.append(method).append(' ').append(viaProxy ? getURL() : path).append(" HTTP/1.0\r\n");
		sb.append("Host: ").append(host).append("\r\n");
		if (Referer != null)
			sb.append("Referer: ").append(Referer).append("\r\n");
		if (Cookie != null)
			sb.append("Cookie: ").append(Cookie).append("\r\n");
		if (body != null) {
			sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
			// The length is the body's char count.
			sb.append("Content-Length: ").append(body.length()).append("\r\n");
		}
		sb.append("\r\n");
		if (body != null)
			sb.append(body);
		return sb.toString();
	}
}
