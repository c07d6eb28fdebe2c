/*
 * Parses an XML status string into one SLSmartDeviceStatus, with this object acting as its own SAX
 * content handler. getSpeakerStatus sets up the reader and feeds it the string. startElement sends
 * view, update, icon, value and text tags to helpers that read their attributes and register an
 * entry on the status object. characters gathers element text into mCurrentCharacters, and
 * endElement hands that text to the entry opened by the matching start tag, then clears both. The
 * callbacks share these fields, so they depend on SAX calling start, characters and end in
 * document order. The status object is made once per instance, so a second parse on the same
 * instance fills the object returned before.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.models.SLIcon;
import com.galnetia.pulseflex.models.SLSmartDeviceStatus;
import com.galnetia.pulseflex.models.SLText;
import com.galnetia.pulseflex.models.SLValue;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SLSmartDeviceInfoSAXParser extends DefaultHandler implements  
Serializable {

	/**
	 * Built along with the parser and never replaced; getSpeakerStatus returns this same
	 * reference.
	 */
	private SLSmartDeviceStatus mDeviceStatus = new SLSmartDeviceStatus();
	private String TAG = "SLSmartDeviceInfoSAXParser";
	
    /**
     * Text gathered since the last end tag; null means none yet. Start tags do not clear it, so
     * non-blank text just before a child element ends up in front of the child's text.
     */
    private String mCurrentCharacters;
    /**
     * Entry opened by the latest icon start tag. The matching end tag fills it and then sets it
     * back to null.
     */
    private SLIcon  mCurrentIcon;
    private SLValue mCurrentValue;
    private SLText  mCurrentText; 
    
    /**
     * Matches a chunk made of one run of non-blank characters with optional whitespace around it.
     * Group 1 is that run, so "  42\n" gives "42" and a blank chunk gives "". A chunk with inner
     * whitespace such as "a b" does not match and is kept whole.
     */
    private final static Pattern CLEAN_STRINGS = Pattern.compile("\\s*(\\S*)\\s*");
	
    
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
        
		// Uses localName when the reader supplies one, otherwise the qualified name. Each test
		// below lowercases the name with the default locale, so "ICON" and "Icon" both count as
		// icon.
		String tagName = "".equals(localName) ? qName: localName;
        if ("icon".equals(tagName.toLowerCase(Locale.getDefault()))) {
            startIcon(attributes);
        } else if ("value".equals(tagName.toLowerCase(Locale.getDefault()))) {
            startValue(attributes);
        } else if ("text".equals(tagName.toLowerCase(Locale.getDefault()))) {
            startText(attributes);
        }
        else if ("update".equals(tagName.toLowerCase(Locale.getDefault()))) {
            // Both update and view go to the same handler, which records the status id and type
            // from the id attribute.
            startViewOrUpdate(attributes, false);
        }
        else if ("view".equals(tagName.toLowerCase(Locale.getDefault()))) {
            startViewOrUpdate(attributes, true);
        }
		
	}
	
    // view/update
	private void startViewOrUpdate (Attributes attributes, boolean isView) {
		String strID = null;
		// Stays -1 when the tag has no id attribute at all.
		int type = -1;
		
		for (int i = 0; i < attributes.getLength(); i++) {
			String aName = "".equals(attributes.getLocalName(i)) ? 
					attributes.getQName(i) : attributes.getLocalName(i);
			    if (aName.equals("id")) {
			    	strID = attributes.getValue(i);
			    }
		}
		
		if (strID != null) {
			// The id is compared case-insensitively, so "Browse" gives type 2. Note that context
			// maps to 10 and rating to 11, and any unlisted id gives -1.
			if (strID.toLowerCase(Locale.getDefault()).equals("config")) {
				type = 1;
			} else if (strID.toLowerCase(Locale.getDefault()).equals("browse")) {
				type = 2;
			} else if (strID.toLowerCase(Locale.getDefault()).equals("play")) {
				type = 3;
			} else if (strID.toLowerCase(Locale.getDefault()).equals("status")) {
				type = 4;
			} else if (strID.toLowerCase(Locale.getDefault()).equals("edit")) {
				type = 5;	
			} else if (strID.toLowerCase(Locale.getDefault()).equals("msg")) {
				type = 6;
			} else if (strID.toLowerCase(Locale.getDefault()).equals("welcome")) {
				type = 7;			
			} else if (strID.toLowerCase(Locale.getDefault()).equals("home")) {
				type = 8;				
			} else if (strID.toLowerCase(Locale.getDefault()).equals("picplay")) {
				type = 9;
			} else if (strID.toLowerCase(Locale.getDefault()).equals("rating")) {
				type = 11;
			} else if (strID.toLowerCase(Locale.getDefault()).equals("context")) {
				type = 10;
			} else {
				type = -1;
			}
		}
		
		// Both values are set even when the id is missing (null id, type -1). A later view or
		// update tag overwrites them.
		mDeviceStatus.setId(strID);
		mDeviceStatus.setType(type);
		
		return ;
	}
	
	// handler TEXT
	private boolean startText(Attributes attributes)
	{
		boolean result = true;
		mCurrentValue = null;

		String textId = null;
		String textFlags = null;
		// cpos defaults to -1 when absent. A non-numeric cpos throws NumberFormatException out of
		// the whole parse.
		int textCPos = -1;
		String componentFlags = null;
		String textIconURL = null;

		for (int i = 0; i < attributes.getLength(); i++) {
			String aName = "".equals(attributes.getLocalName(i)) ? 
					attributes.getQName(i) : attributes.getLocalName(i);
			    if (aName.equals("id")) {
			    	textId = attributes.getValue(i);
			    } else if (aName.equals("flag")) {
			    	textFlags = attributes.getValue(i);
			    }
			    else if (aName.equals("cpos")) {
			    	textCPos = Integer.parseInt(attributes.getValue(i));
			    } else if (aName.equals("cflg")) {
			    	componentFlags = attributes.getValue(i);
			    } else if (aName.equals("icnurl")) {
			    	textIconURL = attributes.getValue(i);
			    }
		}
		// The returned entry is kept in mCurrentText until </text> supplies its content.
		mCurrentText = mDeviceStatus.addText(textId, textFlags, textCPos, componentFlags, textIconURL);
		
		return result;		
	}
	
	// handler VALUE
    private boolean startValue(Attributes attributes) 
    {
    	boolean result = true;
    	mCurrentValue = null;
    	
		String valueId = null;
    	// Bounds default to the full int range when absent. A non-numeric min or max throws
    	// NumberFormatException out of the parse.
    	int minValue = Integer.MIN_VALUE;
    	int maxValue = Integer.MAX_VALUE;
		        
		for (int i = 0; i < attributes.getLength(); i++) {
			String aName = "".equals(attributes.getLocalName(i)) ? 
					attributes.getQName(i) : attributes.getLocalName(i);
			    if (aName.equals("id")) {
			    	valueId = attributes.getValue(i);
			    }
			    else if (aName.equals("min")) {
			    	minValue = Integer.parseInt(attributes.getValue(i));
			    }
			    else if (aName.equals("max")) {
			        maxValue = Integer.parseInt(attributes.getValue(i));
			    }
		}
		        
		mCurrentValue = mDeviceStatus.addValue(valueId,minValue, maxValue);        
		return result;
	}

    // handler Icon
    private boolean startIcon(Attributes attributes) {
    	
    	boolean result = true;
    	mCurrentIcon = null;
    	
		String iconId = null;
    	String iconText = null;
    	String iconFlags = null;
    	String resourceURL = null;
		        
		for (int i = 0; i < attributes.getLength(); i++) {
			String aName = "".equals(attributes.getLocalName(i)) ? 
					attributes.getQName(i) : attributes.getLocalName(i);
			    if (aName.equals("id")) {
			    	iconId = attributes.getValue(i);
			    }
			    else if (aName.equals("text")) {
			    	iconText = attributes.getValue(i);
			    }
			    else if (aName.equals("url")) {
			        resourceURL = attributes.getValue(i);
			    }
			    else if (aName.equals("flag")) {
			    	iconFlags = attributes.getValue(i);
			    }
		}
		        
		// The returned icon stays open in mCurrentIcon until </icon> gives it its text.
		mCurrentIcon = mDeviceStatus.newIcon(iconId, iconText, iconFlags, resourceURL);        
		return result;
    }
    
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String tagName = "".equals(localName) ? qName: localName;
		
        if ("icon".equals(tagName.toLowerCase(Locale.getDefault()))) {
        	if (mCurrentIcon == null) {
    			SLLog.d(TAG, "unexpected </icon> received");
    		}

    		// An icon holding only whitespace still gets a value here: characters stores "" rather
    		// than leaving the field null.
    		if (mCurrentCharacters == null) {
    			SLLog.d(TAG, "Empty <icon> tag received");    			
    		} else {
    			mCurrentIcon.setValue(mCurrentCharacters);
    			mCurrentCharacters = null;
    		}
    		mCurrentIcon = null;
        }
        else if ("value".equals(tagName.toLowerCase(Locale.getDefault()))) {
        	if (mCurrentValue == null) {
    			SLLog.d(TAG, "unexpected </value> received");
    		}

    		if (mCurrentCharacters == null) {
    			SLLog.d(TAG, "Empty <value> tag received");
    		} else {
    			// If the text does not parse as an int, the failure is logged and -1 is stored
    			// instead; for example "abc" becomes -1.
    			int nItegerValue = -1;   		        			
    			try {
    				nItegerValue = Integer.parseInt(mCurrentCharacters);
    		    } catch (Exception e) {
	        		SLLog.d(TAG, "Wrong numerical value received=" + mCurrentCharacters + " in DRC <value> tag");
    		    }
    			
   		    	mCurrentValue.setValue(nItegerValue);
   		    	mCurrentCharacters = null;
    		}
    		mCurrentValue = null;
        }
        else if ("text".equals(tagName.toLowerCase(Locale.getDefault()))) {
        	if (mCurrentText == null) {
    			SLLog.d(TAG, "unexpected </text> received");
    		}

    		if (mCurrentCharacters == null) {
    			SLLog.d(TAG, "Empty <text> tag received");    			
    		} else {
    			mCurrentText.setValue(mCurrentCharacters);
    			mCurrentCharacters = null;
    		}
    		mCurrentText = null;
        } else {
        	// text of an element that is not read here is not carried into the next one
        	mCurrentCharacters = null;
        }
		
	}
	
	   /**
     * Receive notification of character data inside an element.
     * @param ch    The characters to be inserted into the XML document
     * @param start The start position in the character array
     * @param len   The number of characters to use from the character array
     */
    public void characters(char[] ch, int start, int len) throws SAXException {
        // SAX may split one text node across several calls, so each chunk is trimmed and appended
        // to what came before. For example, the chunks " 12" and "3 " give "123".
        String s = new String(ch, start, len);
        StringBuilder strBuiler = (mCurrentCharacters != null) ? 
        		new StringBuilder(mCurrentCharacters) : new StringBuilder();

        Matcher matcher = CLEAN_STRINGS.matcher(s);
        if (matcher.matches()) {
            strBuiler.append(matcher.group(1));
        } else {
            strBuiler.append(s);
        }
        strBuiler.trimToSize();
        mCurrentCharacters = strBuiler.toString();
    }
	
	/**
	 * Parses the given string into the shared status object and returns it. Reader setup or
	 * malformed XML surfaces as ParserConfigurationException, SAXException or IOException.
	 */
	public SLSmartDeviceStatus getSpeakerStatus(String rawSpeakerStatusData) throws ParserConfigurationException, SAXException, IOException {
		
		SLLog.e("hxx0301-mediaxml", "=========================== [getSpeakerStatus] ===========================");
		SLLog.v("hxx0301-mediaxml", "getSpeakerStatus: streamData= " + rawSpeakerStatusData);
		        
        SAXParserFactory spf=SAXParserFactory.newInstance();
        SAXParser parser=spf.newSAXParser();
        XMLReader xr=parser.getXMLReader();
        xr.setContentHandler(this);
        // external entities resolve to empty content
        xr.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });

		// The string is encoded with the platform default charset. The parser then decodes the
		// bytes according to the XML declaration or its own default.
		ByteArrayInputStream is = new ByteArrayInputStream(rawSpeakerStatusData.getBytes());
        xr.parse(new InputSource(is));
        return  mDeviceStatus;
	}

}
