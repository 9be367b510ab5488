/*
 * Example of the HTML editor library obnotia (HTMLEditor, its dialogs and its spell checker).
 * Not part of the program.
 */
package examples;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import obnotia.administration.editors.HTMLEditor;

/**
 * Usage: {@code HtmlEditorExample}. Opens a window with an {@link HTMLEditor} showing its main
 * menu, its toolbars and its as-you-type spell checker (unknown words underlined in red), on a
 * short text. Format / Font... and Format / Paragraph... open the font and paragraph dialogs on the
 * selection, Insert the table and the form and form field dialogs, File / Open remote... the remote
 * file browser, and Tools / Check spelling (or ABC on the toolbar) the spell check dialog with the
 * dictionary's suggestions.
 */
public class HtmlEditorExample {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("HTML editor example");
			HTMLEditor editor = new HTMLEditor();
			frame.getContentPane().add(editor);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(900, 600);
			editor.setContent("<html><head></head><body><p>Select some text and change its font, or the spacing of "
					+ "a paragraph. Type a word of your own and check the spelling.</p></body></html>");
			editor.setAsYouTypeSpellcheckingEnabled(true);
			frame.setVisible(true);
		});
	}
}
