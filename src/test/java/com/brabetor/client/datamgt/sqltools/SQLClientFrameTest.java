/*
 * Checks that pressing Execute in the SQL client with an unreachable server brings up a message
 * dialog. The MoAccessFactory singleton is set to a proxy that returns empty query results. The
 * server URL points at a localhost port that was just bound and released, so nothing is expected
 * to listen there. The test clicks Execute on the event thread and polls every window for a new
 * showing JDialog that holds a JOptionPane, then disposes it.
 */
package com.brabetor.client.datamgt.sqltools;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.MoAccessFactory;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.wservices.ServiceProxyFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The SQL client's Execute when the server cannot be reached.
 */
public class SQLClientFrameTest {

	/**
	 * The singleton is removed after each test so that the next test can install its own access.
	 */
	@After
	public void removeAccess() {
		MoAccessFactory.removeMoAccessSingletonOnlyForTest();
	}

	@Test
	public void aFailedServerCallIsShownToTheUser() throws Exception {
		MoAccessFactory.initialiseOnlyForTests((MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					// The right is not read-only, MoQuery.NULL answers query starts, and
					// runQueries gets an empty list; everything else gets null.
					case "isRightReadOnly": return false;
					case "startQuery": return MoQuery.NULL;
					case "runQueries": return Collections.emptyList();
					default: return null;
					}
				}));
		int port;
		// Port 0 lets the system pick a free port; try-with-resources closes the socket when the
		// block ends, leaving the port without a listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ServiceProxyFactory.initServerUrl("http://localhost:" + port + "/attrib");
		SQLClientFrame frame = new SQLClientFrame(TechUnitRightType.SQL_CLIENT, ScreenCodesType.TOOLS_QUERY_TOOL);
		((JTextPane) find(frame, JTextPane.class::isInstance)).setText("select count(*) from d_time");
		AbstractButton execute = (AbstractButton) find(frame, c -> c instanceof AbstractButton
				&& ATRResource.getString("button.Execute").equals(((AbstractButton) c).getText()));
		// Windows open before the click are recorded so that only a dialog opened afterwards
		// counts.
		List<Window> before = Arrays.asList(Window.getWindows());

		// invokeLater runs the click on the event thread without waiting, so a modal dialog opened
		// by the click does not block this thread's polling.
		SwingUtilities.invokeLater(execute::doClick);

		// 400 checks 50 ms apart give the dialog about 20 seconds to appear.
		for (int i = 0; i < 400; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && !before.contains(window) && find(window, JOptionPane.class::isInstance) != null) {
					// The dialog is disposed on the event thread, and returning ends the test as
					// passed.
					SwingUtilities.invokeAndWait(window::dispose);
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the failure is not shown");
	}

	/**
	 * Depth-first search in component order; returns the first match or null.
	 */
	private static Component find(Container container, Predicate<Component> kind) {
		for (Component component : container.getComponents()) {
			if (kind.test(component)) {
				return component;
			}
			Component found = component instanceof Container ? find((Container) component, kind) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
