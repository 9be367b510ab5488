/*
 * Checks that LaunchProcessInstancePanel.commit, when called from a plain thread named "launch",
 * keeps the panel's Swing work on the event dispatch thread and hands the launch itself to the
 * functor off that thread. Setup installs a RepaintManager that records each repaint or layout
 * request made from any other thread into offEventThread. Each test ends by asserting that this
 * list is still empty. createPanel builds the panel on the event thread over a proxy MoAccess. The
 * first test expects commit without a date to open a message dialog, which it finds by polling and
 * disposes. The second sets a date and a process before commit runs.
 */
package com.brabetor.attrib.client.panels.workflow.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIPreferences;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.workflow.WFProcessType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The launch frame runs commit on a thread of its own: the panel's Swing work must still happen on
 * the event thread, and the launch itself off it.
 */
public class LaunchProcessInstancePanelTest {

	/**
	 * Holds the component class and thread name of each request made off the event thread. It is a
	 * copy-on-write list because the launch thread adds to it while the test thread reads it.
	 */
	private final List<String> offEventThread = new CopyOnWriteArrayList<>();
	/**
	 * Put back by restoreRepaintManager so the recording manager does not leak into other tests.
	 */
	private RepaintManager previousRepaintManager;

	@Before
	public void recordSwingWorkOffTheEventThread() {
		// Without a display no dialog can be shown, so the test is skipped rather than failed.
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		// Preferences live in an in-memory Properties, and the provider's read and write do
		// nothing, so no preferences file is touched.
		Properties preferences = new Properties();
		GUIPreferences.initForTest(new GUIPreferences.FilePropertyProvider() {
			public void readPreferencesFile() { }
			public void writePreferencesFile() { }
			public Properties getProperties() { return preferences; }
		});
		// Saved before it is replaced, so teardown can reinstate it.
		previousRepaintManager = RepaintManager.currentManager(null);
		// Swing routes repaint through addDirtyRegion and revalidate through addInvalidComponent
		// of the current manager. Overriding both catches Swing work done from any thread.
		RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				record(c);
				// The request is still passed on, so painting and layout carry on as usual.
				super.addDirtyRegion(c, x, y, w, h);
			}

			@Override
			public void addInvalidComponent(JComponent c) {
				record(c);
				super.addInvalidComponent(c);
			}

			private void record(JComponent c) {
				// Requests made on the event thread are expected and are not recorded.
				if (!SwingUtilities.isEventDispatchThread()) {
					offEventThread.add(c.getClass().getName() + " on " + Thread.currentThread().getName());
				}
			}
		});
	}

	@After
	public void restoreRepaintManager() {
		// Stays null if the assumption aborted setup before the manager was saved.
		if (previousRepaintManager != null) {
			RepaintManager.setCurrentManager(previousRepaintManager);
		}
	}

	@Test
	public void missingDateIsShownOnTheEventThreadWhenCommitRunsOnTheLaunchThread() throws Exception {
		LaunchProcessInstancePanel panel = createPanel();
		// Windows that are already open are remembered, so only a dialog opened by commit counts.
		Set<Window> openWindows = new HashSet<>(Arrays.asList(Window.getWindows()));
		// Neither a date nor a process has been chosen when commit starts on its own thread.
		Thread launch = new Thread(panel::commit, "launch");
		launch.start();

		// Returns null if no new message dialog shows within about ten seconds.
		JDialog dialog = waitForMessageDialog(openWindows);
		assertNotNull("no message for the missing date", dialog);
		// The dialog is disposed on the event thread. The launch thread is then expected to finish
		// within the join's wait.
		SwingUtilities.invokeAndWait(dialog::dispose);
		// join returns after 10000 ms even if the thread is still running, so isAlive is checked
		// next.
		launch.join(10000);

		assertFalse(launch.isAlive());
		// Comparing the string form puts the recorded components and threads into the failure
		// message.
		assertEquals("[]", offEventThread.toString());
	}

	@Test
	public void chosenProcessAndDateAreLaunchedOffTheEventThread() throws Exception {
		LaunchProcessInstancePanel panel = createPanel();
		// The process row carries only ID 5. It is compared by equals after the launch.
		ManagedObject processMo = ManagedObjectBuilder.init(WFProcessType.INSTANCE).set(WFProcessType.ID, 5).getMo();
		Date productionDate = new GregorianCalendar(2024, 0, 31).getTime();
		// selectionHandler is a private field of the panel, read by reflection so the test can
		// select the process.
		Field selectionHandlerField = LaunchProcessInstancePanel.class.getDeclaredField("selectionHandler");
		selectionHandlerField.setAccessible(true);
		MoSelectionHandler selectionHandler = (MoSelectionHandler) selectionHandlerField.get(panel);
		// The date and the selection are set on the event thread, as Swing requires, before commit
		// reads them.
		SwingUtilities.invokeAndWait(() -> {
			find(panel, GUIDateComboBox.class).setDate(productionDate);
			selectionHandler.select(processMo);
		});
		// Filled from the launch thread with the process, the date, and whether the call ran on
		// the event thread. join makes these writes visible to the test thread.
		Object[] launched = new Object[3];
		panel.setFunctor((mo, date) -> {
			launched[0] = mo;
			launched[1] = date;
			launched[2] = SwingUtilities.isEventDispatchThread();
		});

		Thread launch = new Thread(panel::commit, "launch");
		launch.start();
		// Waits at most ten seconds for commit to hand over to the functor.
		launch.join(10000);

		assertEquals(processMo, launched[0]);
		assertEquals(productionDate, launched[1]);
		// Compared to Boolean.FALSE rather than checked for not-TRUE, because a null slot means
		// the functor never ran.
		assertEquals(Boolean.FALSE, launched[2]);
		assertEquals("[]", offEventThread.toString());
	}

	/**
	 * Builds the panel inside invokeAndWait over a proxy MoAccess. Queries return only userMo,
	 * list-returning calls give an empty MoList, booleans answer false and no process is
	 * available.
	 */
	private static LaunchProcessInstancePanel createPanel() throws Exception {
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		ManagedObject userMo = ManagedObjectBuilder.init(TechUserType.INSTANCE)
				.set(TechUserType.TECH_USER_ENTITY_ID, TechEntityType.BRABETOR_SECURED_ENTITY_ID).getMo();
		// Each builder call returns the same query, and execute gives a list holding only userMo,
		// whatever field was selected.
		MoQuery userQuery = new MoQuery() {
			public MoQuery select(com.brabetor.core.metamodel.Field field) { return this; }
			public MoQuery selectAll() { return this; }
			public MoQuery useAdditionalConstraints(boolean useAdditionalConstraints) { return this; }
			public MoQuery setMaxRowCount(int maxRowCount) { return this; }
			public MoList execute() { return new MoList(userMo); }
		};
		// No process is stored: queries give only the user, lists are empty and no right is held.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(LaunchProcessInstancePanelTest.class.getClassLoader(),
				new Class<?>[] {MoAccess.class}, (proxy, method, args) -> {
					// Answers by return type alone, whatever the method name or arguments. Any
					// type not listed gets null.
					Class<?> type = method.getReturnType();
					if (type == MoQuery.class) {
						return userQuery;
					} else if (type == List.class) {
						return new MoList();
					} else if (type == MoDescriptionHandler.class) {
						return descriptionHandler;
					} else if (type == Locale.class) {
						return Locale.ENGLISH;
					} else if (type == boolean.class) {
						return false;
					} else if (type == int.class) {
						return 1;
					}
					return null;
				});
		// A one-element array lets the lambda run by invokeAndWait hand the panel back.
		LaunchProcessInstancePanel[] panel = new LaunchProcessInstancePanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new LaunchProcessInstancePanel(moAccess));
		return panel[0];
	}

	/**
	 * Checks every 100 ms, up to 100 times, for a showing JDialog that was not open before and
	 * holds a JOptionPane.
	 */
	private static JDialog waitForMessageDialog(Set<Window> openWindows) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && !openWindows.contains(window)
						&& find((JDialog) window, JOptionPane.class) != null) {
					return (JDialog) window;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Depth-first over getComponents: a match is returned without searching its children, and only
	 * non-matching containers are descended. Returns null if nothing matches.
	 */
	private static <T extends Component> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			} else if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
