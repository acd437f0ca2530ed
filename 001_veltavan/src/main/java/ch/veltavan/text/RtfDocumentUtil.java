/*
 * Converts a small subset of HTML, plain text and JPEG streams into RTF fragments, which are
 * appended to a StringBuffer the caller supplies. convertHtmlToRtf scans the HTML one character at
 * a time and collects each tag and entity. It hands each one to convertHtmlTagToRtf or
 * convertHtmlEntityToRtf, which look up codes in four static tables filled once by the static
 * initializer. Font colors pass through getHtmlTagValue and convertRgbToColorName before the color
 * lookup. No RTF header, font table or color table is written here, and groups opened by font, p
 * or h tags close only when the matching closing tag arrives.
 */
package ch.veltavan.text;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Utility to convert text to RTF format.
 */

public class RtfDocumentUtil
{
  /**
   * Lowercase hex digits indexed by a nibble value 0 to 15, used when encoding image bytes.
   */
  private static final char hexCharacters[] = new char[]{'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
  /**
   * Maps an entity name, without '&' and ';', to the RTF text written in its place.
   */
  private static final Hashtable<String,String> entityToRtf;
  /**
   * Keys are lowercased tag bodies exactly as found between '<' and '>', so a tag carrying any
   * attribute never matches here.
   */
  private static final Hashtable<String,String> tagToRtf;
  /**
   * Maps color names to \cfN color selection words.
   */
  private static final Hashtable<String,String> colorToRtf;
  /**
   * Maps packed 0xRRGGBB integers, each component 0, 128 or 255, to color names.
   */
  private static final Hashtable<Integer,String> rgbToColor;
  
  public static void convertHtmlToRtf(String html, StringBuffer rtf)
  {
    // 0 is plain text, 1 is inside an entity after '&', and 2 is inside a tag after '<'. Tag and
    // entity characters are buffered and converted only when '>' or ';' closes them, so text after
    // an unclosed '<' or '&' produces no output.
    int state=0;
  	StringBuffer entity=null;
  	StringBuffer tag=null;
    
  	for(int pos=0; pos<html.length(); pos++)
  	{
  		char ch=html.charAt(pos);
      
      switch(state)
      {
        case 0:
          switch(ch)
          {
            case '<':
              //Opening tag
              state=2;
              tag=new StringBuffer();
              break;
            case '&':
              //Opening entity
              state=1;
              entity=new StringBuffer();
              break;
            // Backslash and braces are RTF control characters, so they are escaped to appear
            // literally.
            case '\\':
              rtf.append("\\\\");
              break;
            case '{':
              rtf.append("\\{");
              break;
            case '}':
              rtf.append("\\}");
              break;
            // HTML source whitespace is dropped, so line breaks come only from br, p and heading
            // tags.
            case '\t': //Do not output tabs
            case '\n': //Do not output new lines
            case '\r': //Do not output new lines
              break;
            default:
              if (ch<128 && ch>=32) {
                //Output printable ascii characters as they are
              	rtf.append(ch);
              }
              else if (ch<=255) {
                //Convert everything up to character 255 to hex 
              	rtf.append("\\'");
              	// Example: 'é' (233) becomes \'e9.
              	rtf.append(String.format("%02x", (int) ch));
              }
              else {
                //Convert everything above character 255 to unicode character
              	rtf.append("\\u");
              	rtf.append(Integer.toString(ch));
              	rtf.append(" ?");
              }
              break;
          }
          break;
        
        case 1:
          //Currently in entity
          if (entity!=null)
          {
            switch(ch)
            {
              case ';': //Close entity and convert it to rtf
                // Only ';' ends an entity, so every other character, including '<', is collected
                // into it.
                convertHtmlEntityToRtf(entity.toString(), rtf);
                state= 0;
                entity=null;
                break;
              default: //Just append character to entity
                entity.append(ch);
                break;
            }
          }
          break;
          
        case 2:
          //Currently in tag
          if (tag!=null)
          {
            switch(ch)
            {
              case '>': //Close tag and convert it to rtf
              	// The first '>' ends the tag, even one inside a quoted attribute value.
              	convertHtmlTagToRtf(tag.toString(), rtf);
                tag=null;
                state=0;
                break;
              default: //Just append character to tag
                tag.append(ch);
                break;
            }
          }
          break;
          
        default:
          assert false : "State "+state+" is not allowed";
      }
  	}
  }
  
  /**
   * Only decimal numeric references are parsed. '#x41' fails parseInt and, like an unknown name,
   * writes nothing.
   */
  private static void convertHtmlEntityToRtf(String entity, StringBuffer rtf)
  {
    if (entity.startsWith("#"))
    {
      entity=entity.substring(1, entity.length());
      try
      {
        int charCode=Integer.parseInt(entity);
        if (charCode<128 && charCode>=32) {
          //Output printable ascii characters as they are, the RTF special characters escaped
          if (charCode=='\\' || charCode=='{' || charCode=='}') {
            rtf.append('\\');
          }
          rtf.append((char)charCode);
        }
        else if (charCode<=255) {
          //Convert everything up to character 255 to hex 
          rtf.append("\\'");
          rtf.append(String.format("%02x", charCode));
        }
        else {
          //Convert everything above character 255 to unicode character
          rtf.append("\\u");
          rtf.append(Integer.toString(charCode));
          rtf.append(" ?");
        }
      }
      catch (NumberFormatException nfe) {
        //Should never happen unless html code is wrong
      }
    }
    else
    {
      // The lookup is case-sensitive, so 'Auml' misses the table and is dropped.
      String rtfCode=entityToRtf.get(entity); 
      if (rtfCode!=null) {
      	rtf.append(rtfCode);
      }
    }
    entity=null;
  }
  
  /**
   * The whole tag body, attribute values included, is lowercased first, so color names and hex
   * codes match regardless of case. A font tag opens an RTF group that the '/font' table entry
   * closes. A p or h1 to h6 tag starts a paragraph group that '/p' or '/hN' closes. Every other
   * tag must match a table key exactly.
   */
  private static void convertHtmlTagToRtf(String tag, StringBuffer rtf)
  {
    tag=tag.toLowerCase();
    if (tag.startsWith("font"))
    {
    	rtf.append("{");
    	String value=null;
    	value=getHtmlTagValue(tag, "size");
    	if (value!=null && value.length()>0)
    	{
    		try 
    		{
    			// HTML sizes 1 to 7 map to half-point RTF sizes. A signed value is relative to 3,
    			// so '+1' parses as 1 and becomes 4 (\fs32), and '-1' becomes 2 (\fs20). Results
    			// are clamped to the range 1 to 7.
    			int size=Integer.parseInt(value);
  				if (value.charAt(0)=='+' || value.charAt(0)=='-') {
  					size=size+3;
  				}
  				if (size>7) {
  					size=7;
  				}
  				if (size<1) {
  					size=1;
  				}
  				switch(size)
  				{
  				  case 1:
  				    rtf.append("\\fs16");
  				    break;
  				  case 2:
  				    rtf.append("\\fs20");
  				    break;
  				  case 3:
  				    rtf.append("\\fs24");
  				    break;
  				  case 4:
  				    rtf.append("\\fs32");
  				    break;
  				  case 5:
  				    rtf.append("\\fs48");
  				    break;
  				  case 6:
  				    rtf.append("\\fs64");
  				    break;
  				  case 7:
  				    rtf.append("\\fs96");
  				    break;
  				}
    		}
    		catch (NumberFormatException nfex) {
    		  //Should never happen unless html code is wrong
    		}
    	}
    	value=getHtmlTagValue(tag, "point-size");
    	if (value!=null && value.length()>0)
    	{
    		try 
    		{
    			int size=Integer.parseInt(value);
    			// \fs counts half-points, so point-size=11 gives \fs22.
    			rtf.append("\\fs"+(2*size));
    		}
    		catch (NumberFormatException nfex) {
    		  //Should never happen unless html code is wrong
    		}
    	}
    	value=getHtmlTagValue(tag, "color");
    	if (value!=null && value.length()>0)
    	{
    	  if (value.startsWith("#")) {
    			// This can return null when the snapped RGB value has no name.
    			value=convertRgbToColorName(value);
    		}
    		// A colour without a name is left out.
    		String rtfCode=value==null ? null : colorToRtf.get(value); 
    		if (rtfCode!=null) {
      		rtf.append(rtfCode);
      	}
    	}
    }
    else if (!tag.equals("p") && !tag.startsWith("p ") && !tag.equals("h1") && !tag.startsWith("h1") &&
    		!tag.equals("h2") && !tag.startsWith("h2") && !tag.equals("h3") && !tag.startsWith("h3") &&
    		!tag.equals("h4") && !tag.startsWith("h4") && !tag.equals("h5") && !tag.startsWith("h5") &&
    		!tag.equals("h6") && !tag.startsWith("h6"))
    {
      String rtfCode=tagToRtf.get(tag); 
      if (rtfCode!=null) {
      	rtf.append(rtfCode);
      }
    }
    else
    {
    	// \pard resets paragraph formatting to its defaults before any alignment is set.
    	rtf.append("\\pard ");
    	String value;
    	value=getHtmlTagValue(tag, "align");
    	if (value!=null && value.length()>0)
    	{
    		if (value.equals("right")) {
    			rtf.append("\\qr ");
    		}
    	  else if (value.equals("center")) {
    		  rtf.append("\\qc ");
    	  }
    	  else if (value.equals("justify")) {
    		  rtf.append("\\qj ");
    	  }
    	}
    	rtf.append("{");
    	// The level digit comes from charAt(1). h1 gives 24+(6-1)*8=64, which is \fs64 or 32 pt,
    	// and h6 gives 24, or 12 pt.
    	if (tag.startsWith("h")) {
    		// Headers get bold and a font size depending on their level
    		rtf.append("\\b \\fs"+(24+
    				(6-(tag.charAt(1)-'0'))*8)+" ");
    	}
    }
  }
  
  /**
   * Returns the value of attribute name in a tag body, or null if the name is absent, is not
   * followed by '=', or has an unclosed quote. The first occurrence of name anywhere in the text
   * is used. Example: for color in 'font color="#ff0000" size=3', the '=' and the opening quote
   * are stripped and the value ends at the next quote, giving #ff0000.
   */
  private static String getHtmlTagValue(String html, String name)
  {
  	String result=null;
  	int index=html.indexOf(name);
    if (index>=0)
    {
    	result=html.substring(index+name.length(), html.length()).trim();
      if (result.length()>0 && result.charAt(0)=='=')
    	{
      	result=result.substring(1, result.length()).trim();
    		if (result.length()>0 && (result.charAt(0)=='"' || result.charAt(0)=='\''))
    		{
    			// Search for the closing delimiter of the value
    			index=result.indexOf(""+result.charAt(0),1);
      		if (index<0) {
      			result=null;
      		}
      		else {
      			result=result.substring(1, index);
      		}
    		}
    		else
    		{
    		  //No delimiters, search for next space
      	  index=result.indexOf(" ");
    			// An unquoted value ends at the first space or at the end of the text, so 'size=3
    			// color=red' gives '3'.
    			if (index>=0) {
    				result=result.substring(0, index);
    			}
    		}
    	}
    	else {
    		result=null;
    	}
    }
    return result;
  }
  
  /**
   * Expects "#rrggbb" or its shorthand "#rgb"; a non-hex digit makes it return "black".
   */
  private static String convertRgbToColorName(String rgbHtmlColorCode)
  {
  	try 
  	{
  		// Doubling every character except '#' expands the shorthand, so '#f80' becomes '#ff8800'.
  		if (rgbHtmlColorCode.length()==4) {
  			rgbHtmlColorCode=rgbHtmlColorCode.replaceAll("[^#]", "$0$0");
  		}
  		// A code whose length is not 4 must have at least 7 characters, because substring throws
  		// on anything shorter and only NumberFormatException is caught.
  		int r=Integer.parseInt(rgbHtmlColorCode.substring(1,3),16);
  		int g=Integer.parseInt(rgbHtmlColorCode.substring(3,5),16);
  		int b=Integer.parseInt(rgbHtmlColorCode.substring(5,7),16);
    	// Each channel is snapped to 0 (below 64), 128 (64 to 175) or 255, the only levels used as
    	// keys in rgbToColor.
    	if (r<64) {
    		r=0;
    	}
    	else if (r<176) {
    		r=128;
    	}
    	else {
    		r=255;
    	}
    	if (b<64) {
    		b=0;
    	}
    	else if (b<176) {
    		b=128;
    	}
    	else {
    		b=255;
    	}
    	if (g<64) {
    		g=0;
    	}
    	else if (g<176) {
    		g=128;
    	}
    	else {
    		g=255;
    	}
    	// Example: '#ff8800' snaps to 255, 128, 0, which packs to 16744448. That value has no
    	// entry, so null is returned. '#e01010' snaps to 255, 0, 0 and gives red.
    	int rgb=(r*256*256)+(g*256)+(b);
    	return rgbToColor.get(new Integer(rgb));
  	}
  	catch (NumberFormatException nfex) {
      //Should never happen unless html code is wrong
  		return "black";
  	}
	}
  
  
  /**
   * Escapes plain text for RTF without parsing tags or entities. Unlike convertHtmlToRtf, tabs and
   * line feeds become \tab and \line.
   */
  public static void convertToRtf(String html, StringBuffer rtf) {
  	for(int pos=0; pos<html.length(); pos++)
  	{
  		char ch=html.charAt(pos);
      
     	switch(ch)
      {
        case '\\':
          rtf.append("\\\\");
          break;
        case '{':
          rtf.append("\\{");
          break;
        case '}':
          rtf.append("\\}");
          break;
        case '\t':
          rtf.append("\\tab ");
          break;
        case '\n':
          rtf.append("\\line ");
          break;
        // Because CR is dropped, both CRLF and LF line endings give one \line.
        case '\r':
          //Do nothing, do not print those characters
          break;
        default:
          if (ch<128 && ch>=32) {
            //Output printable ascii characters as they are
          	rtf.append(ch);
          }
          else if (ch<=255) {
            //Convert everything up to character 255 to hex 
          	rtf.append("\\'");
          	rtf.append(String.format("%02x", (int) ch));
          }
          else {
            //Convert everything above character 255 to unicode
          	rtf.append("\\u");
          	rtf.append(Integer.toString(ch));
          	rtf.append(" ?");
          }
          break;
      }
 		}
	}
  
  /**
   * Appends a JPEG as an RTF picture group. Any other content type appends nothing and leaves the
   * stream unread. A JPEG stream is read to its end and is not closed here.
   */
  public static void convertToRtfImage(InputStream inputStream, String contentType, StringBuffer rtf) throws IOException {
  	if (contentType.equalsIgnoreCase("image/jpeg")) {
  		// \* marks shppict as a destination that readers not knowing it may skip.
  		rtf.append("{\\*\\shppict {\\pict\\jpegblip\n");
  		convertToByteHexString(inputStream, rtf);
  		rtf.append("}}");
  	}
  }
  
  private static void convertToByteHexString(InputStream inputStream, StringBuffer rtf) throws IOException {
  	int bytesRead=0;
  	byte[] buffer=new byte[10000];
  	
  	// read returns -1 at the end of the stream, which ends the loop.
  	bytesRead=inputStream.read(buffer);
  	int lineCounter=0;
  	while (bytesRead>=0) {
  		for(int pos=0; pos<bytesRead; pos++) {
  			// Masking with 240 before the shift stops negative bytes from sign-extending, so byte
  			// -1 (0xff) gives index 15, which is 'f'.
  			rtf.append(hexCharacters[(buffer[pos]&240)>>4]);
  			rtf.append(hexCharacters[buffer[pos]&15]);
  			lineCounter++;
  			// lineCounter spans all reads, so a newline follows every 50 bytes (100 hex digits)
  			// regardless of buffer boundaries.
  			if (lineCounter%50==0) {
  				rtf.append("\n");
  			}
  		}	
  		bytesRead=inputStream.read(buffer);
  	}
  }

  static {
	  // Standard HTML entities
	  entityToRtf=new Hashtable<String,String>();
	  entityToRtf.put("amp","&");
	  entityToRtf.put("gt",">");
	  entityToRtf.put("lt","<");
	  entityToRtf.put("quot","\"");
	  entityToRtf.put("apos","'");
	  // Extended characters as ISO-8859-1 hex escapes
	  entityToRtf.put("auml","\\'e4");
	  entityToRtf.put("ouml","\\'f6");
	  entityToRtf.put("uuml","\\'fc");

	  // Tags and fonts
	  tagToRtf=new Hashtable<String,String>();
	  // Standard fonts
	  tagToRtf.put("br","\\line ");
	  tagToRtf.put("b","\\b ");
	  tagToRtf.put("/b","\\b0 ");
	  tagToRtf.put("i","\\i ");
	  tagToRtf.put("/i","\\i0 ");
	  tagToRtf.put("cite","\\i ");
	  tagToRtf.put("/cite","\\i0 ");
	  tagToRtf.put("s","\\strike ");
	  tagToRtf.put("/s","\\strike0 ");
	  tagToRtf.put("strong","\\b ");
	  tagToRtf.put("/strong","\\b0 ");
	  tagToRtf.put("u","\\ul ");
	  tagToRtf.put("/u","\\ul0 ");
	  tagToRtf.put("strong","\\b ");
	  tagToRtf.put("/strong","\\b0 ");
	  tagToRtf.put("sub","\\sub ");
	  tagToRtf.put("/sub","\\sub0 ");
	  tagToRtf.put("sup","\\super ");
	  tagToRtf.put("/sup","\\super0 ");
	  tagToRtf.put("dfn","\\i ");
	  tagToRtf.put("/dfn","\\i0 ");
	  tagToRtf.put("em","\\i ");
	  tagToRtf.put("/em","\\i0 ");
	  
	  // Closes the group opened for a font tag.
	  tagToRtf.put("/font","}");
	  // Interpret paragraphs and finish headers
	  tagToRtf.put("/p","\\par }");
	  tagToRtf.put("/h1","\\par }");
	  tagToRtf.put("/h2","\\par }");
	  tagToRtf.put("/h3","\\par }");
	  tagToRtf.put("/h4","\\par }");
	  tagToRtf.put("/h5","\\par }");
	  tagToRtf.put("/h6","\\par }");
	  
	  //Colors
	  colorToRtf=new Hashtable<String,String>();
	  // \cfN selects entry N of the document's RTF color table, so these numbers only hold for a
	  // table written in the matching order.
	  colorToRtf.put("black","\\cf1 ");
	  colorToRtf.put("white","\\cf8 ");
	  colorToRtf.put("red","\\cf6 ");
	  colorToRtf.put("yellow","\\cf7 ");
	  colorToRtf.put("lime","\\cf4 ");
	  colorToRtf.put("aqua","\\cf3 ");
	  colorToRtf.put("blue","\\cf2 ");
	  colorToRtf.put("fuchsia","\\cf5 ");
	  colorToRtf.put("gray","\\cf15 ");
	  colorToRtf.put("silver","\\cf16 ");
	  colorToRtf.put("maroon","\\cf13 ");
	  colorToRtf.put("olive","\\cf14 ");
	  colorToRtf.put("green","\\cf11 ");
	  colorToRtf.put("teal","\\cf10 ");
	  colorToRtf.put("navy","\\cf9 ");
	  colorToRtf.put("purple","\\cf12 ");

	  //RGB values to color names
	  rgbToColor=new Hashtable<Integer,String>();
	  // Keys are r*65536+g*256+b with each component 0, 128 or 255, matching
	  // convertRgbToColorName. Silver has no entry, so no hex code resolves to it.
	  rgbToColor.put(new Integer(0),"black");
	  rgbToColor.put(new Integer(255*256*256+255*256+255),"white");
	  rgbToColor.put(new Integer(255*256*256),"red");
	  rgbToColor.put(new Integer(255*256*256+255*256),"yellow");
	  rgbToColor.put(new Integer(255*256),"lime");
	  rgbToColor.put(new Integer(255),"blue");
	  rgbToColor.put(new Integer(255*256*256+0*256+255),"fuchsia");
	  rgbToColor.put(new Integer(0*256*256+255*256+255),"aqua");
	  rgbToColor.put(new Integer(128*256*256+128*256+128),"gray");
	  rgbToColor.put(new Integer(128*256*256),"maroon");
	  rgbToColor.put(new Integer(128*256*256+128*256),"olive");
	  rgbToColor.put(new Integer(128*256),"green");
	  rgbToColor.put(new Integer(128*256+128),"teal");
	  rgbToColor.put(new Integer(128),"navy");
	  rgbToColor.put(new Integer(128*256*256+0*256+128),"purple");
	}
}
