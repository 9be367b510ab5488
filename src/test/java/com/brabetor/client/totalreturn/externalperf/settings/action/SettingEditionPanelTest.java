/*
 * Builds a multi-edition SettingEditionPanel over two settings with different categories, external
 * perf and GUISE. It finds the category combo, selects a real category and then the item that was
 * selected at start. It then checks that the panel's dummy setting holds Integer.MIN_VALUE as its
 * category id. The test is skipped without a display, and preferences go to an in-memory
 * Properties object.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import static org.junit.Assert.assertEquals;

import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType.TotalReturnSettings;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIPreferences;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryType;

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
 * Editing several settings at once keeps their own category when "no change" is chosen.
 */
public class SettingEditionPanelTest {

	@Test
	public void noChangeCategoryChosenAgainLeavesEachSettingItsCategory() {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		Properties preferences = new Properties();
		GUIPreferences.initForTest(new GUIPreferences.FilePropertyProvider() {
			public void readPreferencesFile() { }
			public void writePreferencesFile() { }
			public Properties getProperties() { return preferences; }
		});
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		// The proxy answers getFromCache with the initial TPerfSettingCategory objects, whatever
		// type is asked for. It answers getLocale with English, getDescriptionHandler with the
		// English handler, and everything else with null.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "getDescriptionHandler": return descriptionHandler;
						case "getLocale": return Locale.ENGLISH;
						case "getFromCache": return TPerfSettingCategoryType.INSTANCE.getInitialMos();
						default: return null;
					}
				});
		// Setting 1 is in the external perf category and setting 2 in the GUISE category, so the
		// two selected settings share no category.
		MoList settingMos = new MoList();
		settingMos.add(setting(1, TPerfSettingCategoryType.EXTERNAL_PERF_ID));
		settingMos.add(setting(2, TPerfSettingCategoryType.GUISE_ID));
		// The panel is built over an empty MoSet, for share settings.
		SettingEditionPanel panel = SettingEditionPanel.Builder
				.initForMultiEdition(MoSetBuilder.init().getMoSet(), moAccess, settingMos)
				.withSettingsType(TotalReturnSettings.SHARES).get();
		JComboBox<?> categoryCombo = findCategoryCombo(panel);
		// The item selected when the panel opens is kept as the no-change entry.
		Object noChange = categoryCombo.getSelectedItem();

		// The combo moves to a real category first, so the following selection is a real change
		// back to no-change rather than a repeat of the current value.
		categoryCombo.setSelectedItem(item(categoryCombo, TPerfSettingCategoryType.EXTERNAL_PERF_ID));
		categoryCombo.setSelectedItem(noChange);

		// Integer.MIN_VALUE is expected again, not the external perf id chosen in between.
		assertEquals(Integer.valueOf(Integer.MIN_VALUE), panel.getDummySettingMo().get(TotalReturnSettingType.CATEGORY_ID));
	}

	private static ManagedObject setting(int id, Integer categoryId) {
		return ManagedObjectBuilder.init(TotalReturnSettingType.INSTANCE)
				.set(TotalReturnSettingType.ID, id)
				.set(TotalReturnSettingType.CATEGORY_ID, categoryId).getMo();
	}

	/**
	 * Returns the first item that is a TPerfSettingCategory object with the given id, or null.
	 * Items of any other kind are passed over, such as the no-change entry. The ids are compared
	 * with equals, so boxed Integers match by value.
	 */
	private static Object item(JComboBox<?> combo, Integer id) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			Object item = combo.getItemAt(i);
			if (item instanceof ManagedObject && ((ManagedObject) item).getObjectType() == TPerfSettingCategoryType.INSTANCE && id.equals(((ManagedObject) item).get(TPerfSettingCategoryType.ID))) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Finds the combo by what it offers, not by name: the first combo, depth-first, that holds the
	 * GUISE category. A combo earlier in the tree that also lists that category would be returned
	 * instead.
	 */
	private static JComboBox<?> findCategoryCombo(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JComboBox && item((JComboBox<?>) component, TPerfSettingCategoryType.GUISE_ID) != null) {
				return (JComboBox<?>) component;
			}
			if (component instanceof Container) {
				JComboBox<?> found = findCategoryCombo((Container) component);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
