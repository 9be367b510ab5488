package obnotia.administration.spellyx;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Utilities;
import javax.swing.text.View;

import obnotia.administration.editors.CustomHighlighter;

/**
 * As-you-type spell checking: every word of the text component that the dictionary of Spellcheck
 * does not know is underlined with a red wave (a SpellingHighlighter highlight). After each edit
 * the text from the start of its paragraph on is checked again. Words are judged as in the
 * Spellcheck dialog: the per-letter word lists, the base forms of the word, and the user's custom
 * word list.
 */
public class SilentSpell implements DocumentListener, PropertyChangeListener {

    /**
     * The user's custom words, each between ";" (shared with Spellcheck, which updates it when a
     * word is added to the dictionary).
     */
    public static String customDictionaryValues;

    JTextComponent textComponent;

    /** Gives the dictionary and the base forms of words. */
    Spellcheck spellcheck;

    SpellingHighlighter painter = new SpellingHighlighter(Color.red);

    boolean enabled = false;

    Document listenedDocument;

    public SilentSpell(JTextComponent textComponent, Spellcheck spellcheck) {
        this.textComponent = textComponent;
        this.spellcheck = spellcheck;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Turning checking on checks the whole text at once; turning it off removes every spelling
     * highlight.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled)
            return;
        this.enabled = enabled;
        if (enabled) {
            textComponent.addPropertyChangeListener("document", this);
            listenTo(textComponent.getDocument());
            checkAll();
        } else {
            textComponent.removePropertyChangeListener("document", this);
            listenTo(null);
            removeHighlights(0);
        }
    }

    private void listenTo(Document doc) {
        if (listenedDocument != null)
            listenedDocument.removeDocumentListener(this);
        listenedDocument = doc;
        if (doc != null)
            doc.addDocumentListener(this);
    }

    /** A new document in the component is listened to and checked in full. */
    public void propertyChange(PropertyChangeEvent evt) {
        listenTo(textComponent.getDocument());
        checkAll();
    }

    public void checkAll() {
        Document doc = textComponent.getDocument();
        removeHighlights(0);
        checkRange(0, doc.getLength());
    }

    /** Underlines the unknown words that lie in the given range. */
    public void checkRange(int start, int end) {
        Document doc = textComponent.getDocument();
        end = Math.min(end, doc.getLength());
        int pos = Math.max(0, start);
        try {
            while (pos < end) {
                int wordStart = Utilities.getWordStart(textComponent, pos);
                int wordEnd = Utilities.getWordEnd(textComponent, pos);
                if (wordEnd <= pos)
                    wordEnd = pos + 1;
                String word = doc.getText(wordStart, wordEnd - wordStart);
                if (isMisspelled(word))
                    textComponent.getHighlighter().addHighlight(wordStart, wordEnd, painter);
                pos = wordEnd;
            }
        } catch (BadLocationException e) {
            // the text changed under the check; the next edit checks again
        }
    }

    /**
     * Removes the spelling highlights from the position on; the editor's CustomHighlighter, which
     * hides them from getHighlights, removes them itself.
     */
    public void removeHighlights(int start) {
        Highlighter highlighter = textComponent.getHighlighter();
        if (highlighter instanceof CustomHighlighter) {
            ((CustomHighlighter) highlighter).cleanSpellingHighlights(start - 1);
            return;
        }
        if (highlighter == null)
            return;
        Highlighter.Highlight[] highlights = highlighter.getHighlights();
        Vector toRemove = new Vector();
        for (int i = 0; i < highlights.length; i++) {
            if (highlights[i].getPainter() instanceof SpellingHighlighter && highlights[i].getEndOffset() >= start)
                toRemove.addElement(highlights[i]);
        }
        for (int i = 0; i < toRemove.size(); i++)
            highlighter.removeHighlight(toRemove.elementAt(i));
    }

    /**
     * Whether the word is unknown. Words of one letter, words whose first letter has no list and
     * every word while no dictionary is loaded count as known.
     */
    public boolean isMisspelled(String word) {
        if (word == null || Spellcheck.dictionary == null)
            return false;
        word = word.trim();
        if ((word.indexOf("'") != -1) && (word.indexOf("'") < word.length() - 1))
            word = word.substring(word.indexOf("'") + 1);
        if (word.indexOf("-") != -1 && word.length() > 1)
            word = word.substring(word.indexOf("-") + 1);
        if (word.length() <= 1)
            return false;
        String currentLetterWordList = Spellcheck.dictionary.getProperty(word.substring(0, 1).toUpperCase());
        if (currentLetterWordList == null)
            return false;
        word = word.toLowerCase();
        if (currentLetterWordList.indexOf(";" + word + ";") != -1)
            return false;
        if (customDictionaryValues != null && customDictionaryValues.indexOf(";" + word + ";") != -1)
            return false;
        String[] baseForms = spellcheck.normalizeWord(word);
        for (int i = 0; i < baseForms.length; i++) {
            if (baseForms[i] == null || baseForms[i].length() <= 1
                || currentLetterWordList.indexOf(";" + baseForms[i] + ";") != -1)
                return false;
        }
        return true;
    }

    public void insertUpdate(DocumentEvent e) {
        recheckLater(e.getOffset());
    }

    public void removeUpdate(DocumentEvent e) {
        recheckLater(e.getOffset());
    }

    public void changedUpdate(DocumentEvent e) {
    }

    /** Checks the text from the changed paragraph on again once the change is over. */
    void recheckLater(final int start) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (!enabled)
                    return;
                Element first = Utilities.getParagraphElement(textComponent, start);
                if (first == null)
                    return;
                int from = first.getStartOffset();
                removeHighlights(from);
                checkRange(from, textComponent.getDocument().getLength());
            }
        });
    }

    /**
     * Paints a red wave under the highlighted text.
     */
    public static class SpellingHighlighter extends LayeredHighlighter.LayerPainter {

        Color color;

        public SpellingHighlighter(Color color) {
            this.color = color;
        }

        public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
            try {
                Rectangle r0 = c.modelToView(p0);
                Rectangle r1 = c.modelToView(p1);
                if (r0 != null && r1 != null && r0.y == r1.y)
                    drawWave(g, r0.x, r1.x, r0.y + r0.height - 2);
            } catch (BadLocationException e) {
                // nothing to paint
            }
        }

        public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c, View view) {
            try {
                Shape shape = view.modelToView(offs0, Position.Bias.Forward, offs1, Position.Bias.Backward, bounds);
                Rectangle r = (shape instanceof Rectangle) ? (Rectangle) shape : shape.getBounds();
                drawWave(g, r.x, r.x + r.width, r.y + r.height - 2);
                return r;
            } catch (BadLocationException e) {
                return null;
            }
        }

        void drawWave(Graphics g, int x0, int x1, int y) {
            Color old = g.getColor();
            g.setColor(color);
            for (int x = x0; x < x1 - 1; x += 2) {
                int up = ((x - x0) / 2) % 2;
                g.drawLine(x, y + up, x + 2, y + 1 - up);
            }
            g.setColor(old);
        }
    }
}
