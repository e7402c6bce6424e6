/*
 * Checks the SMS helper against StandInServer's SMS web site, reached by setting http.proxyHost to
 * the server. The site knows a user by the login ticket, which it sets as the SMSID cookie. It
 * shows the free count, lowers it on each send, and prints the message instead of sending it.
 */
package zalnetra.natelib;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.StandInServer;
import zalnetra.natelib.msg.NateSMS;

public class SmsTest extends StandInCase {

	@Before
	public void useStandInSite() {
		NateonMessenger.isSMSmode = true;
		// The server's HTTP port strips the scheme and host from absolute URLs, so every site host
		// lands there.
		System.setProperty("http.proxyHost", StandInServer.HOST);
		System.setProperty("http.proxyPort", String.valueOf(StandInServer.HTTP_PORT));
	}

	@After
	public void leaveStandInSite() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private NateSMS sms(Client c) {
		return new NateSMS(c.nate.getTicket(), c.nate.getOwner().getNateID());
	}

	@Test
	public void freeCountOfTheUser() throws Exception {
		assertEquals(3, sms(login("alice@nate.com", "alice1")).getFreeCnt());
		assertEquals(1, sms(login("bob@nate.com", "bob1")).getFreeCnt());
	}

	@Test
	public void sendLowersTheCount() throws Exception {
		Client alice = login("alice@nate.com", "alice1");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The server prints each sent SMS; the output is captured as UTF-8 so the Korean and
		// accented text compare exactly.
		System.setOut(new PrintStream(printed, true, "UTF8"));
		try {
			assertTrue(sms(alice).sendSMS("안녕 café! 50%", "0109876543", "01011112222"));
		} finally {
			System.setOut(out);
		}
		assertEquals("SMS to 0109876543 from 01011112222: 안녕 café! 50%\n", printed.toString("UTF8"));
		assertEquals(2, sms(alice).getFreeCnt());

		NateSMS bob = sms(login("bob@nate.com", "bob1"));
		assertTrue(bob.sendSMS("one", "0101", "0102"));
		// bob has one free SMS (see the count asserted above), so the second send finds none left.
		assertFalse(bob.sendSMS("two", "0101", "0102"));
		assertEquals(0, sms(login("bob@nate.com", "bob1")).getFreeCnt());
	}
}
