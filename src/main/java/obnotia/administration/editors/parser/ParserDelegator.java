package obnotia.administration.editors.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;

import javax.swing.text.html.HTMLEditorKit;

import obnotia.administration.editors.CustomXMLTagsGrammarSpecification;

/**
 * A simple minded implementation of a parser, that
 * just delegates all it's operation to another parser.
 * 
 * @see Parser
 */
public class ParserDelegator extends javax.swing.text.html.parser.ParserDelegator {

    /**
    * This creates and sets the set of tag groups and instances of
    * HTML.Tag that are used by the delegated call to the actual parser.
    * This is a DTD that is setup for HTML 3.2.
    */
    private static CustomDTD dtd = null;
    HTMLEditorKit.ParserCallback cb_;

    /**
     * Synchronized so concurrent first constructions build the shared DTD only once.
     */
    protected static synchronized void setDefaultDTD() {
        if (dtd == null) {
            CustomDTD _dtd = null;
            String nm = "html32";
            try {
                _dtd = (CustomDTD) CustomDTD.getDTD(nm);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An IOException leaves _dtd null and hands null to createDTD.
            dtd = createDTD_(_dtd, nm);
        }
    }
    
    protected static CustomDTD createDTD_(CustomDTD dtd, String name) {
        return (CustomDTD)createDTD(dtd, name);
    }

    static CustomDTD access$000() {
        return dtd;
    }
    
    /**
     * Create a parser.
     */
    public ParserDelegator() {
        super();
	// Setup the default dtd.
	if (dtd == null) {
	    setDefaultDTD();
	}        
    }

    /**
     * Called before each parse so tags registered since the last parse are added; elementExists
     * stops a tag from being defined twice.
     */
    void processCustomTags(){
        Enumeration allCusomTags = CustomXMLTagsGrammarSpecification.getGrammarSpecification().keys();
        while (allCusomTags.hasMoreElements()) {
            Object tag = allCusomTags.nextElement();
            if (CustomXMLTagsGrammarSpecification.isTagRegistered((String)tag)) {
                if (CustomXMLTagsGrammarSpecification.isTagRenderingAsBlock((String)tag)) {
                    if (! dtd.elementExists( (String) tag) ) {
                        // Block custom tags copy div's model so the parser nests them like divs.
                        dtd.defElement( (String) tag, dtd.blockType, dtd.blockOmitStart,
                                        dtd.blockOmitEnd, dtd.blockContent,
                                        dtd.blockExclusions, dtd.blockInclusions,
                                        dtd.blockAtts);
                    }
                }
            }
        }
    }
    
    /**
     * Parse the given input stream, using the specified
     * callback object. Registered custom tags rendering as blocks
     * are defined in the DTD before parsing starts.
     *
     * @param r the <code>Reader</code> to fetch the input from
     * @param cb the <code>ParserCallback</code> object 
     * @param ignoreCharSet the parser will ignore any charset
     *		specification in the document, if set to 
     * 		<code>true</code>.
     */
    public void parse(Reader r, HTMLEditorKit.ParserCallback cb, boolean ignoreCharSet) throws IOException {
        processCustomTags();
       	// A new parser per call, all sharing the one static DTD.
       	new CustomParser(dtd).parse(r, cb, ignoreCharSet);
    }

}
