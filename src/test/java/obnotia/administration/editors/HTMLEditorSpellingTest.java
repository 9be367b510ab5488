/*
 * Shows an HTMLEditor holding "prise" in a real frame, clicks its spell check button and checks
 * that the dialog selects "prise" and suggests "price". The test is skipped without a display. For
 * its duration user.home points at a fresh temporary folder, and the finally block restores it.
 * named searches only the direct children of a container; find searches the whole tree depth
 * first.
 */
package obnotia.administration.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import obnotia.administration.spellyx.Spellcheck;

/**
 * The editor's spell check (its toolbar button) on a text with a misspelt word, with the English
 * dictionary shipped beside Spellcheck.
 */
public class HTMLEditorSpellingTest {

	@Test(timeout = 20000)
	public void spellCheckMarksTheMisspeltWordAndSuggestsTheDictionarysWord() throws Exception {
		// A failed assumption makes JUnit skip the test, not fail it.
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		// the user's own word list lives in the home folder: a fresh one for the test
		String home = System.getProperty("user.home");
		// The finally block restores the old value even when the check fails, so later tests see
		// the real home folder.
		System.setProperty("user.home", Files.createTempDirectory("spelling").toString());
		try {
			checkSpelling();
		} finally {
			System.setProperty("user.home", home);
		}
	}

	private void checkSpelling() throws Exception {
		JFrame frame = new JFrame();
		HTMLEditor[] editor = new HTMLEditor[1];
		SwingUtilities.invokeAndWait(() -> {
			editor[0] = new HTMLEditor();
			frame.getContentPane().add(editor[0]);
			frame.setSize(600, 400);
			frame.setVisible(true);
			editor[0].setContent_("<html><body><p>The prise of the fund went up.</p></body></html>");
		});
		// the dialog is modal: the button's action returns when it closes
		SwingUtilities.invokeLater(() -> ((AbstractButton) named(editor[0].getEditingToolBar(), "spellCheckerButton")).doClick());
		Spellcheck dialog = null;
		// The loop has no limit of its own; the 20000 ms timeout ends it if no Spellcheck window
		// ever shows.
		while (dialog == null) {
			Thread.sleep(100);
			for (Window window : Window.getWindows())
				if (window instanceof Spellcheck && window.isShowing())
					dialog = (Spellcheck) window;
		}
		Spellcheck shown = dialog;
		String[] selected = new String[1];
		List<Object> suggestions = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			// The word under check is read as the editor pane's selected text, on the event
			// thread.
			selected[0] = editor[0].getInternalJEditorPane().getSelectedText();
			ListModel model = ((JList) find(shown.getContentPane(), JList.class)).getModel();
			for (int i = 0; i < model.getSize(); i++)
				suggestions.add(model.getElementAt(i));
			// Hiding the modal dialog lets the queued button click return before the frame is
			// disposed.
			shown.setVisible(false);
			frame.dispose();
		});
		assertEquals("prise", selected[0]);
		assertTrue(suggestions.toString(), suggestions.contains("price"));
	}

	/**
	 * Returns the first direct child with that name, or null; nested components are not searched.
	 */
	static Component named(Container container, String name) {
		for (Component c : container.getComponents())
			if (name.equals(c.getName()))
				return c;
		return null;
	}

	/**
	 * Returns the first component of the type in depth-first order, or null when the tree holds
	 * none.
	 */
	static Component find(Container container, Class<?> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				return c;
			if (c instanceof Container && find((Container) c, type) != null)
				return find((Container) c, type);
		}
		return null;
	}
}
