/*
 * Downloads a page's text from a URL and follows meta refresh tags, storing the final text in the
 * public document field. Both readers run the same loop: prefix a scheme if needed, read every
 * character into StrBuffer, then scan for a refresh tag. If the tag names a different URL, the
 * loop fetches again; otherwise the buffer becomes the document. Two static helpers remove markup
 * with regular expressions.
 */
package zalnetra.natelib.util;

public class HtmlReader{

	private java.net.URL				url;
	private java.io.InputStreamReader	inputReader;

	/**
	 * Holds the text of the latest fetch and is replaced with a new buffer at the start of each
	 * pass.
	 */
	public	StringBuffer StrBuffer;
	/**
	 * Starts empty, so after the no-argument constructor toString returns "" until read or
	 * readUTF8 is called.
	 */
	public String document = "";

	public HtmlReader(){}

  public HtmlReader(String rawurl){
    document = read(rawurl);
	}

  /**
   * The check ignores case and accepts only UTF8 or UTF-8. Any other name falls back to read, and
   * a null charset throws NullPointerException.
   */
  public HtmlReader(String rawurl, String charset){
    if(charset.equalsIgnoreCase("UTF8") || charset.equalsIgnoreCase("UTF-8")){
      document = readUTF8(rawurl);
    }else{
      document = read(rawurl);
    }
  }

  public String read(String rawurl){
    // Loop flag: 1 means another fetch is needed, 0 means the current buffer is final.
    int sw = 1;

    try {
		  int refreshPos=-1,urlPos=-1;
      while( sw != 0) {
				StrBuffer = new StringBuffer();
        if( (rawurl.startsWith("http://")) || (rawurl.startsWith("HTTP://")) || (rawurl.startsWith("https://")) || (rawurl.startsWith("file://"))){
					//그대로
				}else {
		     rawurl="http://"+rawurl;
		    }
		    url = new java.net.URL(rawurl);
		    // No charset is given here, so the stream is decoded with the platform default.
		    inputReader = new java.io.InputStreamReader(url.openStream());
		    int ch;
		    while ((ch = inputReader.read()) != -1) {
		        StrBuffer.append((char) ch);
		    }
        // Encodes the text back to bytes in the reader's encoding and decodes them with the
        // platform default.
        StrBuffer = new StringBuffer(new String(StrBuffer.toString().getBytes(inputReader.getEncoding())));
		    inputReader.close();


		    refreshPos = -1;
		    urlPos = -1;
        // Reset before the scan, so a page without a usable refresh tag ends the loop.
        sw=0 ;
		    if( (StrBuffer.indexOf("<meta http-equiv=")>=0)&&( (StrBuffer.indexOf("refresh")>0)||(StrBuffer.indexOf("REFRESH")>0) ) &&((StrBuffer.indexOf("content")>0)||(StrBuffer.indexOf("CONTENT")>0)) ) {

					// url= is taken from the refresh tag itself, not from the text around it
					int from = StrBuffer.indexOf("<meta http-equiv=");
					// Takes whichever of "refresh" and "REFRESH" comes first after the meta tag;
					// the result is -1 only if neither occurs.
					int lower = StrBuffer.indexOf("refresh", from), upper = StrBuffer.indexOf("REFRESH", from);
					from = lower < 0 || (upper >= 0 && upper < lower) ? upper : lower;
					if(from > 0 && ((urlPos=StrBuffer.indexOf("url", from)) > 0 ||((refreshPos=StrBuffer.indexOf("URL", from)) > 0))){
						if(urlPos == -1){ urlPos = refreshPos; }
						// The URL position must come before the next '>', which keeps the value
						// inside this tag.
						if(urlPos!=-1 && urlPos < StrBuffer.indexOf(">", from)){
	            sw=1	;
							rawurl=StrBuffer.substring(urlPos+4);
							rawurl = rawurl.trim();
							if( (rawurl.startsWith("\"")) || (rawurl.startsWith("'")) ){	rawurl=rawurl.substring(1);	}
							rawurl = rawurl.trim();
							if( (rawurl.startsWith("http://")) || (rawurl.startsWith("HTTP://")) || (rawurl.startsWith("https://")) ){	}else	{	rawurl="http://"+rawurl;}
							int pos1=0,pos2=0,pos3=0;
							if((pos1=rawurl.indexOf("'")) > 0) rawurl=rawurl.substring(0,pos1);
							if((pos2=rawurl.indexOf("\"")) > 0) rawurl=rawurl.substring(0,pos2);
							if((pos3=rawurl.indexOf(">")) > 0) rawurl=rawurl.substring(0,pos3);
							if(rawurl.equals(url.toString())) sw=0; // a page that refreshes to itself is the page
						}
					}
		    }
      }
    }catch( Exception e){e.printStackTrace();
    }
		// On any exception the trace is printed, the loop stops, and whatever the buffer held
		// becomes the document; if nothing was read, that is "".
		document = StrBuffer.toString();
		return document;
  }


  /**
   * Runs the same loop as read, but decodes the stream as UTF-8 and skips the re-encoding step.
   */
  public String readUTF8(String rawurl){
    int sw = 1;

    try {
		  int refreshPos=-1,urlPos=-1;
      while( sw != 0) {
				StrBuffer = new StringBuffer();
        if( (rawurl.startsWith("http://")) || (rawurl.startsWith("HTTP://")) || (rawurl.startsWith("https://")) || (rawurl.startsWith("file://"))){
					//그대로
				}else {
		     rawurl="http://"+rawurl;
		    }
		    url = new java.net.URL(rawurl);
		    inputReader = new java.io.InputStreamReader(url.openStream(), "UTF-8");
		    int ch;
		    while ((ch = inputReader.read()) != -1) {
		        StrBuffer.append((char) ch);
		    }
		    inputReader.close();


		    refreshPos = -1;
		    urlPos = -1;
        sw=0 ;
		    if( (StrBuffer.indexOf("<meta http-equiv=")>=0)&&( (StrBuffer.indexOf("refresh")>0)||(StrBuffer.indexOf("REFRESH")>0) ) &&((StrBuffer.indexOf("content")>0)||(StrBuffer.indexOf("CONTENT")>0)) ) {

					// url= is taken from the refresh tag itself, not from the text around it
					int from = StrBuffer.indexOf("<meta http-equiv=");
					int lower = StrBuffer.indexOf("refresh", from), upper = StrBuffer.indexOf("REFRESH", from);
					from = lower < 0 || (upper >= 0 && upper < lower) ? upper : lower;
					if(from > 0 && ((urlPos=StrBuffer.indexOf("url", from)) > 0 ||((refreshPos=StrBuffer.indexOf("URL", from)) > 0))){
						if(urlPos == -1){ urlPos = refreshPos; }
						if(urlPos!=-1 && urlPos < StrBuffer.indexOf(">", from)){
	            sw=1	;
							rawurl=StrBuffer.substring(urlPos+4);
							rawurl = rawurl.trim();
							if( (rawurl.startsWith("\"")) || (rawurl.startsWith("'")) ){	rawurl=rawurl.substring(1);	}
							rawurl = rawurl.trim();
							if( (rawurl.startsWith("http://")) || (rawurl.startsWith("HTTP://")) || (rawurl.startsWith("https://")) ){	}else	{	rawurl="http://"+rawurl;}
							int pos1=0,pos2=0,pos3=0;
							if((pos1=rawurl.indexOf("'")) > 0) rawurl=rawurl.substring(0,pos1);
							if((pos2=rawurl.indexOf("\"")) > 0) rawurl=rawurl.substring(0,pos2);
							if((pos3=rawurl.indexOf(">")) > 0) rawurl=rawurl.substring(0,pos3);
							if(rawurl.equals(url.toString())) sw=0; // a page that refreshes to itself is the page
						}
					}
		    }
      }
    }catch( Exception e){e.printStackTrace();
    }
		document = StrBuffer.toString();
		return document;
  }

  public String toString(){ return document; }
  public String getHTML(){ return toString(); }

  /**
   * Deletes <!...> constructs and every tag and keeps the text between them, so "<b>hi</b>"
   * becomes "hi". Quoted attribute values may contain '>' without ending a match.
   */
  public static String Strip_tags(String html){
    String pattern = "(?:<!.*?(?:--.*?--s*)*.*?>)|(?:<(?:[^>'\"]*|\".*?\"|'.*?')+>)";
    return html.replaceAll(pattern,"");
  }

  /**
   * Deletes only <a ...> opening tags in either case and </a> closing tags, so "<a
   * href='x'>go</a>" becomes "go".
   */
  public static String removeATag(String html){
    String pattern = "(?:<\\s*[aA]\\b(?:[^>'\"]*|\".*?\"|'.*?')+>)|(?:<\\s*/[aA]\\s*>)";
    return html.replaceAll(pattern,"");
  }

	/**
	 * Fetches a UTF-8 page and prints its text after any refresh redirects.
	 */
	public static void main(String[] args){
  	HtmlReader o = new HtmlReader();
    String str =o.readUTF8("http://log.example/access.php?id=id@mail.example");
    System.out.println(str);
	}
}
