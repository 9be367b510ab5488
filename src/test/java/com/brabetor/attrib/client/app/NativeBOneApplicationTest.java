/*
 * Drives the client's real start against a StandInServer run in the process:
 * NativeBOneApplication.main runs on a daemon thread, and the test then works the login panel
 * through Swing. A wrong password must leave the alert text and the panel in place with no main
 * window, and the right one must lead to a shown frame with menus. Every lookup runs on the event
 * thread through onEdt, and waitFor repeats it until it finds something or time runs out. findAll
 * walks component trees and keeps only showing components.
 */
package com.brabetor.attrib.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tech.login.BoneLoginPanel;
import com.brabetor.cxf.interceptors.StaticSessionStore;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.label.AlertLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.server.StandInServer;
import standin.server.StandInSettings;

/**
 * The client's start (NativeBOneApplication, BOneApplication, BOneLauncher) against the stand-in server
 * started in the process on a free port: the login panel refuses a wrong password, then the first user
 * logs in and the main window opens with its menus. Needs a display (CI runs it under xvfb-run).
 */
public class NativeBOneApplicationTest {
	private static StandInServer server;

	@Rule
	public TemporaryFolder workingDir = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		// Skips the class, server included, when no display exists.
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		// The socket only reserves a port number; it is closed before the server binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty(StandInSettings.PORT, String.valueOf(socket.getLocalPort()));
		}
		// Its own in-memory database name keeps this class apart from other test classes in the
		// VM.
		System.setProperty(StandInSettings.DB_URL, "jdbc:hsqldb:mem:standin-start");
		server = new StandInServer(new StandInSettings());
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		if (server != null) {
			// The frames opened by the client's start outlive the test, so all windows are
			// disposed on the event thread before the server stops.
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows()) {
					window.dispose();
				}
			});
			server.stop();
			// the client's session (kept for the whole VM) ends with it
			StaticSessionStore.resetCurrentSessionId();
		}
	}

	@Test
	public void aWrongPasswordStaysOnTheLoginPanelThenTheFirstUserReachesTheMainWindow() throws Exception {
		// bone-config.json as NativeBOneApplication reads it; the URL goes on as its one argument,
		// since the JVM's working directory is the project's
		Path boneConfig = workingDir.getRoot().toPath().resolve("bone-config.json");
		Files.write(boneConfig, ("{\"attribclient-url\": \"" + server.getUrl() + "\"}").getBytes(StandardCharsets.UTF_8));
		// Reading the file back through ClientConfiguration gives the URL in the form the
		// application itself would take from the file.
		String url = ClientConfiguration.createFromFile(boneConfig).getAttribClientURL().toString();
		Thread client = new Thread(() -> NativeBOneApplication.main(new String[]{url}), "client start");
		// As a daemon, the client thread cannot keep the VM alive if its start never returns.
		client.setDaemon(true);
		client.start();

		// The login panel is searched for in every window, for up to 120 s.
		BoneLoginPanel loginPanel = waitFor(() -> find(BoneLoginPanel.class, Window.getWindows()), 120);
		logIn(loginPanel, "standin", "wrong password");
		AlertLabel alert = onEdt(() -> find(AlertLabel.class, loginPanel));
		assertEquals(ATRResource.getMessage("dialog.msg.wrong_password", 2), alert.getText());
		assertTrue(loginPanel.isShowing());
		// A wrong password must not have opened a main window.
		assertNull(mainWindow());

		logIn(loginPanel, "standin", "standin");
		// The full start after login can take longer, so this wait allows 180 s.
		JFrame mainWindow = waitFor(NativeBOneApplicationTest::mainWindow, 180);
		assertTrue(mainWindow.getJMenuBar().getMenuCount() > 0);
	}

	/**
	 * JPasswordField extends JTextField, so the first non-password field takes the login; the OK
	 * button is found by its resource text, and each get() throws when nothing matches.
	 */
	private static void logIn(BoneLoginPanel loginPanel, String login, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> fields = findAll(JTextField.class, loginPanel);
			fields.stream().filter(field -> !(field instanceof JPasswordField)).findFirst().get().setText(login);
			fields.stream().filter(field -> field instanceof JPasswordField).findFirst().get().setText(password);
			findAll(AbstractButton.class, loginPanel).stream()
					.filter(button -> GUIResource.getGuiString("button.text.ok").equals(button.getText())).findFirst().get().doClick();
		});
	}

	/** The shown frame with a menu bar holding menus. */
	private static JFrame mainWindow() {
		// getFrames also returns hidden frames, hence the isShowing test.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof JFrame && frame.isShowing() && ((JFrame) frame).getJMenuBar() != null
					&& ((JFrame) frame).getJMenuBar().getMenuCount() > 0) {
				return (JFrame) frame;
			}
		}
		return null;
	}

	private static <T> T waitFor(Supplier<T> supplier, int seconds) throws Exception {
		// The deadline uses nanoTime, which does not jump with clock changes; at 250 ms a pass,
		// 120 s allows roughly 480 lookups before the AssertionError.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
		while (System.nanoTime() < end) {
			T found = onEdt(supplier);
			if (found != null) {
				return found;
			}
			Thread.sleep(250);
		}
		throw new AssertionError("not shown within " + seconds + " s");
	}

	private static <T> T onEdt(Supplier<T> supplier) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		// invokeAndWait cannot be called from the event thread itself, so callers must be on
		// another thread; the AtomicReference carries the result back.
		SwingUtilities.invokeAndWait(() -> result.set(supplier.get()));
		return result.get();
	}

	/** The first showing component of the type in the trees. */
	private static <T> T find(Class<T> type, Component... roots) {
		for (Component root : roots) {
			List<T> found = findAll(type, root);
			if (!found.isEmpty()) {
				return found.get(0);
			}
		}
		return null;
	}

	private static <T> List<T> findAll(Class<T> type, Component root) {
		List<T> found = new ArrayList<>();
		// A child can only be showing if its parent is, so hidden subtrees add nothing even though
		// they are still walked.
		if (root.isShowing() && type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(findAll(type, child));
			}
		}
		return found;
	}
}
