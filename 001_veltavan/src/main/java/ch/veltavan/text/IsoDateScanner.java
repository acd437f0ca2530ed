/*
 * Parses date, time or combined date-and-time text into numeric fields with a
 * character-by-character state machine, and formats java.util.Date values back into text. scan()
 * walks the trimmed source, collecting digits and letting each separator store the pending number
 * and choose the next state. The getters and hasDate/hasTime carry meaning only after scan()
 * returns normally. getCalendar constructs a scanner, scans, and builds a calendar from the
 * fields, while the stringRep overloads write text through append2Digits.
 */
package ch.veltavan.text;

import ch.veltavan.util.IvyException;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class IsoDateScanner 
{
  /**
   * MONTH and MONTH_ISO share value 2, so both names select the same switch branch.
   */
  private final static int START=0, YEAR=1, MONTH=2, MONTH_ISO=2, DAY_ISO=3, HOUR=4, MIN=5, SEC=6, MILLIS=7;
  private String source;
  /**
   * number gathers the digits of the current field; a separator moves it into a field and resets
   * it, to 1 before milliseconds.
   */
  private int number=0, year=0, month=0, day=0, hour=0, min=0, sec=0, millis=0;
  private boolean hasDate=false, hasTime=false;

  public IsoDateScanner(String _source)
	{  
	 source=_source.trim();
	}

  public void scan() throws UnexpectedCharException, UnexpectedEndException
  {
   int pos, currChar;
   int state=START;
   // True at the start and after each separator, so a leading, doubled or trailing separator
   // raises an exception.
   boolean expectDigit=true;
   
   // Runs one step past the last character so that end of input acts as a separator that stores
   // the final field.
   for(pos=0;pos<=source.length();pos++)
   {
    // Integer.MIN_VALUE marks end of input and cannot clash with a char, since char values are
    // non-negative.
    currChar=(pos==source.length())?Integer.MIN_VALUE:source.charAt(pos); 
    // Only runs of whitespace collapse here; the first whitespace character still reaches the
    // switch.
    if (pos>0 && (currChar==' ' || currChar=='\t' || currChar=='\n' || currChar=='\r')
	      && (source.charAt(pos-1)==' ' || source.charAt(pos-1)=='\t' || source.charAt(pos-1)=='\n' || source.charAt(pos-1)=='\r')) 
	   {
     continue; // skip, if previous character is whitespace
	   }
    if(48<=currChar && currChar<=57)
    {
     number = number * 10 + (currChar-48);
		 expectDigit = false;
    }
    else
    {
     if(expectDigit)
     {
      // Empty input lands here on the first iteration.
      if(currChar==Integer.MIN_VALUE)
       throw new UnexpectedEndException();
      else
  	   throw new UnexpectedCharException((char)currChar,pos);
     }
     else
     { 
     	expectDigit = true;
      switch(currChar)
      {
      	case Integer.MIN_VALUE: //EOF
        // Ending in START (a bare number), MONTH_ISO (year and month only) or HOUR raises
        // UnexpectedEndException.
        switch(state)
      	{
      		case YEAR: year=number;break;
          case DAY_ISO: day=number;break;
          case MIN: min=number; break;
          case SEC: sec=number; break;
          // Because number restarted at 1 after the dot, leading zeros survive: ".05" gives 105,
          // scaled to 1050, minus 1000 is 50; ".123456" gives 1123456, cut to 1123, giving 123.
          case MILLIS: 
           if (number>0) 
           {
          	millis=number; 
          	while (millis>=10000) { millis/=10; }
          	while (millis<1000) { millis*=10; }
          	millis-=1000;
           } 
          break;
          default: throw new UnexpectedEndException();	
      	}
      	break; 
      	case ' ':case '\t':case '\n':case '\r':
       switch(state)
       {
        // A complete date followed by whitespace moves on to the time; dash dates end in DAY_ISO,
        // dotted dates in YEAR.
        case YEAR: year=number;number=0;state=HOUR;break;
        case DAY_ISO: day=number;number=0;state=HOUR;break;
        case HOUR: break;
        // The reported character is always ' ', even when a tab or line break caused it.
        default: throw new UnexpectedCharException(' ',pos);
       }
       break; 
			 case '-':
        switch(state)
        {
        	// Dash-separated dates are read year, month, day.
        	case START: hasDate=true; year=number;number=0;state=MONTH_ISO;break;
          case MONTH_ISO: month=number;number=0;state=DAY_ISO;break;
          default: throw new UnexpectedCharException('-',pos);	
        }
        break;
			 case '.':
        switch(state)
        {
         // Dot-separated dates are read day, month, year; the same '.' after seconds starts the
         // fraction instead.
         case START: hasDate=true; day=number;number=0;state=MONTH_ISO;break;
         case MONTH_ISO: month=number;number=0;state=YEAR;break;
         case SEC: sec=number;number=1;state=MILLIS;break;
         default: throw new UnexpectedCharException('.',pos);	
        }
        break;
			 case ':':
        switch(state)
        {
         // A colon at START accepts a time without a date, such as "12:30", which then ends in
         // state MIN.
         case START: case HOUR: hasTime=true; hour=number;number=0;state=MIN;break;
         case MIN:min=number; number=0; state=SEC;break;
         default: throw new UnexpectedCharException(':',pos);	
        }
        break;
			 default: throw new UnexpectedCharException((char)currChar,pos);	
      }
     }
    }
   }
  }   
      
  public int getYear() {return year;}
  public int getMonth() {return month;}
  public int getDay() {return day;}
  public int getHours() {return hour;}
  public int getMinutes() {return min;}
  public int getSeconds() {return sec;}
  public int getMilliSeconds() {return millis;}

  public boolean hasDate() {return hasDate;}
  public boolean hasTime() {return hasTime;}
  
  public static class UnexpectedEndException extends IvyException
  {
		private static final long serialVersionUID = -903781100192859477L;

  }

  public static class UnexpectedCharException extends IvyException
  {
		private static final long serialVersionUID = -5711638601753988207L;
	   /**
	    * pos indexes the trimmed source, not the string given to the constructor.
	    */
	   private char ch; 
	   private int pos;
	   UnexpectedCharException(char _ch, int _pos)
	   {
	   	ch=_ch; pos=_pos;
	   }
	   public char getChar() { return ch; }
	   public int getPos() { return pos; }
  }

  /**
   * Uses the default time zone; month, day and time parts are two digits, the year is unpadded,
   * and the month is shifted because Calendar months start at 0.
   */
  public static void stringRep(java.util.Date date, boolean yymmdd, boolean hhmmss, StringBuffer sb)
  {
   GregorianCalendar cal = new GregorianCalendar();
   cal.setTime(date);

   if(yymmdd)
   {
    sb.append(cal.get(Calendar.YEAR));
    sb.append('-');
	  append2Digits(sb,1+cal.get(Calendar.MONTH));
    sb.append('-');
	  append2Digits(sb,cal.get(Calendar.DAY_OF_MONTH));
    if(hhmmss) sb.append(' ');
   }
   if(hhmmss)
   {
    append2Digits(sb,cal.get(Calendar.HOUR_OF_DAY));
    sb.append(':');
    append2Digits(sb, cal.get(Calendar.MINUTE));
    sb.append(':');
    append2Digits(sb, cal.get(Calendar.SECOND));
   }
  }

  public static String stringRep(java.util.Date date,boolean yymmdd,boolean hhmmss)
  {
   StringBuffer sb = new StringBuffer();
   stringRep(date,yymmdd,hhmmss,sb);
   return sb.toString();  
  }

  public static void stringRep(java.util.Date date, StringBuffer sb)
  {
   // java.sql.Time prints only the time and java.sql.Date only the date; any other Date prints
   // both, separated by a space.
   if(date instanceof java.sql.Time)
   {
    stringRep(date,false,true,sb);
   }
   else
   {
   	if(date instanceof java.sql.Date) 
   	{
     stringRep(date,true,false,sb);     
   	}
   	else
   	{
     stringRep(date,true,true,sb);
   	}
   }
  }

  public static String stringRep(java.util.Date date)
  {
      StringBuffer sb = new StringBuffer();
      stringRep(date,sb);
      return sb.toString();
  }

  private static void append2Digits(StringBuffer sb, int number) 
  { 
    // Pads only values below 10, so 7 becomes "07" and 12 stays "12".
    if(number<10) sb.append('0');
    sb.append(number);
  }
  
  /**
   * Gibt den String als Kalendarobjekt zurück.
   * Abgesehen von den Millisekunden wird die gleiche Information
   * wie vom String bestimmt.
   * 
   * @param String dataString
   * @return java.util.GregorianCalendar
   * @throws UnexpectedEndException
   * @throws UnexpectedCharException
   */
  public static GregorianCalendar getCalendar(String dataString) throws UnexpectedEndException, UnexpectedCharException {
  	IsoDateScanner scanner = new IsoDateScanner(dataString);
  	scanner.scan();
  	if(scanner.hasDate()) {
  		// Calendar months count from 0, hence the -1; parsed milliseconds are dropped.
  		return new GregorianCalendar(scanner.getYear(),scanner.getMonth()-1,scanner.getDay(),scanner.getHours(),scanner.getMinutes(),scanner.getSeconds());
  	} else {
  		// Time-only input is placed on the first day of 1970 in the default time zone.
  		return new GregorianCalendar(1970,0,1,scanner.getHours(),scanner.getMinutes(),scanner.getSeconds());
  	}
  }
  
  public static void main(String args[])
  {
   try
   {
   	GregorianCalendar c = getCalendar("0:0:0");
    // The printed epoch seconds are 0 only when the default zone has offset zero.
    System.out.println(c.getTime().getTime()/1000);
   }
   catch(Exception ex)
   {
    ex.printStackTrace();               
   }
  }
}
