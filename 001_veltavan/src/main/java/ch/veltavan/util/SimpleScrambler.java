/*
 * Rearranges a string's characters by writing them row by row into a grid of chop columns and
 * reading them out column by column, padding empty cells with '='. Applying matrix again, with the
 * row count as the new column count, restores the original order. main demonstrates this round
 * trip and then prints sample results.
 */
package ch.veltavan.util;

/**
 * converts a string into a chop times characters matrix, filling up the
 * matrix with '=' when the string did not fit into the matrix 
 */
public class SimpleScrambler
{
  public static String matrix(String str, int chop) 
  {
     char[] in = str.toCharArray();
     // The row count is rounded up, so 23 characters with chop 6 give 4 rows and a 24-character
     // result; a chop of 0 throws ArithmeticException here.
     int n = (in.length % chop == 0) ? (in.length / chop) : (in.length / chop + 1);
     char[] out = new char[n * chop];
     int i = 0;
     int o = 0;
     for(int col=0;col<chop;col++)
     {
         for(int row=0;row<n;row++)
         {
             i = row*chop + col;
             out[o++] = (i>=in.length) ? '=' : (char) in[i];
         }        
     }
     String ret = new String(out);
     // Logs each call to standard error together with the column count needed to undo it.
     System.err.println(""+str+" (chop:"+chop+")"+" = "+ret+" (undo:"+(ret.length()/chop)+")");
     return ret;
  }

  public static void main(String args[])
  {
    String msg = "This is a scramble test";
    int chop = 6;
    String scrambled = matrix(msg, chop);
    int undo = scrambled.length()/chop;
    String tmp = matrix(scrambled, undo);
    // After the inverse, the padding '=' sits at the end, so cutting at the first '=' recovers the
    // text; this needs a message with no '=' and at least one padding cell.
    String unscrambled = tmp.substring(0,tmp.indexOf('='));
    System.out.println(msg);
    System.out.println(scrambled+" (chop="+chop+"/undo="+undo+")");
    System.out.println(unscrambled);

    System.out.println("---");
    chop = 2; 

    matrix("This is a test string for scrambling.", chop);
    matrix("No file", chop);
    matrix("ch.veltavan.util.IQuit", chop);
    matrix("doQuit", chop);
    matrix(".lic", chop);
    matrix("Licence", chop);
    matrix("Invalid", chop);
    matrix("configuration", chop);
    matrix("configuration/demo.lic", chop);
    matrix("Key install failed", chop);
    matrix("No key", chop);
    matrix("No file", chop);
    matrix("installKey", chop);
    matrix("installLicence", chop);
    matrix("verifyLicence", chop);
    matrix("isInstalled", chop);
    matrix("isKeyInstalled", chop);
    matrix("decodeKey64", chop);
    matrix("Invalid Licence", chop);
    matrix("ch.veltavan.licence.SignedLicence", chop);
    matrix("ch.veltavan.licence.KeyUtil", chop);
    matrix("java.security.PublicKey", chop);
    matrix("java.language.System", chop);
    matrix("exit", chop);

    matrix("../Designer/configuration", chop);

  }
}
