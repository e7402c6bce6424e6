/*
 * Provides console output helpers and small string conversions for message text. The print methods
 * write only while NateonMessenger.isDebugMode is set. errPrintln always writes to standard error.
 */
package zalnetra.natelib.util;

import java.io.InputStream;
import java.io.PrintStream;

public class MsgUtil {
	public static InputStream in = System.in;
	public static PrintStream out = System.out;
	public static PrintStream err = System.err;

	public static String getProperty ( String str ) {
		// Returns the text after the first colon, so "key:value" gives "value". Without a colon,
		// indexOf is -1 and the whole string comes back.
		return str.substring ( str.indexOf(":")+1 );
	}

	public static void println ( String str ) {
		if ( zalnetra.natelib.NateonMessenger.isDebugMode )
			System.out.println ( str );
	}

	public static void print ( String str ) {
		if ( zalnetra.natelib.NateonMessenger.isDebugMode )
			System.out.print ( str );
	}

	public static void prints ( String[] str ) {
		if ( zalnetra.natelib.NateonMessenger.isDebugMode ) {
			System.out.println ( "-------------------------" );
			for ( int i=0; i < str.length; i++ ) {
				System.out.println ( "msg " + i + " : " + str[i] );
			}
			System.out.println ( "-------------------------" );
		}
	}

	public static void errPrintln (String str) {
		System.err.println (str);
	}

	/**
	 * %25 is decoded last so that an escaped percent is not decoded twice: "%2520" becomes "%20",
	 * not a space.
	 */
	public static String getRealString ( String str ) {
		String temp = str;
		temp = temp.replaceAll ( "%20", " " );
		temp = temp.replaceAll ( "%00", "" );
		temp = temp.replaceAll ( "%09", "\t" );
		temp = temp.replaceAll ( "%25", "%" );

		return temp;
	}

	public static String getEncString ( String str ) {
		String temp = str;
		// Percent is escaped before space, so the %20 added next is not escaped again: "50% off"
		// becomes "50%25%20off".
		temp = temp.replaceAll ( "%", "%25" );
		temp = temp.replaceAll ( " ", "%20" );

		return temp;
	}

	public static String addLink(String str){
	  StringBuffer link = new StringBuffer(str.length()+10);
	  int oldpos = 0;	int p1 = 0;	int p2 = 0;
		String strlink[]= { "http://", "ftp://" };
	  while ( true ) {
		  oldpos = p1;
		  p1 = str.indexOf ( strlink[0], oldpos );
		  p2 = str.indexOf ( strlink[1], oldpos );
		  // Picks the earlier of the two matches, or whichever one exists; if both are -1 the
		  // result stays -1 and the loop ends.
		  if ( p1 == -1 && p2 >= 0 ) p1 = p2;
		  else if ( p2 == -1 && p1 >= 0 );
		  else p1 = (p1>p2) ? p2 : p1;
		  if ( p1 < 0 ){
		  	link.append(str.substring( oldpos ));
		    break;
		  }else{
			  if ( p1 > 0 ) link.append(str.substring( oldpos,p1 ));
			  int p3 = str.indexOf(' ',p1);
			  String sub="";
			  if(p3 < 0) sub = str.substring( p1 );
			  else sub = str.substring( p1,p3 );
			  link.append("<a>");
			  link.append(sub);
			  link.append("</a>");
			  // Moves the search start past the wrapped text so the same link is not found again.
			  p1 += sub.length();
       }
    }
	  return link.toString();
  }
}
