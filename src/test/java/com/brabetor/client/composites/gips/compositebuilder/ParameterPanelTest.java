/*
 * Builds the composite builder parameter panel for a firm, switches its launch type combo to the
 * group choice, selects a composite group with no members, and reads the composite ids the panel
 * would analyse. Preferences go to an in-memory Properties, so nothing is read from or written to
 * a file. The backend access is a proxy that answers null to every call, so the panel works only
 * from the MoSet given here.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.GUIPreferences;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.CompositeLotType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JComboBox;

import org.junit.Assume;
import org.junit.Test;

/**
 * The composite builder wizard launched on a composite group runs on that group's composites; a
 * group without members gives no composite, not the whole firm (an empty list).
 */
public class ParameterPanelTest {

	@Test
	public void aGroupWithoutCompositesLaunchesOnNoComposite() {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		Properties preferences = new Properties();
		// The read and write hooks do nothing, so every preference lookup and change stays in the
		// Properties object above.
		GUIPreferences.initForTest(new GUIPreferences.FilePropertyProvider() {
			public void readPreferencesFile() { }
			public void writePreferencesFile() { }
			public Properties getProperties() { return preferences; }
		});
		ManagedObject firmMo = ManagedObjectBuilder.init(GipsFirmType.INSTANCE).set(GipsFirmType.ID, 1)
				.set(GipsFirmType.NAME, "Firm").getMo();
		ManagedObject lotMo = ManagedObjectBuilder.init(CompositeLotType.INSTANCE).set(CompositeLotType.ID, 5)
				.set(CompositeLotType.NAME, "Empty group").getMo();
		// The MoSet holds only the firm and the group, so no composite belongs to group 5.
		MoSet moSet = MoSetBuilder.init(Locale.ENGLISH).add(firmMo).add(lotMo).getMoSet();
		MoSelectionHandler selectionHandler = new MoSelectionHandler();
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> null);

		// The same selection handler is passed in the panel context and later used to select the
		// group, which is how the panel learns of the selection.
		ParameterPanel panel = new ParameterPanel(MoPanelContextBuilder.createFullPanelContext(moAccess, moSet, selectionHandler,
				BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH), false), firmMo, EntityLockingDate.NULL,
				new AlertLabel(), () -> { });
		JComboBox<?> typeOfLaunch = (JComboBox<?>) find(panel, "typeOfLaunch");
		// Index 1 is taken to be the group launch type; the next assertion checks that by enum
		// name, so a reordered combo fails here rather than later.
		typeOfLaunch.setSelectedIndex(1);
		assertEquals("GROUP", ((Enum<?>) typeOfLaunch.getSelectedItem()).name());
		// The group is selected only after the launch type is set to GROUP.
		selectionHandler.forceSelect(lotMo);

		// Expects null, not an empty list, for a group without composites.
		assertNull(panel.getAllCompositeIdsToAnalyse());
	}

	/**
	 * Depth-first search by name in child order; returns null when no descendant matches.
	 */
	private static Component find(Container container, String name) {
		for (Component child : container.getComponents()) {
			if (name.equals(child.getName())) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
