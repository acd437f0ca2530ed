package ch.veltavan.util;

import ch.veltavan.util.collections.CollectionsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides a mechanism to split a Java String into pieces,
 * defined by Tags. 
 */
public class StringTagSplitter
{
	/**
	 * Constructor of the Splitter.
	 * @param beginTag
	 * @param endTag
	 */
	public StringTagSplitter(String beginTag, String endTag)
	{
		this(CollectionsUtil.listify(new TagDef[]{new TagDef(beginTag, endTag)}));
	}

	/**
	 * This Constructor can be used if the String should be split with more than one
	 * Pair of Tags (i.e. Brackets and Parentheses).
	 * @param tags
	 */
	public StringTagSplitter(List<TagDef> tags)
	{
		fTagDefs = tags;
	}
	
	/**
	 * Definition of one Tag for the Splitter.
	 */
	public static class TagDef
	{
		/**
		 * Constructor
		 * @param beginTag
		 * @param endTag
		 */
		public TagDef(String beginTag, String endTag)
		{
			fBegin = beginTag;
			fEnd = endTag;
		}
		
		private String fBegin;
		private String fEnd;
	}
	
	/**
	 * Check if the given Java String starts with the begin of a Tag.
	 * @param part
	 * @return true if the given String is a part of a Tag.
	 */
	public boolean isTagPart(String part)
	{
		if (getTagDef(part) != null)
		{
			return true;
		}
		return false;
	}

	private TagDef getTagDef(String part)
	{
		Iterator<TagDef> iterator = fTagDefs.iterator();
		TagDef tagDef;
		while (iterator.hasNext())
		{
			tagDef = iterator.next();
			// The first TagDef in list order whose begin tag prefixes part wins.
			if (part.startsWith(tagDef.fBegin))
			{
				return tagDef;
			}
		}
		return null;
	}

	
	/**
	 * Split the Input String into Tag Pieces and return every Piece as an element in the 
	 * returned List.
	 * @param stringToSplit
	 * @return the list of Pieces.
	 */
	public List<String> split(String stringToSplit)
	{
    	// Null yields an immutable empty list. An empty string yields an empty ArrayList because
    	// the loop never runs.
    	if (stringToSplit == null) return Collections.emptyList();
    	int pos = 0;
    	int begin = 0;
    	int end = 0;
    	List<String> resultList = new ArrayList<String>();
    	while (end >= 0 && end < stringToSplit.length())
    	{
    		// Scans one character at a time. Text between tags and each tag with its end marker
    		// become separate pieces. With "[" and "]", "a[b]c" gives "a", "[b]", "c".
    		String actualString = stringToSplit.substring(end);
    		TagDef tagDef = getTagDef(actualString); 
    		if (tagDef != null)
    		{
    			if (end>begin)
    			{
    				resultList.add(stringToSplit.substring(begin, end));
    			}
    			begin = end;
    			// Tags do not nest: the first end tag after the begin tag closes the piece.
    			pos = stringToSplit.indexOf(tagDef.fEnd, begin + tagDef.fBegin.length());
    			if (pos > -1)
    			{
    				pos = pos + tagDef.fEnd.length();
    				resultList.add(stringToSplit.substring(begin, pos));
    				begin = end = pos;
    				continue;
    			}
    			resultList.add(stringToSplit.substring(begin)); // unclosed tag: the rest is the last piece
    			break;
    		}
    		// At the end of the input the pending text is added. A tag closing exactly at the end
    		// leaves nothing pending, and the loop condition ends the scan.
    		end = end+1;
    		if (end >= stringToSplit.length())
    		{
    			resultList.add(stringToSplit.substring(begin)); // don't forget the end of the String
    			break;
    		}
    	}
    	return resultList;
	}

	private List<TagDef> fTagDefs;

}
