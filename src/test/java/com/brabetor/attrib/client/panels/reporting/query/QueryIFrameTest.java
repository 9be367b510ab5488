package com.brabetor.attrib.client.panels.reporting.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brabetor.attrib.client.panels.reporting.mail.MailTemplateIFrame;
import com.brabetor.client.framemanager.genericframefunctor.GenericOpenFrameFunctor;
import com.brabetor.client.framemanager.types.QueryFrameType;
import com.brabetor.client.menu.ATRMenu;
import com.brabetor.gui.GUIApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JInternalFrame;

import org.junit.Test;

/**
 * The frame manager finds an open queries frame by the frame's name.
 */
public class QueryIFrameTest {

	@Test
	public void openingQueriesLooksUpTheQueriesFrameNotTheMailTemplateFrame() {
		JInternalFrame mailTemplateFrame = new JInternalFrame();
		Map<String, JInternalFrame> openFrames = new HashMap<>();
		openFrames.put(MailTemplateIFrame.getFrameName(), mailTemplateFrame);
		List<String> lookedUp = new ArrayList<>();
		// The application holds the mail template frame only; a frame that cannot be built here is
		// not added.
		GUIApplication application = new GUIApplication() {
			public boolean showInternalFrame(String name) {
				lookedUp.add(name);
				return openFrames.containsKey(name);
			}

			public void addInternalFrame(JInternalFrame internalFrame) {
				openFrames.put(internalFrame.getName(), internalFrame);
			}

			public JInternalFrame getInternalFrameByName(String frameName) {
				return openFrames.get(frameName);
			}

			public java.awt.Frame getMainFrame() {
				return null;
			}

			public boolean closeAll() {
				return true;
			}

			public void menuChange() {
			}
		};

		GenericOpenFrameFunctor.one(QueryFrameType.INSTANCE, QueryIFrame.class)
				.openFrame(QueryFrameType.frameMo(null, null), application);

		// The menu opens the queries frame under its command name, so both must meet on it.
		assertEquals("[" + ATRMenu.REPORT_QUERIES + "]", lookedUp.toString());
		assertFalse("the mail template frame was shown for the queries", mailTemplateFrame.isVisible());
	}
}
