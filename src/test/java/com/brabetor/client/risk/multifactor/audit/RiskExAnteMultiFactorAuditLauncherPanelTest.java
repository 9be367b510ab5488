/*
 * Builds a RiskExAnteMultiFactorAuditLauncherPanel on the event thread over empty data, where no
 * portfolio can be chosen. It clicks its Execute button twice in one event-thread task. Two
 * records are kept: the new dialogs that show, each counted once and disposed, and the components
 * added to the private jSplitPane, each tagged with whether it was added on the event thread. The
 * test expects exactly one message, then a progress panel followed by a JPanel, both on the event
 * thread. A finally block disposes any new dialog still present.
 */
package com.brabetor.client.risk.multifactor.audit;

import static org.junit.Assert.assertEquals;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.GUIPreferences;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class RiskExAnteMultiFactorAuditLauncherPanelTest {

	@Test
	public void aDoubleClickWithNoPortfolioShowsOneMessageAndSwapsTheResultOnTheEventThread() throws Exception {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		Properties preferences = new Properties();
		// Preferences are kept in a Properties object; reading and writing the file do nothing.
		GUIPreferences.initForTest(new GUIPreferences.FilePropertyProvider() {
			public void readPreferencesFile() { }
			public void writePreferencesFile() { }
			public Properties getProperties() { return preferences; }
		});
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		// Nothing is stored: every query answers an empty list.
		MoQuery query = (MoQuery) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoQuery.class},
				(proxy, method, args) -> method.getReturnType() == MoQuery.class ? proxy : new MoList());
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class}, (proxy, method, args) -> {
			Class<?> type = method.getReturnType();
			// Dispatches on return type. This proxy also answers ReadOnlyMoSet with a new empty
			// set built for the English locale; otherwise booleans get false, ints 1,
			// List-compatible types an empty MoList, and the rest null.
			return type == MoQuery.class ? query : type == MoDescriptionHandler.class ? descriptionHandler
					: type == Locale.class ? Locale.ENGLISH : type.isAssignableFrom(MoList.class) ? new MoList()
					: type == ReadOnlyMoSet.class ? MoSetBuilder.init(Locale.ENGLISH).getMoSet()
					: type == boolean.class ? false : type == int.class ? 1 : null;
		});
		RiskExAnteMultiFactorAuditLauncherPanel[] panel = new RiskExAnteMultiFactorAuditLauncherPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new RiskExAnteMultiFactorAuditLauncherPanel(moAccess));
		// The listener on the split pane, read by reflection, records each added child's simple
		// class name and its thread.
		List<String> bottoms = new CopyOnWriteArrayList<>();
		((JSplitPane) field(panel[0], "jSplitPane")).addContainerListener(new ContainerAdapter() {
			public void componentAdded(ContainerEvent e) {
				bottoms.add(e.getChild().getClass().getSimpleName() + (SwingUtilities.isEventDispatchThread() ? " on the event thread" : ""));
			}
		});
		// The button is found by its visible text, the ATRResource string under button.Execute,
		// since the test reads no field for it.
		JButton runButton = find(panel[0], ATRResource.getString("button.Execute"));
		Set<Window> openWindows = new HashSet<>(Arrays.asList(Window.getWindows()));
		List<JDialog> messages = new CopyOnWriteArrayList<>();
		try {
			// Both clicks share one task, so the second click arrives before anything the first
			// posts back to the event thread.
			SwingUtilities.invokeAndWait(() -> { runButton.doClick(0); runButton.doClick(0); });
			// Polls at most 50 times, 100 ms apart, and stops once two components were added and
			// one message was seen. A dialog already in messages is skipped, so each dialog counts
			// once.
			for (int i = 0; i < 50 && (bottoms.size() < 2 || messages.isEmpty()); i++) {
				Thread.sleep(100);
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing() && !openWindows.contains(window) && !messages.contains(window)) {
						messages.add((JDialog) window);
						SwingUtilities.invokeLater(window::dispose);
					}
				}
			}
			Thread.sleep(500);
		} finally {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && !openWindows.contains(window)) {
					SwingUtilities.invokeAndWait(window::dispose);
				}
			}
		}
		// One message for two clicks; then the two additions in the order they happened, with no
		// sorting.
		assertEquals(1, messages.size());
		assertEquals("[InfiniteProgressPanel on the event thread, JPanel on the event thread]", bottoms.toString());
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = RiskExAnteMultiFactorAuditLauncherPanel.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Depth-first search for a JButton whose text equals the given text; returns the first in
	 * child order, or null.
	 */
	private static JButton find(Container container, String text) {
		for (Component component : container.getComponents()) {
			JButton found = component instanceof JButton && text.equals(((JButton) component).getText()) ? (JButton) component
					: component instanceof Container ? find((Container) component, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
