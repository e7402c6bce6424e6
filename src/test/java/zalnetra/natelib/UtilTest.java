package zalnetra.natelib;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.GregorianCalendar;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import zalnetra.natelib.util.DateUtil;
import zalnetra.natelib.util.HtmlReader;
import zalnetra.natelib.util.MsgUtil;
import zalnetra.natelib.util.PasswordEncryptor;

public class UtilTest {

	@Test
	public void passwordEncryptor() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", PasswordEncryptor.getMD5String("abc"));
		assertEquals("alice", PasswordEncryptor.getID("alice@nate.com"));
		assertEquals("", PasswordEncryptor.encrypt(""));
		assertEquals("", PasswordEncryptor.encrypt("123456789012345678901"));
		assertEquals(48, PasswordEncryptor.encrypt("12345678901234567890").length());
	}

	@Test
	public void dateFormats() {
		long time = new GregorianCalendar(2005, 5, 1, 8, 2, 7).getTimeInMillis();
		assertEquals("20050601080207", DateUtil.getFormattedDate(time));
		assertEquals("2005-06-01 08:02:07", DateUtil.toFormattedDate("20050601080207"));
		assertTrue(DateUtil.toTextString().matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void msgUtil() throws Exception {
		String text = "50% off %20 %09 %25 now";
		assertEquals("50%25%20off%20%2520%20%2509%20%2525%20now", MsgUtil.getEncString(text));
		assertEquals(text, MsgUtil.getRealString(MsgUtil.getEncString(text)));
		assertEquals("go <a>http://a.b/c</a> or <a>ftp://x.y</a>", MsgUtil.addLink("go http://a.b/c or ftp://x.y"));
		assertEquals("bob@nate.com", MsgUtil.getProperty("ref:bob@nate.com"));

		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed));
		MsgUtil.prints(new String[] { "REQC" });
		System.setOut(out);
		assertEquals("", printed.toString());
	}

	@Test
	public void htmlReaderFollowsRefresh() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		serve(server, "/one", "<meta http-equiv=\"refresh\" content=\"0; url=" + base + "/two\">");
		serve(server, "/two", "<p>두 번째 <a href='x'>page</a></p>");
		server.start();
		try {
			assertEquals("<p>두 번째 <a href='x'>page</a></p>", new HtmlReader(base + "/one", "UTF8").toString());
			assertTrue(new HtmlReader().read(base + "/one").endsWith("<a href='x'>page</a></p>"));
		} finally {
			server.stop(0);
		}
		assertEquals("두 번째 page", HtmlReader.Strip_tags("<p>두 번째 <a href='x'>page</a></p>"));
		assertEquals("<p>a page</p>", HtmlReader.removeATag("<p>a <A href=\"x\">page</a></p>"));
	}

	private static void serve(HttpServer server, String path, String page) {
		server.createContext(path, exchange -> {
			byte[] body = page.getBytes("UTF8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}
}
