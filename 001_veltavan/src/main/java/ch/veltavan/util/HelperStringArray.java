package ch.veltavan.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class HelperStringArray 
{
  
    private static String[][] string2Array(String s)
    {
    	String[][] strTable=null;
    	try
    	{        
        BufferedReader dis = new BufferedReader(new StringReader(s));

        String line = dis.readLine();
        // A non-numeric or missing count throws NumberFormatException, which leaves strTable null
        // and yields an empty array.
        int maxRow = Integer.parseInt(line,10);
        line = dis.readLine();
        int maxCol = Integer.parseInt(line,10);

        strTable = new String[maxRow][maxCol];
        for(int row=0;row<maxRow;row++)
        {
	         for(int col=0;col<maxCol;col++)
	         {
	          line = dis.readLine();
	          line = line.replace('\u007f','\n');
	          strTable[row][col]=line;
	         }
        }
    	}
    	catch(IOException | NumberFormatException io)
    	{
    	 // Ignore the exception and return the empty array
    	}
    	if(strTable==null) 
    	{
    		return new String[0][];
    	}
    	else 
    	{
    		return strTable;
    	}
    }

    private static String array2String(String[][] sa)
    {
    	StringBuilder buf = new StringBuilder();

    	int maxRow = sa.length;
    	if (maxRow==0) 
    	{
    		// An empty table encodes to "", which string2Array reads back as an empty array
    		// because parsing the missing count fails.
    		return "";	
    	}
    	// The column count comes from the first row, so every row must have at least that many
    	// cells.
    	int maxCol = sa[0].length;
    	buf.append(maxRow);            buf.append("\n");
    	buf.append(maxCol);            buf.append("\n");
    	for(int row=0;row<maxRow;row++)
    	{
    		for(int col=0;col<maxCol;col++)
    		{
    			buf.append(sa[row][col].replace('\n','\u007f')); buf.append("\n");    
    		}
    	}
    	return buf.toString();
    }

    public static String row2String(String[] row)
    {
    	return array2String(new String[][] { row });
    }

    public static String[] string2Row(String s)
    {
    	try 
    	{
    		String[][] result = string2Array(s);
    		// Example: {"a","b"} is written as "1\n2\na\nb\n" and read back as one row.
    		switch (result.length) 
    		{
    		case 0:
    			return new String[0];
    		case 1:
    			return result[0];
    		default:
    			throw new IllegalArgumentException("The argument represents a "+result.length+"-dimensional array");
    		}
    	} 
    	catch (NullPointerException ex) 
    	{
    		// Reached when the input is null or ends before all announced cells are read.
    		return null;
    	}
    }
}
