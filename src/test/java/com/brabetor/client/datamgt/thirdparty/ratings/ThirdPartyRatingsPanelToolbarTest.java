/*
 * Checks that the add button of ThirdPartyRatingsPanelToolbar stays disabled in the read-only
 * case, built with true as the first constructor argument. The toolbar is built over an empty
 * MoSet, and a third party and then typogen type 26 are selected. After refreshAddButton, the
 * first component of the created JToolBar must be disabled.
 */
package com.brabetor.client.datamgt.thirdparty.ratings;

import static org.junit.Assert.assertFalse;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import javax.swing.JToolBar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A user with read-only rights cannot create ratings.
 */
public class ThirdPartyRatingsPanelToolbarTest {

	/**
	 * Types are loaded once for the class, before any test builds objects.
	 */
	@BeforeClass
	public static void loadTypes() {
		BrabetorTypesRepository.get();
	}

	@Test
	public void newStaysDisabledForAReadOnlyUser() {
		MoSelectionHandler selectionHandler = new MoSelectionHandler();
		ThirdPartyRatingsPanelToolbar toolbar = new ThirdPartyRatingsPanelToolbar(true,
				MoSetBuilder.init().getMoSet(), selectionHandler, null, null);
		// The toolbar is created before the selections, so refreshAddButton acts on buttons that
		// already exist.
		JToolBar toolBar = toolbar.createToolBar();
		selectionHandler.select(ManagedObjectBuilder.init(ThirdPartyType.INSTANCE).set(ThirdPartyType.ID, 1).getMo());
		selectionHandler.select(ManagedObjectBuilder.init(TTypogenTypeType.INSTANCE).set(TTypogenTypeType.ID, 26).getMo());

		toolbar.refreshAddButton();

		// Component 0 is the first item the toolbar added, the button under test.
		assertFalse(toolBar.getComponent(0).isEnabled());
	}
}
