/*
 * Plain HTTP/1.0 over a raw socket. makeConnection connects to the proxy named by http.proxyHost
 * and http.proxyPort (port 80 by default), or else to the host on port 80. navigate sends one
 * request and reads until the server closes, then closes the socket, so each request needs its own
 * makeConnection.
 */
package zalnetra.natelib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * HTTP/1.0 클라이언트. http.proxyHost / http.proxyPort 가 있으면 그 프록시로 연결한다
 */
public class HttpClient {
	private Socket socket = null;
	private boolean viaProxy = false;
	private HttpOutgoingMsg message = null;
	private String visitedURL = null;

	public void makeConnection(String host) throws IOException {
		String proxy = System.getProperty("http.proxyHost");
		viaProxy = proxy != null && proxy.length() > 0;
		if (viaProxy)
			socket = new Socket(proxy, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		else
			socket = new Socket(host, 80);
	}

	public void setMessage(HttpOutgoingMsg message) {
		this.message = message;
	}

	/**
	 * 요청을 보내고 응답 전체(상태 줄, 헤더 포함)를 돌려준다
	 */
	public String navigate() throws IOException {
		socket.getOutputStream().write(message.toString(viaProxy).getBytes("UTF8"));
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			response.write(buf, 0, n);
		socket.close();
		visitedURL = message.getURL();
		// Headers and body are decoded together as one UTF-8 string.
		return response.toString("UTF8");
	}

	public String getVisitedURL() {
		return visitedURL;
	}
}
