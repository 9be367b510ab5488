/*
 * Runs one HTML parse as a Runnable: it passes the reader, callback and charset flag given at
 * construction to a CustomParser, and reports any failure through the callback's handleError.
 */
package obnotia.administration.editors.parser;

import java.io.Reader;

import javax.swing.text.html.HTMLEditorKit;

class ParserThread implements Runnable {

    Reader reader;
    HTMLEditorKit.ParserCallback callback;
    boolean ignoreCharSet;
    private final ParserDelegator owner;
    
    ParserThread(ParserDelegator owner, Reader reader, HTMLEditorKit.ParserCallback callback, boolean ignoreCharSet) {
        this.owner = owner;
        this.reader = reader;
        this.callback = callback;
        this.ignoreCharSet = ignoreCharSet;
    }

    public void run() {
        try{
            // Parses against the shared DTD without processCustomTags, so it relies on tags being
            // defined already.
            new CustomParser(ParserDelegator.access$000()).parse(reader, callback, ignoreCharSet);
        } catch (  Throwable thr) { 
            // Catching Throwable keeps every failure inside run; -1 is passed because no parse
            // position is known here.
            callback.handleError(thr.toString(), -1);
        }
    }

}
