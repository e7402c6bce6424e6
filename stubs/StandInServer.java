/*
 * STAND-IN, not the real service: a small server that plays the messenger's servers (dispatch,
 * notification, JVN, switchboard, file relay) and its SMS web site on this machine, so that the
 * library's code can run here. Accounts, groups and buddy lists come from a data file
 * (stubs/users.txt); state is kept in memory and every reply is computed from it.
 *
 *   java -cp target/classes:target/test-classes stubs.StandInServer [stubs/users.txt]
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
	public static final String HOST = "127.0.0.1";
	public static final int DISPATCH_PORT = 5004, NOTIFICATION_PORT = 5005, SWITCHBOARD_PORT = 5006,
			RELAY_PORT = 5007, HTTP_PORT = 8088;
	static final int[] JVN_PORTS = { 8080, 8081 };

	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, Account> tickets = new HashMap<>();
	final Map<String, List<SbConn>> rooms = new HashMap<>();
	final Map<String, Socket> relayWaiting = new HashMap<>();
	final List<ServerSocket> listeners = new ArrayList<>();
	final List<Thread> acceptors = new ArrayList<>();
	final List<Socket> sockets = new CopyOnWriteArrayList<>();
	final long pingMillis;
	int counter = 1000;
	volatile boolean running = true;

	static class Account {
		String id, pass, nick, name, phone, uid, status = "F";
		int sms;
		TreeMap<Integer, String> groups = new TreeMap<>();
		LinkedHashMap<String, Entry> buddies = new LinkedHashMap<>();
		List<String[]> offlineMessages = new ArrayList<>();
		NsConn conn;
	}

	static class Entry {
		String fabr;
		int group;

		Entry(String fabr, int group) {
			this.fabr = fabr;
			this.group = group;
		}
	}

	public StandInServer(String dataFile, long pingMillis) throws IOException {
		this.pingMillis = pingMillis;
		for (String line : Files.readAllLines(Paths.get(dataFile))) {
			String[] t = line.trim().split("\\s+");
			if (t[0].equals("user")) {
				Account a = new Account();
				a.id = t[1]; a.pass = t[2]; a.nick = t[3]; a.name = t[4]; a.phone = t[5];
				a.sms = Integer.parseInt(t[6]);
				a.uid = String.valueOf(counter++);
				accounts.put(a.id, a);
			} else if (t[0].equals("group")) {
				accounts.get(t[1]).groups.put(Integer.parseInt(t[2]), t[3]);
			} else if (t[0].equals("buddy")) {
				accounts.get(t[1]).buddies.put(t[2], new Entry(t[3], t.length > 4 ? Integer.parseInt(t[4]) : -1));
			}
		}
	}

	public static void main(String[] args) throws Exception {
		new StandInServer(args.length > 0 ? args[0] : "stubs/users.txt", 30000).start();
		System.out.println("stand-in listening on " + HOST + ": dispatch " + DISPATCH_PORT + ", notification "
				+ NOTIFICATION_PORT + ", JVN 8080 8081, switchboard " + SWITCHBOARD_PORT + ", relay " + RELAY_PORT
				+ ", SMS web (HTTP proxy) " + HTTP_PORT);
		Thread.currentThread().join();
	}

	public StandInServer start() throws IOException {
		for (int port : new int[] { DISPATCH_PORT, NOTIFICATION_PORT, JVN_PORTS[0], JVN_PORTS[1] })
			listen(port, s -> new NsConn(s).run());
		listen(SWITCHBOARD_PORT, s -> new SbConn(s).run());
		listen(RELAY_PORT, this::relay);
		listen(HTTP_PORT, s -> {
			try (s) {
				http(s);
			}
		});
		thread(this::pinger);
		return this;
	}

	/** Returns once every port is free again: a listener is released only when its accept thread ends. */
	public void stop() throws Exception {
		running = false;
		for (ServerSocket ss : listeners)
			ss.close();
		for (Socket s : sockets)
			s.close();
		for (Thread t : acceptors)
			t.join(5000);
	}

	interface Handler {
		void handle(Socket s) throws Exception;
	}

	void listen(int port, Handler h) throws IOException {
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName(HOST));
		listeners.add(ss);
		acceptors.add(thread(() -> {
			while (running) {
				Socket s = ss.accept();
				sockets.add(s);
				thread(() -> {
					try {
						h.handle(s);
					} finally {
						sockets.remove(s);
					}
				});
			}
		}));
	}

	interface Job {
		void run() throws Exception;
	}

	static Thread thread(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				// the connection or the listener was closed
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** One line without CR/LF, or null at the end of the stream. */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n')
			if (b != '\r')
				line.write(b);
		return b == -1 && line.size() == 0 ? null : line.toString("UTF-8");
	}

	static void write(OutputStream out, String text) throws IOException {
		synchronized (out) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	synchronized String newId() {
		return String.valueOf(counter++);
	}

	/**
	 * Accounts that have a in their list and are present (have sent ONST; an SMS-only login never
	 * does): they get a's presence and nick changes.
	 */
	List<Account> watchers(Account a) {
		List<Account> list = new ArrayList<>();
		for (Account w : accounts.values())
			if (w.conn != null && w.conn.present && w.buddies.containsKey(a.id))
				list.add(w);
		return list;
	}

	void notifyWatchers(Account a, String line) throws IOException {
		for (Account w : watchers(a))
			w.conn.send(line);
	}

	void pinger() throws Exception {
		while (running) {
			Thread.sleep(pingMillis);
			for (Account a : accounts.values()) {
				NsConn c = a.conn;
				if (c == null || !c.present)
					continue;
				if (c.awaitingPing)
					c.socket.close(); // the last PING went unanswered
				else {
					c.awaitingPing = true;
					c.send("PING 0");
				}
			}
		}
	}

	/** Dispatch, notification and JVN connections: one protocol, one handler. */
	class NsConn {
		final Socket socket;
		final InputStream in;
		final OutputStream out;
		Account acct;
		volatile boolean present, awaitingPing;

		NsConn(Socket socket) throws IOException {
			this.socket = socket;
			in = new BufferedInputStream(socket.getInputStream());
			out = socket.getOutputStream();
		}

		void send(String line) throws IOException {
			write(out, line + "\r\n");
		}

		void run() throws Exception {
			try {
				String line;
				while ((line = readLine(in)) != null) {
					try {
						synchronized (StandInServer.this) {
							command(line, line.split(" "));
						}
					} catch (RuntimeException e) {
						System.err.println("stand-in: " + line + ": " + e);
					}
				}
			} finally {
				socket.close();
				synchronized (StandInServer.this) {
					if (acct != null && acct.conn == this) {
						acct.conn = null;
						acct.status = "F";
						notifyWatchers(acct, "NTFY 0 " + acct.id + " F");
					}
				}
			}
		}

		void command(String line, String[] t) throws Exception {
			switch (t[0]) {
			case "PVER": case "AUTH": case "PORT":
				send(line);
				break;
			case "REQS":
				send("REQS " + t[1] + " DES " + HOST + " " + NOTIFICATION_PORT);
				break;
			case "LSIN": // only the notification server logs in; dispatch and JVN hand it out with REQS
				if (socket.getLocalPort() == NOTIFICATION_PORT)
					login(t);
				else
					socket.close();
				break;
			case "LIST":
				list(t[1]);
				break;
			case "GLST":
				groups(t[1]);
				break;
			case "ONST":
				acct.status = t[2];
				present = true;
				notifyWatchers(acct, "NTFY 0 " + acct.id + " " + acct.status);
				for (String[] m : acct.offlineMessages)
					ctoc("PMSG", m[0], m[1]);
				acct.offlineMessages.clear();
				break;
			case "CNIK":
				acct.nick = t[2];
				notifyWatchers(acct, "NNIK 0 " + acct.id + " " + acct.nick);
				break;
			case "CPRF":
				acct.phone = t[2];
				notifyWatchers(acct, "NPRF 0 " + acct.id + " FIPN " + acct.phone);
				break;
			case "CTOC":
				byte[] body = in.readNBytes(Integer.parseInt(t[4]));
				Account to = accounts.get(t[2]);
				String text = new String(body, StandardCharsets.UTF_8);
				if (to != null && to.conn != null)
					to.conn.ctoc("CTOC", acct.id, text);
				else if (to != null && text.startsWith("IMSG"))
					to.offlineMessages.add(new String[] { acct.id, text });
				break;
			case "RESS":
				send("RESS " + t[1] + " " + HOST + " " + SWITCHBOARD_PORT + " " + newId());
				break;
			case "REFR":
				send("REFR " + t[1] + " " + HOST + " " + RELAY_PORT + " " + newId());
				break;
			case "ADSB":
				addRequest(t);
				break;
			case "ADDB":
				Entry e = acct.buddies.get(t[4]);
				char[] f = e.fabr.toCharArray();
				f[2] = t[2].equals("BL") ? '1' : '0';
				e.fabr = new String(f);
				send("ADDB " + t[1] + " " + t[3]);
				break;
			case "RMVB":
				acct.buddies.remove(t[4]);
				send(line);
				break;
			case "ADDG":
				int number = acct.groups.isEmpty() ? 0 : acct.groups.lastKey() + 1;
				acct.groups.put(number, t[3]);
				send("ADDG " + t[1] + " " + t[2] + " " + number);
				break;
			case "RENG":
				acct.groups.put(Integer.parseInt(t[3]), t[4]);
				break;
			case "RMVG":
				int removed = Integer.parseInt(t[3]);
				acct.groups.remove(removed);
				for (Entry b : acct.buddies.values())
					if (b.group == removed)
						b.group = -1;
				break;
			case "MVBG":
				String[] move = readLine(in).split(" "); // 0 uid id from to
				acct.buddies.get(move[2]).group = Integer.parseInt(move[4]);
				break;
			case "PING":
				awaitingPing = false;
				break;
			default: // JVNTool's TEST and anything unknown
			}
		}

		void ctoc(String cmd, String from, String body) throws IOException {
			write(out, cmd + " 0 " + from + " " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n" + body);
		}

		void login(String[] t) throws Exception {
			Account a = accounts.get(t[2]);
			String salt = t[2].endsWith("@nate.com") ? t[2].substring(0, t[2].indexOf('@')) : t[2];
			if (a == null || !md5(a.pass + salt).equals(t[3])) {
				send("301 " + t[1]);
				return;
			}
			if (a.conn != null)
				try {
					a.conn.send("KILL 0");
				} catch (IOException e) { // it has closed already, and lets go of the account once its run ends
				}
			a.conn = this;
			acct = a;
			String ticket = newId() + "T" + a.uid;
			tickets.put(ticket, a);
			send("LSIN " + t[1] + " " + a.nick + " " + a.name + " " + a.uid + " " + a.phone + " 0 " + ticket);
		}

		void list(String trid) throws IOException {
			if (acct.buddies.isEmpty())
				send("LIST " + trid + " 0 0");
			int i = 0;
			for (Map.Entry<String, Entry> b : acct.buddies.entrySet()) {
				Account f = accounts.get(b.getKey());
				send("LIST " + trid + " " + i++ + " " + acct.buddies.size() + " " + b.getValue().fabr + " " + f.id
						+ " " + f.uid + " " + f.nick + " " + f.name + " " + f.phone + " 0 0 0 0 0 0 0 0");
			}
		}

		void groups(String trid) throws IOException {
			List<String> lines = new ArrayList<>();
			for (Map.Entry<Integer, String> g : acct.groups.entrySet())
				lines.add("1 Y " + g.getKey() + " " + g.getValue());
			for (Map.Entry<String, Entry> b : acct.buddies.entrySet()) {
				Account f = accounts.get(b.getKey());
				if (b.getValue().group >= 0)
					lines.add("0 " + f.id + " " + b.getValue().group);
				if (f.conn != null && !f.status.equals("F") && !f.status.equals("X"))
					send("INFY 0 " + f.id + " " + f.status + " " + f.nick + " " + f.name + " %00");
			}
			for (int i = 0; i < lines.size(); i++)
				send("GLST " + trid + " " + i + " " + lines.size() + " " + lines.get(i));
		}

		/** ADSB trid REQST %00 id group tag | ADSB trid ACCPT|REJCT uid id 0 */
		void addRequest(String[] t) throws IOException {
			Account other = accounts.get(t[4]);
			if (t[2].equals("REQST")) {
				acct.buddies.put(other.id, new Entry("1000", Integer.parseInt(t[5])));
				other.buddies.putIfAbsent(acct.id, new Entry("0001", -1));
				if (other.conn != null)
					other.conn.send("ADDB 0 RL " + acct.uid + " " + acct.id + " " + (t.length > 6 ? t[6] : "%00"));
			} else if (t[2].equals("ACCPT")) {
				acct.buddies.put(other.id, new Entry("1101", 0));
				other.buddies.get(acct.id).fabr = "1101";
				send("ADSB " + t[1] + " ACCPT " + other.uid + " " + other.name);
				if (other.conn != null)
					other.conn.send("ADSB 0 ACCPT " + acct.uid + " " + acct.name);
			} else {
				acct.buddies.remove(other.id);
				other.buddies.remove(acct.id);
				send("ADSB " + t[1] + " REJCT");
				if (other.conn != null)
					other.conn.send("ADSB 0 REJCT");
			}
		}
	}

	/** A switchboard connection: one member of the chat room named by ENTR. */
	class SbConn {
		final Socket socket;
		final OutputStream out;
		String id, nick, name, room;

		SbConn(Socket socket) throws IOException {
			this.socket = socket;
			out = socket.getOutputStream();
		}

		void send(String line) throws IOException {
			write(out, line + "\r\n");
		}

		void run() throws Exception {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String line;
			try {
				while ((line = readLine(in)) != null && !line.startsWith("QUIT")) {
					String[] t = line.split(" ", 4);
					synchronized (StandInServer.this) {
						if (t[0].equals("ENTR"))
							enter(line.split(" "));
						else {
							if (t[0].equals("MESG"))
								send("280 " + t[1]); // delivered: the sender shows its own line
							for (SbConn m : rooms.get(room)) {
								if (t[0].equals("MESG") && m != this)
									m.send("MESG 0 " + id + " " + line.split(" ", 3)[2]);
								else if (t[0].equals("WHSP") && m.id.equals(t[2]))
									m.send("WHSP 0 " + id + " " + t[3]);
							}
						}
					}
				}
			} finally {
				synchronized (StandInServer.this) {
					if (room != null) {
						rooms.get(room).remove(this);
						for (SbConn m : rooms.get(room))
							m.send("QUIT 0 " + id);
					}
				}
				socket.close();
			}
		}

		/** ENTR trid id nick name room UTF8 P */
		void enter(String[] t) throws IOException {
			id = t[2];
			nick = t[3];
			name = t[4];
			room = t[5];
			List<SbConn> members = rooms.computeIfAbsent(room, r -> new ArrayList<>());
			int i = 0;
			for (SbConn m : members) {
				send("USER 0 " + i++ + " " + members.size() + " " + m.id + " " + m.nick + " " + m.name);
				m.send("JOIN 0 " + id + " " + nick + " " + name);
			}
			members.add(this);
		}
	}

	/** The file relay: pairs the two connections that present the same key and copies between them. */
	void relay(Socket s) throws Exception {
		String key = readLine(s.getInputStream());
		Socket other;
		synchronized (relayWaiting) {
			other = relayWaiting.remove(key);
			if (other == null) {
				relayWaiting.put(key, s);
				return;
			}
		}
		thread(() -> copy(s, other));
		copy(other, s);
	}

	static void copy(Socket from, Socket to) throws IOException {
		from.getInputStream().transferTo(to.getOutputStream());
		to.shutdownOutput();
	}

	/** The SMS web site, reached as an HTTP proxy: absolute URLs name the host. */
	void http(Socket s) throws Exception {
		InputStream in = new BufferedInputStream(s.getInputStream());
		String[] request = readLine(in).split(" ");
		Map<String, String> headers = new HashMap<>();
		String line;
		// Header names keep the client's case and are looked up exactly, whereas HTTP treats them
		// as case-insensitive. A lower-case content-length or cookie header is therefore not seen
		// here.
		while ((line = readLine(in)) != null && line.length() > 0)
			headers.put(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1).trim());
		int length = Integer.parseInt(headers.getOrDefault("Content-Length", "0"));
		Map<String, String> params = params(new String(in.readNBytes(length), StandardCharsets.UTF_8));
		String url = request[1].replaceFirst("^http://[^/]+", "");
		String path = url.split("\\?")[0];
		if (url.contains("?"))
			params.putAll(params(url.substring(url.indexOf('?') + 1)));
		String cookie = headers.getOrDefault("Cookie", "");
		Account a;
		synchronized (this) {
			a = tickets.get(cookie.startsWith("SMSID=") ? cookie.substring(6, cookie.indexOf(';')) : "");
		}
		String head = "HTTP/1.0 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\n", page;
		if (path.equals("/index.php")) {
			boolean known = tickets.containsKey(params.get("t"));
			page = known ? "<body onload=\"location.href = '/nateon2007/login.jsp?ticket=" + params.get("t") + "';\">"
					: "<body>login failed</body>";
		} else if (path.equals("/nateon2007/login.jsp")) {
			head += "Set-Cookie: SMSID=" + params.get("ticket") + "; path=/nateon2007; NATEON=1;\r\n";
			page = "<body>ok</body>";
		} else if (path.equals("/nateon2007/sms.jsp") && a != null) {
			page = "<script>\n\t\t\tvar freeAmount = \"" + a.sms + "\";\n\t\t\tvar fplusAmount = \"0\";\n"
					+ "\t\t\tvar fplus100Amount = \"0\";\n\t\t\tvar fplus500Amount = \"0\";\n\t\t\tfunction send() {}\n</script>";
		} else if (path.equals("/servlets/NateonSparrow") && a != null) {
			boolean sent;
			synchronized (this) {
				sent = a.sms > 0;
				if (sent)
					a.sms--;
			}
			if (sent)
				System.out.println("SMS to " + params.get("receivenum") + " from " + params.get("sendnum") + ": "
						+ unescape(params.get("v_message")));
			page = "<script>location.replace('/nateon2007/sent.jsp?ok=" + sent + "');</script>";
		} else if (path.equals("/nateon2007/sent.jsp")) {
			page = params.get("ok").equals("true") ? "<script>function start() {}</script>" : "<body>no free SMS</body>";
		} else {
			head = "HTTP/1.0 404 Not Found\r\nContent-Type: text/html\r\n";
			page = "";
		}
		write(s.getOutputStream(), head + "\r\n" + page);
	}

	/** Form and query parameters; values stay escaped, as the pages carry them. */
	static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<>();
		for (String p : query.split("&"))
			if (p.contains("="))
				map.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		return map;
	}

	/** JavaScript unescape(): %uXXXX and %XX. */
	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A % without a u and four hex digits, or two hex digits, after it throws here.
			// JavaScript's unescape() leaves such a % as it stands.
			if (c == '%' && s.charAt(i + 1) == 'u') {
				sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 5;
			} else if (c == '%') {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else
				sb.append(c);
		}
		return sb.toString();
	}
}
