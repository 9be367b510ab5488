package obnotia.administration.editors;

import java.util.StringTokenizer;

/**
 *  This class parses a snippet of xml code and tries to discover the
 *  grammar of an "imaginary" DTD that would match the code.
 *  Useful when one needs to edit some xml data (that has no specified grammar) using the HTMLEditorKit.
 *
 */
public class XMLGrammarBuilder{
    
    /** Creates a new instance of XMLGrammarBuilder
     *  @param content The xml text used for resolving the grammar
     */
    public XMLGrammarBuilder(String content){
        buildGrammar(content);
    }
    
    /**
     * Method that does the actual parsing
     */
    public void buildGrammar(String content){
        StringBuffer newContent = new StringBuffer();
        // Delimiters come back as tokens, so "<a href=x>" gives "<", "a href=x", ">", and inTag is
        // true only for the middle token.
        StringTokenizer st = new StringTokenizer(content, "<>", true);
        boolean inTag = false, skipping = false, skipClose = false;
        String previousTag = "";
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals("<")) {
                inTag = true;
            } else if (token.equals(">")) {
                if (skipping) {
                    skipClose = true;
                    skipping = false;
                }
                inTag = false;
            }
            try {
                if (inTag && !token.equals("<") && !token.equals(">") && !token.trim().equals("")) {
                    int indexOfSpace = token.indexOf(" ");
                    int indexOfSlash = token.lastIndexOf("/");
                    // True for self-closing forms such as "br/" or "img src=x/".
                    boolean isClosingTagSlash = indexOfSlash == token.length() - 1;
                    int indexOfLineBreak = token.indexOf("\n");
                    int tokenLength = token.trim().length();
                    /** cut the tag definition at the first new line*/
                    if ((indexOfLineBreak != -1) && (indexOfLineBreak < tokenLength)) {
                        token = token.substring(0, indexOfLineBreak);
                        indexOfSpace = token.indexOf(" ");
                        indexOfSlash = token.lastIndexOf("/");
                    }
                    String tagName;
                    // The name ends at the first space. Otherwise a trailing slash is dropped, so
                    // "item/" gives "item".
                    if ((indexOfSpace != -1) && (indexOfSpace < tokenLength))
                        tagName = token.substring(0, indexOfSpace);
                    else if (indexOfSlash == -1)
                        tagName = token;
                    else if (indexOfSlash == tokenLength - 1)
                        tagName = token.substring(0, indexOfSlash);
                    else
                        tagName = token;
                    
                    if (!isKnownTag(tagName.toLowerCase())) {
                        // The boolean is true for tags with no closing form: self-closing ones,
                        // and those whose literal "</name>" appears nowhere in content. Only tags
                        // with a closing tag get a rendering mode.
                        if ((indexOfSlash != -1) && (isClosingTagSlash)) {
                            CustomXMLTagsGrammarSpecification.registerCustomXMLTag(tagName, true);
                        } else if (content.indexOf("</" + tagName + ">") != -1) {
                            CustomXMLTagsGrammarSpecification.registerCustomXMLTag(tagName, false);
                            /** if there is no rendering mode defined yet define one */
                            if (CustomXMLTagsGrammarSpecification.getRenderingModesSpecification().get(tagName) == null) {
                                /** block rendering if all tags are treated as blocks, inline otherwise */
                                if (CustomXMLTagsGrammarSpecification.isTreatAllBlockTagsAsBlocks())
                                    CustomXMLTagsGrammarSpecification.registerCustomXMLTagRenderingType(tagName, "BLOCK_TAG");
                                else
                                    CustomXMLTagsGrammarSpecification.registerCustomXMLTagRenderingType(tagName, "INLINE_TAG");
                            }
                            continue;
                        }
                        else{
                            CustomXMLTagsGrammarSpecification.registerCustomXMLTag(tagName, true);
                        }
                    }
                }
            } catch (Throwable thr) {
                /*smth wrong happen with this tag*/
                continue;
            }
        }//end while
    }//end method
    
    /**
     * Checks if the tag is one of the know tags for the html kit.
     * The list of know tags is defined in the knowTags array.
     * @param tag the tag to be checked
     * @return true if the tag is in the list of know tags
     */
    boolean isKnownTag(String tag) {
        // Closing tags, comments and blank names count as known, so they are never registered.
        if (tag.startsWith("/") || tag.startsWith("!--") || tag.trim().equals(""))
            return true;
        for (int i = 0; i < knowTags.length; i++)
            if (knowTags[i].equalsIgnoreCase(tag.trim()))
                return true;
        return false;
    }//end method
    
    /**
     * A list of know html tags
     */
    String[] knowTags =
            {
            "!DOCTYPE","A","ADDRESS","APPLET","AREA","B","BASE","BASEFONT","BIG","BLOCKQUOTE","BODY","BR","BR/","CAPTION",
            "CENTER","CITE","CODE","COL","COLGROUP","COMMENT","CONTENT","DD","DFN","DIR","DIV","DL","DT","EM","EMBED",
            "FONT","FORM","FRAME","FRAMESET","H1","H2","H3","H4","H5","H6","HEAD","HR","HTML","I","IMG","IMPLIED",
            "INPUT","ISINDEX","KBD","LI","LINK","MAP","MENU","META","NOBR","NOFRAMES","NOSCRIPT","OBJECT","OL","OPTION"
            ,"P","PARAM","PRE","S","SAMP","SCRIPT","SELECT","SMALL","SPAN","STRIKE","STRONG","STYLE","SUB","SUP",
                "TABLE","TBODY","TD","TEXTAREA","TH","TITLE","TR","TT","U","UL","VAR"
            };
}//end class
