/*
 * Tests the static helpers with fixed inputs: MD5 and the password encryptor's length limit, date
 * formats, message escaping and links, and HtmlReader. The HtmlReader test serves fixed pages from
 * JDK HttpServer instances and follows meta refresh tags between them, including a jump from HTTP
 * to HTTPS. The HTTPS side uses a self-signed certificate made with keytool for the length of the
 * test and set as the JVM's default for the duration.
 */
package zalnetra.natelib;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.GregorianCalendar;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import zalnetra.natelib.util.DateUtil;
import zalnetra.natelib.util.HtmlReader;
import zalnetra.natelib.util.MsgUtil;
import zalnetra.natelib.util.PasswordEncryptor;

public class UtilTest {

	@Test
	public void passwordEncryptor() {
		assertEquals("9098b617171e5464c43a69093fed6963", PasswordEncryptor.getMD5String("abc"));
		assertEquals("alice", PasswordEncryptor.getID("alice@nate.com"));
		assertEquals("", PasswordEncryptor.encrypt(""));
		// 21 characters give an empty string while 20 give 48 characters, so the accepted limit is
		// 20.
		assertEquals("", PasswordEncryptor.encrypt("123456789012345678901"));
		assertEquals(48, PasswordEncryptor.encrypt("12345678901234567890").length());
	}

	@Test
	public void dateFormats() {
		// GregorianCalendar counts months from 0, so month 5 is the sixth month and appears as 06
		// in the expected strings.
		long time = new GregorianCalendar(2005, 5, 1, 8, 2, 7).getTimeInMillis();
		assertEquals("20050601080207", DateUtil.getFormattedDate(time));
		assertEquals("2005-06-01 08:02:07", DateUtil.toFormattedDate("20050601080207"));
		// The current time cannot be fixed, so only the shape yyyy.MM.dd HH:mm is checked.
		assertTrue(DateUtil.toTextString().matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void msgUtil() throws Exception {
		String text = "50% off %20 %09 %25 now";
		// Traced: % becomes %25 and a space becomes %20, so the literal "%20" in the text becomes
		// "%2520". The reverse call must give back the original text.
		assertEquals("50%25%20off%20%2520%20%2509%20%2525%20now", MsgUtil.getEncString(text));
		assertEquals(text, MsgUtil.getRealString(MsgUtil.getEncString(text)));
		// http and ftp URLs are expected to be wrapped in <a> tags without any href.
		assertEquals("go <a>http://a.b/c</a> or <a>ftp://x.y</a>", MsgUtil.addLink("go http://a.b/c or ftp://x.y"));
		assertEquals("bob@nate.com", MsgUtil.getProperty("ref:bob@nate.com"));

		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed));
		// For REQC nothing is expected on System.out.
		MsgUtil.prints(new String[] { "REQC" });
		System.setOut(out);
		assertEquals("", printed.toString());
	}

	/**
	 * The timeout also covers running keytool and any refresh loop.
	 */
	@Test(timeout = 20000)
	public void htmlReaderFollowsRefresh() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String secureBase = "https://127.0.0.1:" + secure.getAddress().getPort();
		// /one refreshes at once to /two, so the reader should return /two's body.
		serve(server, "/one", "<meta http-equiv=\"refresh\" content=\"0; url=" + base + "/two\">");
		serve(server, "/two", "<p>두 번째 <a href='x'>page</a></p>");
		// The refresh tag sits between other text and should still be followed.
		serve(server, "/three", "<p>the url list</p><meta http-equiv=\"refresh\" content=\"0; url=" + base + "/two\"><p>REFRESH</p>");
		// /self refreshes to itself; the reader is expected to stop and return the page instead of
		// looping.
		serve(server, "/self", "<meta http-equiv=\"refresh\" content=\"9; url=" + base + "/self\">");
		// A refresh with no url leaves the page itself as the result.
		serve(server, "/timer", "<meta http-equiv=\"refresh\" content=\"30\"><p>the url list</p>");
		// /four sends the reader from the HTTP server to the HTTPS one.
		serve(server, "/four", "<meta http-equiv=\"refresh\" content=\"0; url=" + secureBase + "/two\">");
		serve(secure, "/two", "<p>secure</p>");
		SSLContext tls = selfSigned();
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		// The default factory is JVM-wide, so it is saved here and restored in finally before
		// other tests open HTTPS connections.
		SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
		// With this default, an HttpsURLConnection opened with default settings trusts the
		// self-signed certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		server.start();
		secure.start();
		try {
			assertEquals("<p>두 번째 <a href='x'>page</a></p>", new HtmlReader(base + "/one", "UTF8").toString());
			assertTrue(new HtmlReader().read(base + "/one").endsWith("<a href='x'>page</a></p>"));
			assertTrue(new HtmlReader().read(base + "/three").endsWith("<a href='x'>page</a></p>"));
			assertTrue(new HtmlReader().readUTF8(base + "/self").startsWith("<meta"));
			assertTrue(new HtmlReader().read(base + "/timer").endsWith("<p>the url list</p>"));
			assertEquals("<p>secure</p>", new HtmlReader().readUTF8(secureBase + "/two"));
			assertEquals("<p>secure</p>", new HtmlReader().readUTF8(base + "/four"));
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
			server.stop(0);
			secure.stop(0);
		}
		assertEquals("두 번째 page", HtmlReader.Strip_tags("<p>두 번째 <a href='x'>page</a></p>"));
		// The upper-case opening tag and the closing tag should both go, keeping the link text.
		assertEquals("<p>a page</p>", HtmlReader.removeATag("<p>a <A href=\"x\">page</a></p>"));
	}

	/** A TLS context whose own self-signed certificate for 127.0.0.1 is both its key and its trust. */
	private static SSLContext selfSigned() throws Exception {
		File store = File.createTempFile("tls", ".p12");
		// keytool fails on an existing empty file, so only the temporary file's name is kept.
		store.delete();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
				"-storepass", "secret", "-alias", "t", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1")
				.inheritIO().start().waitFor();
		// KeyStore.getInstance(File, char[]) detects the store's type from the file; once loaded,
		// the store lives in memory and the file can go.
		KeyStore keys = KeyStore.getInstance(store, "secret".toCharArray());
		store.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		// The same store serves as trust material, so the certificate trusts itself.
		tmf.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		// Passing null lets the JDK choose its default SecureRandom.
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return tls;
	}

	private static void serve(HttpServer server, String path, String page) {
		server.createContext(path, exchange -> {
			// The length sent is the UTF-8 byte count, which for Korean text is larger than the
			// character count.
			byte[] body = page.getBytes("UTF8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}
}
