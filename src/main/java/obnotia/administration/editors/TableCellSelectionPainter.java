/*
 * Paints the selection highlight for table cells in the editor. For each cell in the document's
 * selected-cell list, it finds the enclosing table's custom view and the cell's own view, then
 * looks up the cell's bounds in that table view's bounds map. It fills each bounds it finds with
 * the editor's selection color.
 */
package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JEditorPane;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.View;

class TableCellSelectionPainter extends LayeredHighlighter.LayerPainter {

	 public Shape paintLayer(Graphics g, int startOffset, int endOffset,
              Shape shape, JTextComponent editor, View view) {
	 View currentCellView;
	 Rectangle childRect = null;
	 Element tdelement;
	 Element tableElement;
	 CustomTableView customTableView;

	 for (int i=0;i < ((EditorHTMLDocument)editor.getDocument()).selectedCells.size();i++)
	 {
	 tdelement=(Element)((EditorHTMLDocument)editor.getDocument()).selectedCells.elementAt(i);
	 tableElement=((EditorHTMLDocument)view.getElement().getDocument()).getTableElement(tdelement.getStartOffset());
	 customTableView=(CustomTableView)ObnotiaUtilities.getGhostViewForTableElement(tableElement,(JEditorPane)editor);
         currentCellView=ObnotiaUtilities.getViewForElement(tdelement,(JEditorPane)editor);

        if (customTableView!=null) 
        {
        // The map is keyed by the cell's view; a cell whose view has no entry gets no fill and
        // leaves childRect null.
        childRect = (Rectangle)customTableView.view_bounds_mapping.get(currentCellView);
        if ((tdelement!=null) && (childRect!=null) && ((EditorHTMLDocument)editor.getDocument()).selectedCells.contains(tdelement)) {
           g.setColor(editor.getSelectionColor());
           g.fillRect(childRect.x, childRect.y, childRect.width, childRect.height);
           }
        }
      }
      // Returns the rectangle from the last lookup that ran, which may be null; it is null when no
      // cells are selected.
      return childRect;
    }
            
      public void paint(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent editor) {
      }
   }
