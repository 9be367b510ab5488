/*
 * Checks two text areas in turn: the first has no mistake, the second contains "prise". The modal
 * Spellcheck dialog loads the English dictionary and targets both areas, then starts checking on
 * the event thread. Meanwhile the test thread answers each new message dialog with OK until the
 * spell check dialog itself shows. The second area's selection must then be "prise". The finally
 * block closes the dialog and frame and restores user.home.
 */
package obnotia.administration.spellyx;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Window;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assume;
import org.junit.Test;

/**
 * Checking several text components, with the English dictionary shipped beside Spellcheck.
 */
public class SpellcheckTest {

	@Test(timeout = 30000)
	public void aComponentWithoutMistakeIsFollowedByTheNext() throws Exception {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		// the user's own word list lives in the home folder: a fresh one for the test
		String home = System.getProperty("user.home");
		// This setting is made before the try, and the finally block puts the old value back.
		System.setProperty("user.home", Files.createTempDirectory("spelling").toString());
		JFrame frame = new JFrame();
		JTextArea first = new JTextArea("The fund went up.");
		JTextArea second = new JTextArea("The prise");
		Spellcheck[] dialog = new Spellcheck[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.getContentPane().setLayout(new GridLayout(2, 1));
				frame.getContentPane().add(first);
				frame.getContentPane().add(second);
				frame.setSize(400, 200);
				frame.setVisible(true);
				// Passing true makes the dialog modal, which is why checking must be started with
				// invokeLater.
				dialog[0] = new Spellcheck(frame, true);
				dialog[0].loadDictionary("english");
				dialog[0].setTargetTextComponents(new JTextComponent[] {first, second});
			});
			// Windows that existed before checking starts are never answered, so only messages
			// raised by the check are closed.
			List<Window> before = Arrays.asList(Window.getWindows());
			SwingUtilities.invokeLater(dialog[0]::startSpellChecking);
			// each end of a text shows a message, answered here, until the dialog shows a word
			while (!dialog[0].isShowing()) {
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w != dialog[0] && w.isShowing() && !before.contains(w))
						SwingUtilities.invokeLater(() -> ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION));
			}
			String[] selected = new String[1];
			// The selection is read on the event thread once the dialog shows, so it holds the
			// word being checked.
			SwingUtilities.invokeAndWait(() -> selected[0] = second.getSelectedText());
			assertEquals("prise", selected[0]);
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				// A dialog still showing is closed through its Close button first, then disposed
				// with the frame.
				if (dialog[0].isShowing())
					Arrays.stream(dialog[0].getContentPane().getComponents()).filter(c -> c instanceof JButton && "Close".equals(((JButton) c).getText()))
							.forEach(c -> ((JButton) c).doClick());
				dialog[0].dispose();
				frame.dispose();
			});
			System.setProperty("user.home", home);
		}
	}
}
