/*
 * Builds an HTML fragment as a tree in which each tag is also the list of its child elements. Each
 * tag holds a name, an optional attribute map and an optional text value. store renders the tag
 * and its children recursively, and toString wraps it. With close true it writes a start tag, the
 * value, the children and an end tag; otherwise it writes a self-closing tag and leaves out the
 * children.
 */
package ch.veltavan.text.html;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HtmlTag
			extends LinkedList<HtmlElement>
			implements HtmlElement
{
  private static final long serialVersionUID = 8058854268756663829L;
  private static final char START_TAG = '<';
  private static final String START_END_TAG = "</";
  private static final char END_TAG = '>';
  private static final char NEW_LINE = '\n';
  private static final char SPACE = ' ';

  private static final String START_ATTRIBUTE = "=\"";
  private static final char END_ATTRIBUTE = '"';


  private String name;
  private Map<Object, Object> attributes;
  private String value;
  private boolean close = true;

  public HtmlTag(String _name)
  {
    this.name = _name;
  }

  public HtmlTag(String _name,Map<Object, Object> _attributes)
  {
    this(_name);
    this.attributes = _attributes;
  }

  public HtmlTag(String _name, Map<Object, Object> _attributes,boolean _close)
  {
    this(_name, _attributes);
    this.close = _close;
  }

  public HtmlTag(String _name,Map<Object, Object> _attributes, List<HtmlElement> content)
  {
    // LinkedList copies the given elements, so later changes to content do not reach this tag; a
    // null list throws NullPointerException.
    super(content);
    this.name = _name;
    this.attributes = _attributes;
  }

  public HtmlTag addHtmlElement(HtmlElement tag)
  {
    // A null element is skipped instead of being added as a child.
    if (tag != null)
    	super.add(tag);
    return this;
  }

  public HtmlTag setValue(String _value)
  {
    this.value = _value;
    return this;
  }

  public boolean getClose()
  {
    return this.close;
  }

  public String getName()
  {
    return this.name;
  }

  public HtmlTag setName(String _name)
  {
    this.name = _name;
    return this;
  }

  public HtmlTag setClose(boolean _close)
  {
    this.close = _close;
    return this;
  }

  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    try
    {
      // StringBuilder appends never throw IOException, so the empty catch only meets the checked
      // signature of store.
      store(buffer);
    }
    catch(IOException e)
    {
    }
    return buffer.toString();
  }

  public void store(Appendable appender)
  throws IOException
  {
    Iterator<Object> attributeKeys;
    Object key;
    appender.append(START_TAG);
    appender.append(this.name);
    if (this.attributes != null)
		{
    	// Attributes follow the map's iteration order, each written as a space, the key and
    	// ="value"; for example {class=x} on p gives <p class="x".
    	attributeKeys = this.attributes.keySet().iterator();
    	while (attributeKeys.hasNext())
    	{
    		key = attributeKeys.next();
    		appender.append(SPACE);
    		appender.append(key.toString());
    		appender.append(START_ATTRIBUTE);
    		appender.append(this.attributes.get(key).toString());
    		appender.append(END_ATTRIBUTE);
    	}
		}
    
	  if (this.close)
	  {
		  appender.append(END_TAG);
	    if (this.value != null)
    	{
	      appender.append(this.value);
    	}

	    // A newline goes before each HtmlTag child, and text children stay inline. The flag keeps
	    // only the last child's kind, so the newline before the end tag appears only when the last
	    // child is a tag: children [b, text] give <p>\n<b></b>text</p>.
	    boolean addNewLine = false;
	    
	    HtmlElement childElement;
	    for (Iterator<HtmlElement> iterator = this.iterator(); iterator.hasNext(); )
	    {
	    	childElement = iterator.next();
	    	addNewLine = childElement instanceof HtmlTag;
	    	if (addNewLine)
    		{
	    		appender.append(NEW_LINE);
        }
	    	childElement.store(appender);
	    }
	    if (addNewLine)
    	{
    		appender.append(NEW_LINE);
      }
	    appender.append(START_END_TAG);
	    appender.append(this.name);
	    appender.append(END_TAG);
	  }
	  else
	  {
	    // A self-closing tag puts its value into a value attribute, so input with value 5 gives
	    // <input value="5"/>.
	    if (this.value != null)
	    {
	    	appender.append(" value=\"")
	    					.append(this.value)
	    					.append("\"");
	  	}
	    appender.append("/>");
	  }
  }
  
  @Deprecated
  public void toString(StringBuffer buffer)
  {
    try { store(buffer); } catch (IOException e) {}
  }

  public Map<Object, Object> getAttributes()
  {
    return this.attributes;
  }

  public HtmlTag setAttributes(Map<Object, Object> _attributes)
  {
    this.attributes = _attributes;
    return this;
  }

  public HtmlTag addAttributes(Map<Object, Object> additionalAttributes)
  {
  	if (additionalAttributes != null)
  	{
  		// When there are no attributes yet, the given map itself is adopted rather than copied.
  		// Otherwise both maps are merged into a new Hashtable, so neither original changes and the
  		// new keys win on clashes.
  		if (this.attributes == null)
  			this.attributes = additionalAttributes;
  		else
  		{
  			this.attributes = new Hashtable<Object, Object>(this.attributes);
  			this.attributes.putAll(additionalAttributes);
  		}
  	}
    return this;
  }

  public HtmlTag addAttribute(String key, String _value)
  {
  	if (this.attributes == null)
		{
			this.attributes = new Hashtable<Object, Object>();
		}
  	else
  	{
  		// Copying first leaves a map the caller passed in unchanged; Hashtable.put throws
  		// NullPointerException on a null key or value.
  		this.attributes = new Hashtable<Object, Object>(this.attributes);
  	}
  	this.attributes.put(key, _value);
  	return this;
  }
}
