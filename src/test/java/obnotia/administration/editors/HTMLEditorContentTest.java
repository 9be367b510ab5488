/*
 * Each test builds and drives an HTMLEditor inside invokeAndWait, so all Swing calls run on the
 * event thread. Results come out through arrays that the lambda fills. The first test checks that
 * switching to tab 1 in body-only source mode keeps the text in both the source view and
 * getContent. The second checks that escaped text in a textarea is written back still escaped.
 */
package obnotia.administration.editors;

import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The content the editor gives back after the user moves between its tabs, and as it is written.
 */
public class HTMLEditorContentTest {

	@Test(timeout = 20000)
	public void switchingToTheBodyOnlySourceTabKeepsTheContent() throws Exception {
		// A lambda cannot assign local variables, so the array carries the two texts back to the
		// test thread.
		String[] content = new String[2];
		SwingUtilities.invokeAndWait(() -> {
			HTMLEditor editor = new HTMLEditor();
			editor.setShowBodyContentOnlyInSource("true");
			editor.setContent_("<html><body><p>Quarterly report</p></body></html>");
			editor.tabbedPane.setSelectedIndex(1);
			content[0] = editor.sourceEditor.getText();
			content[1] = editor.getContent();
		});
		// The text itself is the failure message, so a failing run shows what the editor gave
		// back.
		assertTrue(content[0], content[0].contains("Quarterly report"));
		assertTrue(content[1], content[1].contains("Quarterly report"));
	}

	@Test(timeout = 20000)
	public void textareaTextIsWrittenEscaped() throws Exception {
		String[] content = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			HTMLEditor editor = new HTMLEditor();
			editor.setContent_("<html><body><form><textarea name=\"note\">a &lt; b &amp; c</textarea></form></body></html>");
			content[0] = editor.getContent();
		});
		assertTrue(content[0], content[0].contains("a &lt; b &amp; c"));
	}
}
