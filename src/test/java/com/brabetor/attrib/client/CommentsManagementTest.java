/*
 * Checks that typing into a comment category's code field keeps that category's node selected in
 * the comments tree, against a StandInServer started once for the class on a free port with an
 * in-memory HSQLDB database. The test logs in, builds the client's MoAccess through
 * BOneContextBuilder and stores one category with MoService.applyChanges. It then shows
 * CommentariesMainPanel in a frame and sends key events to the code field one character at a time
 * on the event thread. The field's text and the tree's selected row are read in one event-thread
 * task, before the frame is disposed.
 */
package com.brabetor.attrib.client;

import static org.junit.Assert.assertEquals;

import com.brabetor.client.access.MoAccessFactory;
import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.reporting.commentaries.CommentNodeType;
import com.brabetor.client.reporting.commentaries.CommentariesMainPanel;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetImpl;
import com.brabetor.core.mo.utils.serializer.MoChangeSetSerializer;
import com.brabetor.core.multitenant.ClientId;
import com.brabetor.core.ws.interfaces.MoService;
import com.brabetor.cxf.ClientFactory;
import com.brabetor.cxf.interceptors.StaticSessionStore;
import com.brabetor.framework.baas.wservices.AuthenticationAccess;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.MoTreeTableModelAdapter;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.net.ServerSocket;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.StandInServer;
import standin.server.StandInSettings;

/**
 * The comments management panel on the client's own data access (the context built as BOneLauncher
 * builds it), against the stand-in server started in the process.
 */
public class CommentsManagementTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// A failed assumption skips the whole class, server included; the panel needs a real,
		// focusable frame.
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		// Port 0 lets the system choose a free port, and the socket closes at the end of the try,
		// so that port is free again when the server binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty(StandInSettings.PORT, String.valueOf(socket.getLocalPort()));
		}
		// A database name of its own keeps this class's data apart from other in-memory databases
		// in the same VM.
		System.setProperty(StandInSettings.DB_URL, "jdbc:hsqldb:mem:standin-comments");
		server = new StandInServer(new StandInSettings());
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		// The server is still null when the assumption skipped the class or construction threw,
		// since JUnit runs the after-class method in both cases.
		if (server != null) {
			server.stop();
			// the client's session (kept for the whole VM) ends with it
			StaticSessionStore.resetCurrentSessionId();
		}
	}

	@Test
	public void typingACategoryCodeKeepsItsNodeSelected() throws Exception {
		AuthenticationAccess authenticationAccess = AuthenticationAccess.initServices(server.getUrl());
		authenticationAccess.authenticateModule("standin", "standin", null, ClientId.NO_ID, 0);
		MoService moService = ClientFactory.getPrivateService(MoService.class, server.getUrl());
		BOneContextBuilder contextBuilder = BOneContextBuilder.init(server.getUrl());
		contextBuilder.setMoService(moService);
		contextBuilder.setUserMo(authenticationAccess.getUserMo());
		MoAccess moAccess = MoAccessFactory.create(contextBuilder.get());

		// The id comes from the data access, so the new category's key does not collide with
		// stored rows.
		Integer categoryId = moAccess.getNextId(CommentCategoryType.INSTANCE);
		MoSet moSet = new MoSetImpl();
		Key categoryKey = KeyBuilder.createSingle(CommentCategoryType.INSTANCE, categoryId);
		moSet.create(categoryKey);
		moSet.update(categoryKey, CommentCategoryType.EXT_CODE, "CAT");
		moSet.update(categoryKey, CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_COMMENT.getId());
		// The create and both updates go to the server as one serialised change set, applied in
		// the name of the logged-in user's id.
		moService.applyChanges(MoChangeSetSerializer.serialize(moSet), authenticationAccess.getUserMo().get(TechUserType.ID), null);

		// One-element arrays let the event-thread lambdas hand values back, since a lambda
		// captures only effectively final locals.
		CommentariesMainPanel[] panel = new CommentariesMainPanel[1];
		JFrame frame = new JFrame();
		// Building, showing and selecting happen in one task, so the category's node is selected
		// before any key is sent.
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new CommentariesMainPanel(moAccess, false, CommentaryType.MANAGEMENT_COMMENT);
			frame.add(panel[0]);
			frame.pack();
			frame.setVisible(true);
			panel[0].selectCategory(categoryId);
		});
		JTextField code = (JTextField) find(panel[0], MoGuiUtils.getFieldFullName(CommentCategoryType.EXT_CODE));
		JMoTreeTable tree = (JMoTreeTable) find(panel[0], "Treetable");
		SwingUtilities.invokeAndWait(() -> {
			// With the caret at 0, the typed characters go in front of the stored "CAT", which
			// yields "J8CAT".
			code.requestFocusInWindow();
			code.setCaretPosition(0);
		});
		// Focus arrives asynchronously, so this polls for at most 100 × 50 ms = 5 s; it does not
		// fail by itself, and the assertions below fail instead.
		for (int i = 0; i < 100 && !code.isFocusOwner(); i++) {
			Thread.sleep(50);
		}
		for (char c : "J8".toCharArray()) {
			// each key on its own, as typed, with what the event queue does in between
			SwingUtilities.invokeAndWait(() -> {
				// Only KEY_TYPED inserts the character into a JTextField; press and release give
				// listeners the full sequence a real keystroke makes.
				code.dispatchEvent(new KeyEvent(code, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
				code.dispatchEvent(new KeyEvent(code, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
				code.dispatchEvent(new KeyEvent(code, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
			});
			// The empty task waits until whatever the key handling queued has run before the next
			// character is sent.
			SwingUtilities.invokeAndWait(() -> { });
		}

		// read on the event thread, before the focus lost by dispose sets the field's text again
		String[] text = new String[1];
		ManagedObject[] selectedNode = new ManagedObject[1];
		SwingUtilities.invokeAndWait(() -> {
			text[0] = code.getText();
			selectedNode[0] = ((MoTreeTableModelAdapter) tree.getModel()).getManagedObjectAt(tree.getSelectedRow());
			frame.dispose();
		});
		assertEquals("J8CAT", text[0]);
		// The row still selected must be the category's node, and its code must already carry the
		// typed text.
		assertEquals(categoryId, selectedNode[0].get(CommentNodeType.CATEGORY_ID));
		assertEquals("J8CAT", selectedNode[0].get(CommentNodeType.EXT_CODE));
	}

	/**
	 * Depth-first, in component order; the container itself is not tested, only its descendants,
	 * and null comes back when no name matches.
	 */
	private static Component find(Container container, String name) {
		for (Component component : container.getComponents()) {
			if (name.equals(component.getName())) {
				return component;
			}
			if (component instanceof Container) {
				Component found = find((Container) component, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
