/*
 * Signs in to a web SMS service through a chain of HTTP requests, then sends text messages and
 * tracks remaining free-message counts. connect() posts the ticket and user id, follows a script
 * redirect and cuts two cookie values out of the raw response. It then loads the SMS page, whose
 * script variables hold the free counts. One HttpClient and one HttpOutgoingMsg are reused for
 * every request, so sendSMS depends on connect() having created them. If they are still null,
 * sendSMS's catch returns false.
 */
package zalnetra.natelib.msg;

import zalnetra.natelib.util.HttpClient;
import zalnetra.natelib.util.HttpOutgoingMsg;
import zalnetra.natelib.util.MsgUtil;

public class NateSMS
{
	private String cookie = null;
	private String ticket = null;
	private String userId = null;
	private HttpClient client = null;
	private HttpOutgoingMsg request = null;
	private int freeCnt = 0;
	/**
	 * Starts at -1 and stays there if connect() fails before parsing, whereas a parsed value is
	 * never below 0.
	 */
	private int freePlusCnt = -1;

	/**
	 * The param value is itself a percent-encoded query (%3f is ?, %3d is =, %26 is &), so the
	 * whole inner query travels as one form field.
	 */
	private String toData()
	{
		return (new StringBuffer()).append("t=").append(ticket).append("&code=G009&param=%3fTICKET%3d").append(ticket).append("%26ID%3d").append(userId).append("%26mobile%3d").toString();
	}

	public NateSMS(String ticket, String userId)
	{
		this.ticket = ticket;
		this.userId = userId;
		// connect() only prints its exceptions, so a failed sign-in still returns a constructed
		// object with default counts.
		connect();
	}

	public NateSMS() {
		// Strips tabs, quotes, semicolons, CRs, spaces, '|' and every "var", leaving
		// newline-separated name=value lines.
		String str = "var freeAmount = \"21\";\n\t\t\tvar fplusAmount = \"-1\";\n\t\t\tvar fplus100Amount = \"-1\";\n\t\t\tvar fplus500Amount = \"-1\";\n\t\t\tvar cashAmount = \"0\";\n\t\t\tvar couponAmount = \"0\";\n\t\t\tvar isPBill = false;\n\t\t\tvar sSaveMsg = \"Y\";\n\t\t\tvar VERSION = \"3.0\";\n\t\t\t\t\t\tvar iMemberGrade = \"2\";\n\t\t\tvar iMemberGradeForMMS = \"2\";\n\t\t\tvar smcgHost = \"http://color-web.nate.com/mms/web/nateon_static/\";\n\t\t\t".replaceAll("[\t|\"|;\r ]|var", "");
		// Splitting on newline or '=' alternates names and values, so values sit at odd indices:
		// "a=1\nb=2" gives [a, 1, b, 2].
		String ary[] = str.split("\n|=");
		freeCnt = parseCount(ary[1]);
		// Three values are summed after parseCount clamps each one, so an entry of "-1" adds 0.
		freePlusCnt = parseCount(ary[3]) + parseCount(ary[5]) + parseCount(ary[7]);
	}

	private int parseCount(String count)
	{
		// A non-numeric value throws NumberFormatException; a negative one returns 0.
		int cnt = Integer.parseInt(count);
		return cnt >= 0 ? cnt : 0;
	}

	public void connect()
	{
		String redirectURL = null;
		try
		{
			request = new HttpOutgoingMsg("POST", "br.nate.com", "/index.php");
			request.setBody(toData());
			client = new HttpClient();
			client.makeConnection("br.nate.com");
			client.setMessage(request);
			String response = client.navigate();
			// The URL is taken from 17 characters past the start of "location.href" up to the
			// `';">` marker. If either marker is missing, indexOf gives -1 and substring throws
			// into the catch.
			int offset = response.indexOf("location.href") + 17;
			int endOffset = response.indexOf("';\">");
			redirectURL = response.substring(offset, endOffset);
			request.set("GET", "sms.nate.com", redirectURL);
			client.makeConnection("sms.nate.com");
			response = client.navigate();
			// 12 is the length of "Set-Cookie: ", so offset lands on the cookie name.
			offset = response.indexOf("Set-Cookie: ") + 12;
			// The first ';' after Set-Cookie ends the cookie pair; the +1 keeps that ';' in the
			// cookie.
			endOffset = response.indexOf(";", offset);
			String cookiePath = "path=/";
			String firstCookie = response.substring(offset, endOffset + 1);
			// The second cookie begins 18 characters after the first "path=/" and is cut before
			// its ';'. The two join as "A=1;" + " " + "B=2" = "A=1; B=2".
			offset = response.indexOf(cookiePath) + 18;
			endOffset = response.indexOf(";", offset);
			String secondCookie = response.substring(offset, endOffset);
			cookie = (new StringBuffer()).append(firstCookie).append(' ').append(secondCookie).toString();
			request.set("POST", "sms.nate.com", "/nateon2007/index.jsp");
			request.Cookie = cookie;
			request.Referer = redirectURL;
			request.setBody((new StringBuffer()).append("mobile=&ticket=").append(ticket).toString());
			client.makeConnection("sms.nate.com");
			// The response is not read; the next request only takes its Referer from
			// client.getVisitedURL().
			client.navigate();
			request.set("POST", "sms.nate.com", "/nateon2007/sms.jsp");
			request.Referer = client.getVisitedURL();
			request.setBody((new StringBuffer()).append("msg=&mobile=&mode=&id=&url=&price=&title=&xtfile=&giffile=&tctype=&t=").append(ticket).append("&category=0").toString());
			client.makeConnection("sms.nate.com");
			response = client.navigate();
			String header = "var freeAmount";
			offset = response.indexOf(header);
			endOffset = response.indexOf("function", offset);
			// The count block runs from "var freeAmount" to the next "function" and is parsed like
			// the embedded sample in the no-arg constructor.
			String str = response.substring(offset, endOffset).replaceAll("[\t|\"|;|\r| ]|var", "");
			String ary[] = str.split("\n|=");
			freeCnt = parseCount(ary[1]);
			freePlusCnt = parseCount(ary[3]) + parseCount(ary[5]) + parseCount(ary[7]);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean sendSMS(String msg, String to, String from)
	{
		String response = null;
		try
		{
			msg = encodeUrl(msg);
			// Only msg is escaped; to and from are appended as given.
			String redirectURL = (new StringBuffer()).append("/servlets/NateonSparrow?receivenum=").append(to).append("&receivename=%20&v_message=").append(msg).append("&sendnum=").append(from).append("&rsvdate=000000000000&display=MMS&freeA").toString();
			request.Referer = client.getVisitedURL();
			request.set("POST", "sms.nate.com", redirectURL);
			request.setBody("msg=&isFirst=first");
			client.makeConnection("sms.nate.com");
			response = client.navigate();
			int offset = response.indexOf("'");
			int endOffset = response.indexOf("'", offset + 1);
			// The next path is the text between the first two single quotes of the reply.
			redirectURL = response.substring(offset + 1, endOffset);
			request.Referer = null;
			request.set("GET", "sms.nate.com", redirectURL);
			client.makeConnection("sms.nate.com");
			response = client.navigate();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		MsgUtil.println(response);
		// Success requires "function start" in the final page. freeCnt is then decremented locally
		// rather than re-read from the service.
		if(response.indexOf("function start") < 0)
			return false;
		freeCnt--;
		return true;
	}

	/**
	 * Runs the sendSMS request sequence after a five-second pause, with fixed numbers and a fixed
	 * message. It prints the final page, returns nothing and leaves freeCnt unchanged.
	 */
	public void testSend()
	{
		String response = null;
		try
		{
			System.err.println("please wait");
			Thread.sleep(5000);
			System.err.println("HAHAHA");
			String msg = "흐음...-_-";
			msg = encodeUrl(msg);
			String redirectURL = (new StringBuffer()).append("/servlets/NateonSparrow?receivenum=").append("0100001234").append("&receivename=%20&v_message=").append(msg).append("&sendnum=").append("0100001234").append("&rsvdate=000000000000&display=MMS&freeA").toString();
			request.Referer = client.getVisitedURL();
			request.set("POST", "sms.nate.com", redirectURL);
			request.setBody("msg=&isFirst=first");
			client.makeConnection("sms.nate.com");
			response = client.navigate();
			int offset = response.indexOf("'");
			int endOffset = response.indexOf("'", offset + 1);
			redirectURL = response.substring(offset + 1, endOffset);
			request.Referer = null;
			request.set("GET", "sms.nate.com", redirectURL);
			client.makeConnection("sms.nate.com");
			response = client.navigate();
			System.out.println(response);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Escapes like JavaScript escape(): chars above 0x7F become %u plus four uppercase hex digits
	 * (U+AC00 gives %uAC00, 0xE9 gives %u00E9). Other chars outside the set become %XX, so a space
	 * gives %20.
	 */
	private static String encodeUrl(String value)
	{
		StringBuffer tmp = new StringBuffer();
		String ascii = "*+-./0123456789@ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
		for(int i = 0; i < value.length(); i++)
		{
			char b = value.charAt(i);
			if(b > '\177')
			{
				tmp.append((new StringBuffer()).append("%u").append(String.format("%04X", (int) b)).toString());
			} else
			if(ascii.indexOf(b) == -1)
			{
				tmp.append('%');
				// Pads codes 0 to 15 to two hex digits, so a newline (10) becomes %0A.
				if(b <= '\017')
					tmp.append('0');
				tmp.append(Integer.toHexString(b).toUpperCase());
			} else
			{
				tmp.append(b);
			}
		}

		return tmp.toString();
	}

	public int getFreeCnt()
	{
		return freeCnt;
	}

	public int getFreePlusCnt()
	{
		return freePlusCnt;
	}

	public static void main(String args[])
	{
		// The no-arg constructor only parses its embedded sample, so no request is made.
		NateSMS sms = new NateSMS();
	}

}
