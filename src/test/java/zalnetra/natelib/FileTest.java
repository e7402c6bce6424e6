/*
 * Tests file offers inside a chat. bob posts a request listing two files, and alice's listener
 * receives a FileRecver. The tests then reject or cancel the offer, or have alice receive the
 * bytes, either straight from a socket the test opens as bob or through the server's relay. Each
 * receipt is checked by waiting for fileRecved and reading the saved file from a temporary folder.
 */
package zalnetra.natelib;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.StandInServer;
import zalnetra.natelib.entity.NateFile;
import zalnetra.natelib.entity.NateFriend;
import zalnetra.natelib.ftp.FileRecver;
import zalnetra.natelib.ftp.FileSender;

/** Bob offers a.txt (5 bytes, cookie 11:22) and b.txt in a chat with alice. */
public class FileTest extends StandInCase {
	private Client alice, bob;
	private SwitchBoardSession aliceChat, bobChat;
	private FileRecver offer;

	private void offer() throws Exception {
		alice = login("alice@nate.com", "alice1");
		bob = login("bob@nate.com", "bob1");
		bobChat = bob.nate.getNS().procOpenChat("bob@nate.com", "alice@nate.com");
		aliceChat = (SwitchBoardSession) alice.await("switchboardSessionStarted")[0];
		until(() -> bobChat.isInFriend("alice@nate.com"));
		// A fresh temporary folder for each offer keeps received files out of the working
		// directory.
		alice.nate.filemgr.downloadDir = Files.createTempDirectory("recv").toFile();
		post();
	}

	private void post() throws Exception {
		// Fields are separated by %09: first the count, then name|size|cookie for each file.
		bobChat.sendRawMessage("WHSP 9 alice@nate.com FILE REQUEST%092%09a.txt|5|11:22%09b.txt|3|33:44");
		Object[] posted = alice.await("filePosted");
		offer = (FileRecver) posted[1];
		assertEquals("bob@nate.com", ((NateFriend) posted[2]).getNateID());
	}

	private String saved(String name) throws Exception {
		assertEquals(name, ((NateFile) alice.await("fileRecved")[1]).fileName);
		return new String(Files.readAllBytes(new File(alice.nate.filemgr.downloadDir, name).toPath()), "UTF8");
	}

	@Test
	public void offerInAChat() throws Exception {
		offer();
		List<String> files = new ArrayList<String>();
		for (NateFile f : offer.getFileList())
			files.add(f.fileName + " " + f.fileSize + " " + f.getCookie());
		assertEquals("[a.txt 5 11:22, b.txt 3 33:44]", files.toString());
		// Both cookies of one request map to the same receiver.
		assertSame(offer, alice.nate.filemgr.getFileRecver("33:44"));
	}

	@Test
	public void rejectCancelAndPeerCancel() throws Exception {
		offer();
		aliceChat.sendFileReject(offer.getRef(), offer);
		until(() -> "WHSP 0 alice@nate.com FILE NACK%091%09a.txt|5|11:22".equals(bobChat.lastResponse));
		// After the reject, 11:22 is forgotten, so getFileRecver builds a new receiver instead of
		// returning the offer.
		assertNotSame(offer, alice.nate.filemgr.getFileRecver("11:22"));

		FileRecver second = alice.nate.filemgr.getFileRecver("55:66");
		bobChat.sendRawMessage("WHSP 9 alice@nate.com FILE CANCEL%091%09c.txt|1|55:66");
		// The peer's CANCEL names the file in the abort event and drops its cookie.
		assertEquals("c.txt", alice.await("fileTransferAborted")[0]);
		assertNotSame(second, alice.nate.filemgr.getFileRecver("55:66"));

		ArrayList<NateFile> mine = new ArrayList<NateFile>();
		mine.add(new NateFile("d.txt|2|77:88"));
		aliceChat.sendFileCancel(offer.getRef(), new FileSender(mine));
		until(() -> "WHSP 0 alice@nate.com FILE NACK%091%09d.txt|2|77:88".equals(bobChat.lastResponse));
	}

	@Test
	public void directReceive() throws Exception {
		offer();
		String[][] files = { { "a.txt", "11:22", "hello" }, { "b.txt", "33:44", "bye" } };
		for (String[] f : files) {
			// Bound to an ephemeral loopback port with a 5000 ms accept timeout, so a missing
			// connect fails the test instead of hanging it.
			try (ServerSocket peer = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
				peer.setSoTimeout(5000);
				bob.nate.getNS().sendCTOC("alice@nate.com", "REQC RES 127.0.0.1:" + peer.getLocalPort() + " " + f[1]);
				try (Socket s = peer.accept()) {
					// With no relay key set, the receiver's first line is the cookie; the data
					// length matches the declared size, 5 for hello and 3 for bye.
					assertEquals(f[1], line(s.getInputStream()));
					s.getOutputStream().write(f[2].getBytes("UTF8"));
				}
			}
			assertEquals(f[2], saved(f[0]));
		}
	}

	@Test
	public void receiveThroughTheRelay() throws Exception {
		offer();
		alice.nate.filemgr.forceUseFR = true;
		// With forceUseFR on, alice takes the relay path, so the test waits until the offer holds
		// a relay key and then sends the data as bob with that key.
		bob.nate.getNS().sendCTOC("alice@nate.com", "REQC RES 127.0.0.1:1 11:22");
		until(() -> offer.getFR() != null);
		relaySend(offer.getFR(), "12345");
		assertEquals("12345", saved("a.txt"));

		// The first receipt dropped cookie 11:22, so the offer is posted again before the
		// peer-chosen relay key is tried.
		post();
		bob.nate.getNS().sendCTOC("alice@nate.com", "REQC FR " + StandInServer.HOST + ":"
				+ StandInServer.RELAY_PORT + " 11:22 peerkey");
		relaySend("peerkey", "abcde");
		assertEquals("abcde", saved("a.txt"));
	}

	private static void relaySend(String key, String data) throws Exception {
		try (Socket s = new Socket(StandInServer.HOST, StandInServer.RELAY_PORT)) {
			OutputStream out = s.getOutputStream();
			out.write((key + "\r\n" + data).getBytes("UTF8"));
			s.shutdownOutput();
			// Reading one byte waits until the relay answers or closes after the data was sent.
			s.getInputStream().read();
		}
	}

	private static String line(InputStream in) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != '\n';)
			if (c != '\r')
				sb.append((char) c);
		return sb.toString();
	}
}
