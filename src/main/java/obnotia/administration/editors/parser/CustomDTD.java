package obnotia.administration.editors.parser;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.text.html.parser.AttributeList;
import javax.swing.text.html.parser.ContentModel;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Element;

import obnotia.administration.editors.HTMLEditor;

/**
 * A DTD of SGML declarations.
 *
 * @see DTDConstants
 */
class CustomDTD extends DTD {

/**
 * Creates a DTD.
 */
    public CustomDTD(String name) {
	super(name);
    }

/**
 * Returns the element of the given name,
 * or creates an undefined one.
 */
    public javax.swing.text.html.parser.Element getElement(String name) {
        // Names are lowercased so lookups are case-insensitive; Locale.US keeps that stable under
        // locales such as Turkish.
        return super.getElement(name.toLowerCase(Locale.US));
    }

/**
 * Returns true if the element already exists.
 */
    boolean elementExists(String name) {
        name = name.toLowerCase(Locale.US);
        // ruby and rt are reported as existing even if undefined, so they are never given the
        // block template.
        if (name.equals("ruby")){
            return true;
        }
        if (name.equals("rt")){
            return true;
        }
	Element e = elementHash.get(name);
	return e != null;
    }

/**
 * Returns the DTD of the given name, or creates
 * a new empty one.
 * @exception IOException if an I/O error occurs
 */
    public static DTD getDTD(String name) throws IOException {
	name = name.toLowerCase(Locale.US);
	// getDTD never stores what it creates; only putDTDHash fills the map, so unregistered names
	// get a new DTD on every call.
	CustomDTD dtd = (CustomDTD) (DTD)dtdHash.get(name);
	if (dtd == null) {
	    dtd = new CustomDTD(name);
	}
	return dtd;
    }

    static Hashtable dtdHash = new Hashtable();
    
    int blockType;
    boolean blockOmitStart;
    boolean blockOmitEnd;
    ContentModel blockContent;
    String[] blockExclusions;
    String[] blockInclusions;
    AttributeList blockAtts;
    
    public static void putDTDHash(String name, DTD dtd) {
        dtdHash.put(name, dtd);
    }
    
    /**
     * Defines an element.
     * @param name the name of the element
     * @param type the type, one of the types of DTDConstants,
     *      <code>EMPTY</code>, <code>MODEL</code>, <code>ANY</code>
     * @param omitStart whether it should omit the opening tag,
     *      when parsed
     * @param omitEnd whether it should omit the closing tag,
     *      when parsed
     * @param content the content
     * @param exclusions the exclusions
     * @param inclusions the inclusions
     * @param atts the attributes
     */
    public Element defElement(String name, int type,
			      boolean omitStart, boolean omitEnd,
			      ContentModel content,
			      String[] exclusions, String[] inclusions,
			      AttributeList atts) {
        try {
        if ((HTMLEditor.jvm_version.startsWith("1.3") ||
             HTMLEditor.jvm_version.startsWith("1.4")) && name.equalsIgnoreCase("font")) {
                 // On 1.3 and 1.4 runtimes a definition of font also defines span with the same
                 // model.
                 super.defElement("span", type, omitStart, omitEnd, 
                                   content, exclusions, inclusions, atts);
        }        
        // div must be defined before any custom tag is processed, or custom tags copy an empty
        // template with type 0 and null content.
        if (name.equalsIgnoreCase("div")) { //remembered as the template for block-rendering custom tags
            blockType = type;
            blockOmitStart = omitStart;
            blockOmitEnd = omitEnd;
            blockContent = content; 
            blockExclusions = exclusions; 
            blockInclusions = inclusions;
            blockAtts = atts;
        }
        
        } catch (Throwable thr) {}
        // Runs even when the extra work above throws, so the requested element is always defined.
        return super.defElement(name, type, omitStart, omitEnd, content, exclusions, inclusions, atts);
    }    
}
