/*
 * Extends the standard text highlighter to handle spell-check highlights and selected table cells.
 * Spelling highlights are recognised by their SilentSpell painter. getHighlights hides them, and
 * the cleanSpellingHighlights methods remove them in bulk by reading the unfiltered list.
 * paintLayeredHighlights switches the editor's selected-text color to black when a painted range
 * touches a selected table cell, and otherwise restores the color recorded by install.
 * setSuspendPainting can turn off the actual highlight painting.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.View;

import obnotia.administration.spellyx.SilentSpell;

public class CustomHighlighter extends DefaultHighlighter {

	public boolean suspendPainting = false;

    JTextComponent editor;
    Color originalColor;


    /**
     * Records the editor's selected-text color before installing, so paintLayeredHighlights can
     * restore it after table-cell painting has set it to black.
     */
    public void install(JTextComponent c) {

		editor = c;
		originalColor = editor.getSelectedTextColor();
		super.install(c);
	}


    public void setSuspendPainting(boolean suspended) {
        suspendPainting = suspended;
    }


    /**
     * Any Throwable raised while painting highlights is swallowed.
     */
    public void paint(Graphics g) {

            try {
			    super.paint(g);
			} catch (Throwable thr){}
    }

    public void cleanSpellingHighlights(int fromPosition) {

		Vector spellingHighlights = new Vector();
		// Uses super.getHighlights because the overridden getHighlights leaves spelling highlights
		// out. A spelling highlight is removed when it starts after fromPosition or strictly spans
		// it: with fromPosition 10, ranges 12-15 and 5-11 go, while 10-14 and 3-10 stay.
		Highlight[] allHighlights = super.getHighlights();


		for (int i = 0; i < allHighlights.length; i++) {
			if (allHighlights[i].getPainter() instanceof SilentSpell.SpellingHighlighter)

				if ((allHighlights[i].getStartOffset() > fromPosition) || ((allHighlights[i].getStartOffset() < fromPosition) && (allHighlights[i].getEndOffset() > fromPosition)))
					spellingHighlights.addElement(allHighlights[i]);
			}

		// Removal runs as a second pass over the collected list, after the scan has finished.
		for (int i = 0; i < spellingHighlights.size(); i++) {
			removeHighlight(spellingHighlights.elementAt(i));
		}
	}

	public void cleanSpellingHighlights() {

		Vector spellingHighlights = new Vector();
		// The unfiltered list is needed here too, since the overridden getHighlights would return
		// no spelling highlights.
		Highlight[] allHighlights = super.getHighlights();


		for (int i = 0; i < allHighlights.length; i++) {
			if (allHighlights[i].getPainter() instanceof SilentSpell.SpellingHighlighter)
				spellingHighlights.addElement(allHighlights[i]);
			}

		for (int i = 0; i < spellingHighlights.size(); i++) {
			removeHighlight(spellingHighlights.elementAt(i));
		}
	}


    /**
     * Draws nothing: paint is empty and paintLayer reports a null painted area.
     */
    public static class TableCellSelectionPainter extends LayeredHighlighter.LayerPainter {

		private final CustomHighlighter owner;

    	public TableCellSelectionPainter(CustomHighlighter highlighter) {
			owner = highlighter;
	}


        public void paint(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c) {
        }

        public Shape paintLayer(Graphics g, int offs0, int offs1,
                                Shape bounds, JTextComponent c, View view) {

			return null;
        }

    }

	/**
	 * True only when the table cell containing startPosition is among the document's selected
	 * cells.
	 */
	boolean viewInSelectedTable(View view, int startPosition, int endPosition, JTextComponent editor) {

		Element cellElement =((EditorHTMLDocument) editor.getDocument()).getTableCellElement(startPosition);

		if (cellElement != null) {

		    if (((EditorHTMLDocument) editor.getDocument()).selectedCells.contains(cellElement))
		        return true;
		}

		return false;
	}


	public void paintLayeredHighlights(Graphics g, int p0, int p1, Shape viewBounds, JTextComponent editor, View view) {

	    EditorHTMLDocument htdoc = ((EditorHTMLDocument) editor.getDocument());

	    // text inside selected table cells is drawn in black
	    if (!htdoc.selectedCells.isEmpty() && (htdoc.getTableCellElement(p0) != null) && htdoc.selectedCells.contains(htdoc.getTableCellElement(p0))) {

	        editor.setSelectedTextColor(Color.black);
	        return ;
	    }

        // The end offset is checked as well, so a range that merely ends inside a selected cell
        // also skips highlight painting.
        if (!htdoc.selectedCells.isEmpty() && (htdoc.getTableCellElement(p1) != null) && htdoc.selectedCells.contains(htdoc.getTableCellElement(p1))) {

	        editor.setSelectedTextColor(Color.black);

	        return ;
	    }

	    // Outside selected cells the color from install is restored, or white when none was
	    // recorded; this happens even while painting is suspended.
	    if (originalColor != null) {

	        editor.setSelectedTextColor(originalColor);
	    }
	    else {

	    	editor.setSelectedTextColor(Color.white);
	    }


        if (suspendPainting) {
            return;
        }

		try {
      		super.paintLayeredHighlights(g, p0, p1, viewBounds, editor, view);
		}
		catch (Throwable thr){}

	}


	/**
	 * Returns every highlight except spelling ones, in their original order, so callers never see
	 * spell-check marks.
	 */
	public Highlight[] getHighlights() {

	    Highlight[] orginalHighlights = super.getHighlights();
	    Vector realHighlightsVector = new Vector();

	    for (int i = 0; i < orginalHighlights.length; i++) {
	        if (!(orginalHighlights[i].getPainter() instanceof SilentSpell.SpellingHighlighter))
	            realHighlightsVector.addElement(orginalHighlights[i]);
	    }

	    Highlight[] realHighlights = new Highlight[realHighlightsVector.size()];
	    realHighlightsVector.copyInto(realHighlights);
	    return realHighlights;
	}

}
