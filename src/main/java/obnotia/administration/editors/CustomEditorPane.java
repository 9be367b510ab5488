/*
 * JEditorPane that keeps the caret and the selection from moving before the start of the
 * document's body element, and holds its editable flag locally. The four setters that move the
 * caret or selection raise any position below the body start up to that start, and
 * getCaretPosition reports the position raised in the same way. When the document is not an
 * EditorHTMLDocument, or any lookup fails, each method falls back to the plain superclass
 * behaviour. Layout exceptions are printed instead of being thrown.
 */
package obnotia.administration.editors;

import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.text.Element;

public class CustomEditorPane extends JEditorPane 
{
    /**
     * One Serif 12 font is shared by every instance.
     */
    static Font font = new Font("Serif", Font.PLAIN, 12);
    public CustomEditorPane(){
        super();
        this.setFont(font);
    }

    /**
     * super.setEditable is never called, so only code that calls isEditable sees this value.
     */
    boolean editable = true;

    public void setEditable(boolean bol){
        editable  = bol;
    }

    public boolean isEditable(){
        return editable;
    }

    public void layout(){
        try{
            super.layout();
        }catch(Throwable thr){
            thr.printStackTrace();
        }
    }

    public int getCaretPosition(){
        int caretPos = super.getCaretPosition();
        try{
            EditorHTMLDocument htdoc = (EditorHTMLDocument)this.getDocument(); 
            Element elem = htdoc.getBodyElement();
            // With the body starting at offset 3 and the caret at 1, this reports 3; a missing
            // body element leaves the caret as it is.
            if (elem == null || caretPos >= elem.getStartOffset()){
                    return caretPos;
            }
            return elem.getStartOffset();
        }catch(Throwable thr){
            return caretPos;
        }
    }

    public void setSelectionStart(int pos){
        try{
            EditorHTMLDocument htdoc = (EditorHTMLDocument)this.getDocument(); 
            Element elem = htdoc.getBodyElement();
            // Positions before the body, such as those in the head, are moved to the body start.
            if (elem != null && pos < elem.getStartOffset()){
                super.setSelectionStart(elem.getStartOffset());
            }
            else
                super.setSelectionStart(pos);
        }catch(Throwable thr){
            super.setSelectionStart(pos);
        }
    }

    public void setSelectionEnd(int pos){
        try{
            EditorHTMLDocument htdoc = (EditorHTMLDocument)this.getDocument(); 
            Element elem = htdoc.getBodyElement();
            if (elem != null && pos < elem.getStartOffset()){
                super.setSelectionEnd(elem.getStartOffset());
            }
            else
                super.setSelectionEnd(pos);
        }catch(Throwable thr){
            super.setSelectionEnd(pos);
        }
    }

    public void moveCaretPosition(int pos){
        try{
            EditorHTMLDocument htdoc = (EditorHTMLDocument)this.getDocument(); 
            Element elem = htdoc.getBodyElement();
            if (elem != null && pos < elem.getStartOffset()){
                super.moveCaretPosition(elem.getStartOffset());
            }
            else
                super.moveCaretPosition(pos);
        }catch(Throwable thr){
            super.moveCaretPosition(pos);
        }
    }

    public void setCaretPosition(int pos){
        try{
            EditorHTMLDocument htdoc = (EditorHTMLDocument)this.getDocument(); 
            Element elem = htdoc.getBodyElement();
            if (elem != null && pos < elem.getStartOffset()){
                super.setCaretPosition(elem.getStartOffset());
            }
            else
                super.setCaretPosition(pos);
        }catch(Throwable thr){
            super.setCaretPosition(pos);
        }
    }
}
