/*
 * Sets up GUIPreferences with an in-memory Properties whose file read and write do nothing. It
 * builds a DataClassifEntityDetailPanel on a MoSet holding composite index 42, with one
 * MoSelectionHandler shared by the editor factory and the panel. The radio buttons are collected
 * in component order. The test clicks the index choice at position 3, selects the index, then
 * switches to the portfolio choice at position 1. getEntityId must then be null, as no portfolio
 * is selected.
 */
package com.brabetor.client.datamgt.purge.checks;

import static org.junit.Assert.assertNull;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIPreferences;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.index.CompositeIndexType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JRadioButton;

import org.junit.Assume;
import org.junit.Test;

/**
 * The entity of a data classification purge follows the chosen radio button.
 */
public class DataClassifEntityDetailPanelTest {

	@Test
	public void portfolioChosenAfterAnIndexGivesNoEntityUntilAPortfolioIsSelected() {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		Properties preferences = new Properties();
		// Preferences are kept in the local Properties; reading and writing the file do nothing.
		GUIPreferences.initForTest(new GUIPreferences.FilePropertyProvider() {
			public void readPreferencesFile() { }
			public void writePreferencesFile() { }
			public Properties getProperties() { return preferences; }
		});
		ManagedObject index = ManagedObjectBuilder.init(CompositeIndexType.INSTANCE)
				.set(CompositeIndexType.ID, 42).getMo();
		MoSet moSet = MoSetBuilder.init().add(index).getMoSet();
		MoSelectionHandler selectionHandler = new MoSelectionHandler();
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> "getDescriptionHandler".equals(method.getName()) ? descriptionHandler : null);
		// The same selectionHandler goes to the editor factory and to the panel, so the index
		// selection below reaches both.
		DataClassifEntityDetailPanel panel = new DataClassifEntityDetailPanel(moSet,
				new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false), moAccess, selectionHandler);
		List<JRadioButton> radioButtons = new ArrayList<>();
		collectRadioButtons(panel, radioButtons);

		// Positions 3 and 1 follow the depth-first component order; reordering the panel's buttons
		// would change which choices they hit.
		radioButtons.get(3).doClick(); // one index
		selectionHandler.select(index);
		radioButtons.get(1).doClick(); // one portfolio, none selected yet

		// Index 42, selected under the index choice, must not be reported once the portfolio
		// choice is taken.
		assertNull(panel.getEntityId());
	}

	/**
	 * Appends radio buttons depth-first in component order and does not descend into a radio
	 * button itself, although it is a Container.
	 */
	private static void collectRadioButtons(Container container, List<JRadioButton> radioButtons) {
		for (Component component : container.getComponents()) {
			if (component instanceof JRadioButton) {
				radioButtons.add((JRadioButton) component);
			} else if (component instanceof Container) {
				collectRadioButtons((Container) component, radioButtons);
			}
		}
	}
}
