/*
 * Presses OK in CreateQueryDialog with the name left empty and checks that a warning dialog shows
 * the "must supply a name" message. MoAccess is a proxy answering by return type, and GUI
 * preferences stay in memory. The warning is modal, so the click is queued with invokeLater while
 * the test thread polls Window.getWindows for a new, showing JDialog that holds a JOptionPane. A
 * snapshot of the windows already open keeps the query dialog itself from matching.
 */
package com.brabetor.attrib.client.panels.reporting.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIPreferences;
import com.brabetor.gui.GUIResource;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The create query dialog closes on OK only with a name that no other query has.
 */
public class CreateQueryDialogTest {

	@Test
	public void okWithoutANameAsksForOne() throws Exception {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		Properties preferences = new Properties();
		GUIPreferences.initForTest(new GUIPreferences.FilePropertyProvider() {
			public void readPreferencesFile() { }
			public void writePreferencesFile() { }
			public Properties getProperties() { return preferences; }
		});
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		// Nothing is stored, no right is read-only and the new query gets id 1.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> {
					// Only the return type decides the answer; the primitive int, Object and every
					// type not listed get null.
					Class<?> type = method.getReturnType();
					if (type == List.class) {
						return new MoList();
					} else if (type == MoDescriptionHandler.class) {
						return descriptionHandler;
					} else if (type == Locale.class) {
						return Locale.ENGLISH;
					} else if (type == boolean.class) {
						return false;
					} else if (type == Integer.class) {
						return 1;
					}
					return null;
				});
		// An empty set leaves the dialog without any name.
		MoSet moSet = MoSetBuilder.init().getMoSet();
		CreateQueryDialog[] dialog = new CreateQueryDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new CreateQueryDialog(moSet, moAccess, null));
		// Taken after the dialog is built, so only windows opened by the click count as new.
		Set<Window> openWindows = new HashSet<>(Arrays.asList(Window.getWindows()));

		// The warning is modal, so OK is pressed later on the event thread.
		SwingUtilities.invokeLater(() -> find(dialog[0], JButton.class, "okButton").doClick());
		JDialog warning = waitForMessageDialog(openWindows);
		assertNotNull("no warning for the missing name", warning);
		// The message is read before the warning is disposed; disposing it ends the modal loop and
		// lets the queued click return.
		Object message = find(warning, JOptionPane.class, null).getMessage();
		SwingUtilities.invokeAndWait(warning::dispose);
		// The query dialog is disposed only after the warning, which it owns while the click is
		// still running.
		SwingUtilities.invokeAndWait(dialog[0]::dispose);

		assertEquals(GUIResource.getGuiString("moGuiUtils.MustSupplyAName"), message);
	}

	private static JDialog waitForMessageDialog(Set<Window> openWindows) throws InterruptedException {
		// Tries up to 100 times at 100 ms, about 10 s, and returns null if no warning appears,
		// which makes assertNotNull fail.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && !openWindows.contains(window)
						&& find((JDialog) window, JOptionPane.class, null) != null) {
					return (JDialog) window;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * A null name matches any name. A matching component is returned without searching inside it,
	 * and other containers are searched depth-first in component order.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, String name) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (name == null || name.equals(component.getName()))) {
				return type.cast(component);
			} else if (component instanceof Container) {
				T found = find((Container) component, type, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
