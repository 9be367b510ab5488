/*
 * Turns pasted HTML into simpler markup: it reads each <style> block into a Swing StyleSheet,
 * rewrites class references as inline style='...' attributes, strips <o:p>, <tbody> and fragment
 * comments, and maps <v:imagedata> to <img>. HTMLEditor.jvm_older picks between two paths: the
 * older one rebuilds immutable Strings through ObnotiaUtilities, while the newer one edits the
 * shared content buffer in place. On the newer path every search runs on lowerCaseContent and
 * every replacement is applied at the same index in both buffers, so the two must stay the same
 * length. cleanHTML sets up both buffers, and the other members read those fields and need them
 * set first.
 */
package obnotia.administration.editors;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.Style;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

public class HTMLCleaner {
    
    /**
     * Text being cleaned; cleanHTML returns its final contents.
     */
    StringBuffer content;
    /**
     * Lower-case mirror of content, index for index; searches run here so matching ignores case.
     */
    StringBuffer lowerCaseContent;
    
    /**
     * Null input throws before any work is done. On the newer path, any later
     * failure is printed and the partly cleaned content is returned.
     */
    public String cleanHTML(String htmlString){
        // Older path: style extraction runs first on the original text, then each tag is removed
        // or renamed by a String replace; this path also turns span tags into font tags.
        if (HTMLEditor.jvm_older){
            content = new StringBuffer(htmlString);
            lowerCaseContent = new StringBuffer(htmlString.toLowerCase());
            String result = extractStyleSheetOlder(htmlString);
            result = ObnotiaUtilities.replaceAll(result, "<o:p>","");
            result = ObnotiaUtilities.replaceAll(result, "</o:p>","");
            result = ObnotiaUtilities.replaceAll(result, "<tbody>","");
            result = ObnotiaUtilities.replaceAll(result, "</tbody>","");
            result = ObnotiaUtilities.replaceAll(result, "<span","<font");
            result = ObnotiaUtilities.replaceAll(result, "</span>","</font>");
            result = ObnotiaUtilities.replaceAll(result, "<!--StartFragment-->","");
            result = ObnotiaUtilities.replaceAll(result, "<!--EndFragment-->","");
            // Each <v:imagedata is opened as <img only when the text has no <img at all; text
            // holding both keeps its <v:imagedata tags.
            if (result.indexOf("<v:imagedata ") != -1 && result.indexOf("<img ") == -1)
                result = ObnotiaUtilities.replaceAll(result, "<v:imagedata ", "<img ");            
            return result;
        }
        
        try {
            content = new StringBuffer(htmlString);
            // Lower-cased character by character so both buffers keep equal length; see
            // lowerCaseSameLength.
            lowerCaseContent = new StringBuffer(lowerCaseSameLength(htmlString));
            extractStyleSheet();
            clearOPTags();
            clearTBody();
            clearFragments();
            
            if (content.indexOf("<v:imagedata ") != -1 && content.indexOf("<img ") == -1)
                replaceAll(content,"<v:imagedata ", "<img ");
            
            // Runs last: discardAllStyleInformation edits content alone, so lowerCaseContent no
            // longer mirrors it afterwards.
            if (discardStyles) content = discardAllStyleInformation();
        }
        catch (Throwable t){
            t.printStackTrace();
        }
        
        return content.toString();
    }
    
    /**
     * Lower-cases one char at a time, so the result is exactly as long as text and each index
     * points at the same character. String.toLowerCase can change the length: a capital dotted I
     * (U+0130) becomes two chars in most locales, which would shift every later index.
     */
    static String lowerCaseSameLength(String text){
        StringBuffer lower = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
            lower.append(Character.toLowerCase(text.charAt(i)));
        return lower.toString();
    }
    
    void clearOPTags(){
        replaceAll(content, "<o:p>","");
        replaceAll(content, "</o:p>","");
    }
    
    void convertSpanTags(){
        replaceAll(content, "<span","<font");
        replaceAll(content, "</span>","</font>");
    }
    
    void clearTBody(){
        replaceAll(content, "<tbody>","");
        replaceAll(content, "</tbody>","");
    }
    
    void clearFragments(){
        replaceAll(content, "<!--StartFragment-->","");
        replaceAll(content, "<!--EndFragment-->","");
    }
    
    /**
     * Replaces each occurrence of toReplace, ignoring case. On the newer path, indexes come from
     * the lowerCaseContent field whatever buffer is passed, so content must be the buffer that
     * field mirrors, as every caller here passes.
     */
    void replaceAll(StringBuffer content,
            String toReplace,
            String replaceWith){
        
        if (HTMLEditor.jvm_older){
            String result = ObnotiaUtilities.replaceAll(content.toString(), toReplace, replaceWith);
            content = new StringBuffer(result);
            lowerCaseContent = new StringBuffer(result.toLowerCase());
            return;
        }

        // matches are searched in the lower case copy and applied to both buffers
        int foundIndex = 0;
        StringBuffer resultLine = lowerCaseContent;
        // foundIndex stays 0 while matches remain, so each pass rescans from the start; the loop
        // ends once no form of toReplace is left. Example: <O:P>x<o:p> loses both tags, since the
        // lower-case copy shows each as <o:p>.
        while (foundIndex != -1){
            // Tried as given, then lower-cased, then upper-cased; against the lower-case copy, the
            // second try finds a pattern written with capitals.
            int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);
            if (indexOfXHTMLTag == -1)
                indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);
            if (indexOfXHTMLTag == -1)
                indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);
            
            if (indexOfXHTMLTag == -1)
                foundIndex = -1;
            else {
                // Same span and same text in both buffers, so they stay equal in length; the
                // inserted text is not lower-cased in the mirror.
                resultLine.replace(indexOfXHTMLTag, indexOfXHTMLTag+toReplace.length(), replaceWith);
                content.replace(indexOfXHTMLTag, indexOfXHTMLTag+toReplace.length(), replaceWith);
            }
        }
    }
    
    /**
     * Like replaceAll, but a match is replaced only when the text right after it in the lower-case
     * copy equals one of ifFollows; a null ifFollows replaces every match. With toReplace class=a
     * and ifFollows {" ", ">"}, class=a> is replaced and class=ab is skipped.
     */
    void replaceAllIfFollows(StringBuffer content,
            String toReplace,
            String replaceWith,
            String[] ifFollows){
        
        if (HTMLEditor.jvm_older){
            String result = ObnotiaUtilities.replaceAllIfFollows(content.toString(), toReplace, replaceWith, ifFollows);
            content = new StringBuffer(result);
            lowerCaseContent = new StringBuffer(result.toLowerCase());
            return;
        }

        int foundIndex = 0;
        StringBuffer resultLine = lowerCaseContent;
        while (foundIndex != -1){
            int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);
            if (indexOfXHTMLTag == -1)
                indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);
            if (indexOfXHTMLTag == -1)
                indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);
            
            if (indexOfXHTMLTag == -1)
                foundIndex = -1;
            else {
                if (ifFollows != null) {
                    boolean follows = false;
                    int followsStringLength;
                    for (int i = 0; i < ifFollows.length; i++) {
                        followsStringLength = ifFollows[i].length();
                        // A match too close to the end to hold this follower is not compared, so
                        // no out-of-range substring is taken.
                        if (indexOfXHTMLTag+toReplace.length()+followsStringLength <= resultLine.length()) {
                            String followingString = resultLine.substring(indexOfXHTMLTag+toReplace.length(),indexOfXHTMLTag+toReplace.length()+followsStringLength);
                            if (followingString.equals(ifFollows[i])) {
                                follows = true;
                                break;
                            }
                        }
                    }
                    // No follower matched: searching resumes one character later so the same spot
                    // is not found again.
                    if (!follows){
                        foundIndex = indexOfXHTMLTag+1;
                        continue;
                    }
                }
                resultLine.replace(indexOfXHTMLTag, indexOfXHTMLTag+toReplace.length(), replaceWith);
                content.replace(indexOfXHTMLTag, indexOfXHTMLTag+toReplace.length(), replaceWith);
                // Searching resumes past the end of the replaced span, measured by the length of
                // toReplace.
                foundIndex = indexOfXHTMLTag+toReplace.length();
            }
        }
    }
    
    /**
     * Takes the first <style ... </style> block, found case-sensitively, parses it into a new
     * StyleSheet and lets getStyleClassesOlder inline its classes, then repeats for the next block
     * after the previous end.
     */
    String extractStyleSheetOlder(String content) {
        try {
            int styleStart = content.indexOf("<style");
            int styleEnd = content.indexOf("</style>");
            // Text lacking either tag is returned unchanged.
            if (styleStart == -1 || styleEnd == -1)
                return content;
            
            while (styleStart != -1){
                // Adding 8, the length of </style>, keeps the closing tag in the substring: a
                // block at 10 whose close starts at 40 gives chars 10 to 47.
                String styleContent = content.substring(styleStart, styleEnd+8);
                internalStyleSheet = new StyleSheet();
                internalStyleSheet.addRule(styleContent);
                content = getStyleClassesOlder(content);
                
                // A later <style with no </style> after it leaves styleEnd at -1, so the next
                // substring throws; the catch prints it and the text processed so far is kept.
                styleStart = content.indexOf("<style", styleEnd);
                styleEnd = content.indexOf("</style>", styleStart);
            }
        } catch (Throwable except) {
            except.printStackTrace();
        }
        return content;
    }
    
    /**
     * Newer counterpart working on the content field; on the older path it hands a String copy to
     * extractStyleSheetOlder and wraps the result in a new content buffer.
     */
    void extractStyleSheet() {
        if (HTMLEditor.jvm_older){
            String result = extractStyleSheetOlder(content.toString());
            content = new StringBuffer(result);
            return;
        }
        
        try {
            int styleStart = content.indexOf("<style");
            int styleEnd = content.indexOf("</style>");
            if (styleStart == -1 || styleEnd == -1)
                return;
            
            while (styleStart != -1){
                String styleContent = content.substring(styleStart, styleEnd+8);
                internalStyleSheet = new StyleSheet();
                internalStyleSheet.addRule(styleContent);
                getStyleClasses();
                
                styleStart = content.indexOf("<style", styleEnd);
                styleEnd = content.indexOf("</style>", styleStart);
            }
        } catch (Throwable except) {
            except.printStackTrace();
        }
    }
    
    /**
     * Parsed rules of the <style> block being processed; set before each getStyleClasses call.
     */
    javax.swing.text.html.StyleSheet internalStyleSheet;
    /**
     * Maps a class name to its inline attribute text, e.g. note to style='color: red'.
     */
    Hashtable styleDefinitions = new Hashtable();
    /**
     * Target of write; a fresh buffer is made for each rule.
     */
    StringBuffer styleBuffer;
    
    /**
     * Same steps as getStyleClasses, but on a String: it keeps styleDefinitions from earlier
     * blocks and returns the rewritten text.
     */
    public String getStyleClassesOlder(String content) {
        Vector styleClasses = new Vector();
        StyleSheet styles = internalStyleSheet;
        String styleString = "";
        Enumeration rules = styles.getStyleNames();
        
        styleBuffer = new StringBuffer();
        writeStyle("*", styles.getStyle("*"), false);
        String ampersandString = styleBuffer.toString();
        if (ampersandString == null) {
            ampersandString = "";
        } else {
            ampersandString = ampersandString + ";";
        }
        while (rules.hasMoreElements()) {
            String name = (String)rules.nextElement();
            
            styleBuffer = new StringBuffer();
            writeStyle(name, styles.getStyle(name), false);
            String styleDefinition = "style='" + ampersandString + styleBuffer.toString() + "'";
            
            if (name.indexOf(".") != -1)
                name = name.substring(name.indexOf(".")+1);
            styleDefinitions.put(name, styleDefinition);
            
            if (!name.equals("default"))
                styleClasses.addElement(name);
        }
        
        content = replaceClassesWithStylesOlder(content);
        
        return content;
    }
    
    /**
     * Builds one inline style per rule of internalStyleSheet, stores it under its class name,
     * inlines the stored styles into content and returns the class names other than default. The *
     * rule's declarations prefix every definition: with * giving color: red and p.note giving
     * font-size: 10pt, note maps to style='color: red;font-size: 10pt'. An empty * rule leaves the
     * prefix as a single semicolon.
     */
    public Vector getStyleClasses() {
        Vector styleClasses = new Vector();
        // Cleared for each block, so only the current block's classes are inlined.
        styleDefinitions.clear();
        StyleSheet styles = internalStyleSheet;
        String styleString = "";
        Enumeration rules = styles.getStyleNames();
        
        styleBuffer = new StringBuffer();
        writeStyle("*", styles.getStyle("*"), false);
        String ampersandString = styleBuffer.toString();
        if (ampersandString == null) {
            ampersandString = "";
        } else {
            ampersandString = ampersandString + ";";
        }
        while (rules.hasMoreElements()) {
            String name = (String)rules.nextElement();
            
            styleBuffer = new StringBuffer();
            writeStyle(name, styles.getStyle(name), false);
            String styleDefinition = "style='" + ampersandString + styleBuffer.toString() + "'";
            
            // The key is the text after the first dot, so p.note and div.note both map to note,
            // and the later one in the enumeration wins.
            if (name.indexOf(".") != -1)
                name = name.substring(name.indexOf(".")+1);
            styleDefinitions.put(name, styleDefinition);
            
            if (!name.equals("default"))
                styleClasses.addElement(name);
        }
        
        replaceClassesWithStyles();
        
        return styleClasses;
    }
    
    /**
     * For each stored class, in Hashtable key order, rewrites content: unquoted class=name before
     * a space or > becomes the style, and a tag <name whose selector had no dot gets the style
     * added after the tag name.
     */
    void replaceClassesWithStyles(){
        Enumeration classNames = styleDefinitions.keys();
        StringBuffer copy = new StringBuffer(content.toString().toLowerCase());
        while (classNames.hasMoreElements()) {
            String currentSearchedClass = (String)classNames.nextElement();
            String currentStyleDef = (String)styleDefinitions.get(currentSearchedClass);
            
            if (!discardStyles){
                replaceAllIfFollows(content,
                        "class=" + currentSearchedClass,
                        currentStyleDef,
                        new String[] {" ", ">"});
                replaceAllIfFollows(content,
                        "<" + currentSearchedClass,
                        "<" + currentSearchedClass + " " + currentStyleDef,
                        new String[] {" ", ">"});
                // Two style attributes now side by side are merged: style='a' style='b' becomes
                // style='a; b'.
                replaceAll(content,
                        "' style='",
                        "; ");
                // Quoted form: class="note" becomes style='...'", and the next pass drops that
                // trailing double quote.
                replaceAllIfFollows(content,
                        "class=\"" + currentSearchedClass,
                        currentStyleDef,
                        new String[] {" ", ">", "\""});
                replaceAll(content,
                        "'\"",
                        "'");
            }
            else {
                // Discard mode: class=name references are removed without any follower check, and
                // every ' style=' seam is removed too.
                replaceAll(content,
                        "class=" + currentSearchedClass,
                        "");
                replaceAll(content,
                        "' style='",
                        "");
            }
        }
    }
    
    /**
     * String counterpart of replaceClassesWithStyles; each ObnotiaUtilities call returns new text
     * that is assigned back before the next pass.
     */
    String replaceClassesWithStylesOlder(String content){
        Enumeration classNames = styleDefinitions.keys();
        StringBuffer copy = new StringBuffer(content.toString().toLowerCase());
        while (classNames.hasMoreElements()) {
            String currentSearchedClass = (String)classNames.nextElement();
            String currentStyleDef = (String)styleDefinitions.get(currentSearchedClass);
            
            if (!discardStyles){
                content = ObnotiaUtilities.replaceAllIfFollows(content,
                        "class=" + currentSearchedClass,
                        currentStyleDef,
                        new String[] {" ", ">"});
                content = ObnotiaUtilities.replaceAllIfFollows(content,
                        "<" + currentSearchedClass,
                        "<" + currentSearchedClass + " " + currentStyleDef,
                        new String[] {" ", ">"});
                content = ObnotiaUtilities.replaceAll(content,
                        "' style='",
                        "; ");
                content = ObnotiaUtilities.replaceAllIfFollows(content,
                        "class=\"" + currentSearchedClass,
                        currentStyleDef,
                        new String[] {" ", ">", "\""});
                content = ObnotiaUtilities.replaceAll(content,
                        "'\"",
                        "'");
            }
            else {
                content = ObnotiaUtilities.replaceAll(content,
                        "class=" + currentSearchedClass,
                        "");
                content = ObnotiaUtilities.replaceAll(content,
                        "' style='",
                        "");
            }
        }
        return content;
    }
    
    /**
     * Appends the style's CSS declarations to styleBuffer as name: value pairs joined by a
     * semicolon with no space, skipping attribute names that are not CSS.Attribute, and returns
     * whether any pair was written. A null style, as when the sheet has no * rule, writes nothing
     * and returns false.
     */
    boolean writeStyle(String name, Style style, boolean outputStyle) {
        boolean didOutputStyle = false;
        if (style == null) {
            return false;
        }
        Enumeration attributes = style.getAttributeNames();
        if (attributes != null) {
            while (attributes.hasMoreElements()) {
                Object attribute = attributes.nextElement();
                if (attribute instanceof CSS.Attribute) {
                    String value = style.getAttribute(attribute).toString();
                    if (value != null) {
                        if (!outputStyle) {
                            outputStyle = true;
                        }
                        if (!didOutputStyle) {
                            didOutputStyle = true;
                        } else {
                            write(";");
                        }
                        write(attribute.toString());
                        write(": ");
                        write(value);
                    }
                }
            }
        }
        return didOutputStyle;
    }
    
    /**
     * styleBuffer must exist first; the getStyleClasses methods create it before each writeStyle.
     */
    void write(String output) {
        styleBuffer.append(output);
    }
    
    /**
     * When true, class references are deleted rather than inlined, and the newer path also strips
     * every style attribute at the end; set it before cleanHTML.
     */
    boolean discardStyles = false;
    public void setDiscardStyleInfo(boolean discardStyles){
        this.discardStyles = discardStyles;
    }
    
    /**
     * Sample run on text with no <style block, so only tag stripping applies; the result is not
     * used.
     */
    public static void main(String[] args){
        HTMLCleaner htmlClean = new HTMLCleaner();
        String result = htmlClean.cleanHTML("<o:p>kojo e goliam<tbody> pirliak</tbody><o:p>he-he koje");
    }
    
    // removes every inline style attribute, using single quotes if any are present, double quotes otherwise
    public StringBuffer discardAllStyleInformation(){
        int foundIndex = 0;
        // resultLine is content itself, so the returned buffer is the same object, edited in
        // place.
        StringBuffer resultLine = content;
        String toReplace = " style=\"";
        String endToReplace = "\"";
        String replaceWith = "";
        if (resultLine.indexOf(" style='") != -1){
            toReplace = " style='";
            endToReplace = "'";
        }
        // foundIndex stays 0 while matches remain, so each pass rescans from the start; the
        // upper-case retry finds STYLE= attributes.
        while (foundIndex != -1){
            int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);
            if (indexOfXHTMLTag == -1)
                indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);
            if (indexOfXHTMLTag == -1)
                indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);  
            if (indexOfXHTMLTag == -1)
                foundIndex = -1;
            else {
                // Adding 8, the length of either opening pattern, starts the closing-quote search
                // just past the opening quote, and replacing up to end + 1 removes that quote too.
                // In <p style='x'>, the match at 2 has its closing quote at 11, so chars 2 to 11
                // go, leaving <p>. A missing closing quote gives -1 and replace throws, which
                // cleanHTML catches.
                int indexOfEndXHTMLTag = resultLine.indexOf(endToReplace, indexOfXHTMLTag+8);
                resultLine.replace(indexOfXHTMLTag, indexOfEndXHTMLTag+1, replaceWith);
            }
        }
        return resultLine;
    }
}
