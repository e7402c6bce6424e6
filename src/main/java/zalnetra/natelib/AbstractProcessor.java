/*
 * One TCP connection to the server, shared by the notification and chat-session processors.
 * connect opens the socket and wraps its streams. sendCommand stamps each command with the running
 * transaction number and writes it as UTF-8. receiveRaw reads one line, and receiveBody then reads
 * a byte-counted body from the same buffered stream, so a line and its body must be read in that
 * order on one thread.
 */
package zalnetra.natelib;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import zalnetra.natelib.util.MsgUtil;

/**
 * 서버와의 TCP 연결 하나 (NotificationProcessor, SwitchBoardSession 공통)
 * 명령은 "CMD trid args\r\n" 형태의 UTF-8 한 줄로 보낸다.
 */
public abstract class AbstractProcessor extends Thread {
	protected NateonMessenger nate = null;
	protected String host = null;
	/**
	 * Goes up by one after each command that was fully written; a failed write leaves it
	 * unchanged, so that number is used again.
	 */
	protected int trid = 1;
	protected Socket socket = null;
	protected OutputStream out = null;
	/**
	 * volatile, so threads polling it see the newest value.
	 */
	protected volatile String lastResponse = null;
	private BufferedInputStream in = null;
	private int typeId = 0;
	private int mode = 0;

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * 앞의 연결은 닫고 새로 연결한다 (디스패치 서버 -> 알림 서버)
	 */
	public void connect(String host, int port) throws IOException {
		disconnect();
		this.host = host;
		socket = new Socket(host, port);
		in = new BufferedInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	public boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	public void disconnect() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}

	public void sendCommand(String cmd, String args) throws IOException {
		// Example: with trid 3, sendCommand("LSIN", "a b") writes "LSIN 3 a b" plus CRLF; with
		// null args the line ends right after the number.
		sendRaw(cmd + " " + trid + (args == null ? "" : " " + args) + "\r\n");
		trid++;
	}

	public void send(String cmd, String args) throws IOException {
		sendCommand(cmd, args);
	}

	public void sendRaw(String msg) throws IOException {
		MsgUtil.println(">>>" + msg);
		out.write(msg.getBytes("UTF8"));
		out.flush();
	}

	public String receive() throws IOException {
		return receiveRaw();
	}

	/**
	 * CR/LF 없는 한 줄. 연결이 끝나면 "null"
	 */
	public String receiveRaw() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b = 0;
		try {
			// Bytes are gathered before decoding, so a multi-byte UTF-8 character stays whole; CR
			// is dropped and LF ends the line.
			while ((b = in.read()) != -1 && b != '\n') {
				if (b != '\r')
					line.write(b);
			}
		} catch (SocketException e) {
			b = -1;
		}
		// The string "null" marks a closed connection only when nothing was read; a last line
		// without LF is still returned as text.
		if (b == -1 && line.size() == 0)
			return "null";
		return line.toString("UTF8");
	}

	/**
	 * 줄과 같은 버퍼에서 len 바이트를 읽는다 (CTOC 본문)
	 */
	public String receiveBody(int len) throws IOException {
		// len counts bytes, not chars. Reading from in rather than the socket picks up body bytes
		// already buffered behind the line; a stream that ends early yields only what arrived.
		byte[] body = new byte[len];
		int n = 0;
		while (n < len) {
			int r = in.read(body, n, len - n);
			if (r == -1)
				break;
			n += r;
		}
		return new String(body, 0, n, "UTF8");
	}
}
