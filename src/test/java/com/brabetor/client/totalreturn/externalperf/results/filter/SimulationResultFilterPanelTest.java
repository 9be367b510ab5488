/*
 * Checks that the currency filter combo of SimulationResultFilterPanel follows the results in the
 * MoSet. A set with currencies 1 and 2 and one result in currency 1 is loaded. The results are
 * then replaced by one result in currency 2 and the panel is refreshed again. Exactly one non-null
 * currency item must remain.
 */
package com.brabetor.client.totalreturn.externalperf.results.filter;

import static org.junit.Assert.assertEquals;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIPreferences;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JComboBox;

import org.junit.Assume;
import org.junit.Test;

/**
 * The filter combos offer only the values of the results currently loaded.
 */
public class SimulationResultFilterPanelTest {

	@Test
	public void currencyOfEarlierResultsIsNoLongerOfferedAfterNewResults() {
		// Assume marks the test as skipped, not failed, on a headless JVM.
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		Properties preferences = new Properties();
		// Preferences go to this in-memory Properties object; the read and write hooks do nothing.
		GUIPreferences.initForTest(new GUIPreferences.FilePropertyProvider() {
			public void readPreferencesFile() { }
			public void writePreferencesFile() { }
			public Properties getProperties() { return preferences; }
		});
		MoSet moSet = MoSetBuilder.init()
				.add(ManagedObjectBuilder.init(TCurrencyType.INSTANCE).set(TCurrencyType.ID, 1).getMo())
				.add(ManagedObjectBuilder.init(TCurrencyType.INSTANCE).set(TCurrencyType.ID, 2).getMo())
				.add(result(1, 1))
				.getMoSet();
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		// Only getDescriptionHandler gets an answer; every other MoAccess method answers null.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> "getDescriptionHandler".equals(method.getName()) ? descriptionHandler : null);
		SimulationResultFilterPanel panel = new SimulationResultFilterPanel(moSet, moAccess, RefreshFunctor.NULL);
		// The first refresh sees the single result, in currency 1.
		panel.refresh(null, null, null, null);

		// reset replaces every TotalReturnResultsTable object of the set with result 2 in currency
		// 2, so no result in currency 1 is left.
		moSet.reset(TotalReturnResultsTableType.INSTANCE, Collections.singletonList(result(2, 2)));
		panel.refresh(null, null, null, null);

		// The combo is found by its component name.
		JComboBox<?> currencyCombo = findCombo(panel, "currencyCombo");
		// Null items are not counted. A count of 1 means currency 2 alone; a count of 2 would mean
		// currency 1 stayed from the first refresh.
		int offered = 0;
		for (int i = 0; i < currencyCombo.getItemCount(); i++) {
			if (currencyCombo.getItemAt(i) != null) {
				offered++;
			}
		}
		assertEquals(1, offered);
	}

	private static ManagedObject result(int id, int currencyId) {
		return ManagedObjectBuilder.init(TotalReturnResultsTableType.INSTANCE)
				.set(TotalReturnResultsTableType.ID, id)
				.set(TotalReturnResultsTableType.PERF_CURRENCY_ID, currencyId).getMo();
	}

	/**
	 * Depth-first search that returns the first JComboBox with this component name, or null when
	 * none is found.
	 */
	private static JComboBox<?> findCombo(Container container, String name) {
		for (Component component : container.getComponents()) {
			if (component instanceof JComboBox && name.equals(component.getName())) {
				return (JComboBox<?>) component;
			}
			if (component instanceof Container) {
				JComboBox<?> found = findCombo((Container) component, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
