/*
 * Builds ReportingMainPanel on the event thread over a proxy MoAccess that answers each call by
 * its return type alone, with GUI preferences held in memory. It then checks through reflection
 * that the run-with-static-values action used in the popup holds the very audit generation button
 * the panel created.
 */
package com.brabetor.attrib.client.panels.reporting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.brabetor.attrib.client.panels.reporting.action.RunWithStaticValuesAction;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIPreferences;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The reporting tree panel builds its toolbar buttons and popup actions together.
 */
public class ReportingTreePanelTest {

	@Test
	public void popupRunActionUpdatesThePanelsAuditButton() throws Exception {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		Properties preferences = new Properties();
		// The provider neither reads nor writes a file and keeps the preferences in memory only.
		GUIPreferences.initForTest(new GUIPreferences.FilePropertyProvider() {
			public void readPreferencesFile() { }
			public void writePreferencesFile() { }
			public Properties getProperties() { return preferences; }
		});
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		// Every builder step returns the query itself, and execute returns an empty list.
		MoQuery query = new MoQuery() {
			public MoQuery select(com.brabetor.core.metamodel.Field field) { return this; }
			public MoQuery selectAll() { return this; }
			public MoQuery useAdditionalConstraints(boolean useAdditionalConstraints) { return this; }
			public MoQuery setMaxRowCount(int maxRowCount) { return this; }
			public MoList execute() { return new MoList(); }
		};
		// Nothing is stored and no right is held.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> {
					// Arguments are ignored; any return type not listed here, Integer and Object
					// included, gets null.
					Class<?> type = method.getReturnType();
					if (type == MoQuery.class) {
						return query;
					} else if (type == List.class) {
						return new MoList();
					} else if (type == MoDescriptionHandler.class) {
						return descriptionHandler;
					} else if (type == Locale.class) {
						return Locale.ENGLISH;
					} else if (type == boolean.class) {
						return false;
					} else if (type == int.class) {
						return 0;
					}
					return null;
				});
		ReportingMainPanel[] panel = new ReportingMainPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new ReportingMainPanel(moAccess, new MoSelectionHandler()));

		// A run from the popup shows or hides this button once the generation has run.
		Field auditBtn = RunWithStaticValuesAction.class.getDeclaredField("auditBtn");
		auditBtn.setAccessible(true);
		assertNotNull(panel[0].auditGenerationBtn);
		// assertSame compares identity, so a second button that merely looks alike fails.
		assertSame(panel[0].auditGenerationBtn, auditBtn.get(panel[0].runWithStaticValuesActionInPopup));
	}
}
