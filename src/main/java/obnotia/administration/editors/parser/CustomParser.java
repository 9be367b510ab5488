package obnotia.administration.editors.parser;

import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.DocumentParser;

/**
 * The document parser used by ParserDelegator: Swing's parser driven by the editor's DTD, which
 * holds the registered custom XML tags besides the HTML 3.2 ones.
 */
public class CustomParser extends DocumentParser {

    public CustomParser(DTD dtd) {
        super(dtd);
    }
}
