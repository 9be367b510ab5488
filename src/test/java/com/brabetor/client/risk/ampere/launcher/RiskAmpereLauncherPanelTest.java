/*
 * Builds a RiskAmpereLauncherPanel on the event thread over in-memory preferences and a MoAccess
 * proxy that answers with empty data. It selects the portfolio group choice by clicking the radio
 * button named portfolioLotRadioBtn, then runs checkDataReady. Any message dialog the check opens
 * is answered from the test thread, and the returned flag must be false.
 */
package com.brabetor.client.risk.ampere.launcher;

import static org.junit.Assert.assertFalse;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.gui.GUIPreferences;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The launch checks under the portfolio group choice.
 */
public class RiskAmpereLauncherPanelTest {

	@Test(timeout = 60000)
	public void groupChoiceWithoutGroupIsRefused() throws Exception {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		Properties preferences = new Properties();
		// Preferences live in a Properties object, and reading or writing the preferences file
		// does nothing.
		GUIPreferences.initForTest(new GUIPreferences.FilePropertyProvider() {
			public void readPreferencesFile() { }
			public void writePreferencesFile() { }
			public Properties getProperties() { return preferences; }
		});
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getLocale": return Locale.ENGLISH;
					case "getDescriptionHandler": return BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
					case "getFromCache": case "runQueries": return Collections.emptyList();
					case "startQuery": return MoQuery.NULL;
					// Unlisted methods return false when the result is boolean and null otherwise.
					default: return method.getReturnType() == boolean.class ? false : null;
					}
				});
		RiskAmpereLauncherPanel[] panel = new RiskAmpereLauncherPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new RiskAmpereLauncherPanel(moAccess);
			((AbstractButton) find(panel[0], "portfolioLotRadioBtn")).doClick();
		});
		List<Window> before = Arrays.asList(Window.getWindows());
		Boolean[] ready = new Boolean[1];
		// The check runs on the event thread through invokeLater, so a modal dialog it opens
		// blocks the event thread and not this test thread, which keeps polling.
		SwingUtilities.invokeLater(() -> ready[0] = panel[0].checkDataReady(new Date(), 1));
		// the refusal shows its message; a pass shows none
		while (ready[0] == null) {
			Thread.sleep(50);
			// Every 50 ms the loop looks for a showing JDialog that is absent from the earlier
			// snapshot. It sets OK on the JOptionPane at index 0 of that dialog's content pane,
			// which closes it. The loop ends once the check has stored its result; the 60 s test
			// timeout bounds it otherwise.
			Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing() && !before.contains(w))
					.findFirst().ifPresent(w -> ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION));
		}
		assertFalse(ready[0]);
	}

	/**
	 * Depth-first search by component name that returns the first match in child order, or null
	 * when nothing matches.
	 */
	private static Component find(Container container, String name) {
		for (Component component : container.getComponents()) {
			Component found = name.equals(component.getName()) ? component
					: component instanceof Container ? find((Container) component, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
