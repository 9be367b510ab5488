/*
 * Checks that loading the same operation context twice into an AssetAllocationTableResultsPanel
 * leaves each of two check boxes with exactly one action listener. The panel runs on a
 * dynamic-proxy MoAccess with no data behind it, and the check boxes are read from private fields
 * by reflection after both loads.
 */
package com.brabetor.client.assetallocation.results;

import static org.junit.Assert.assertEquals;

import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.assetallocation.operations.AssetAllocationOperationContext;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.Locale;

import javax.swing.JCheckBox;

import org.junit.Test;

/**
 * A context loaded twice in the same panel.
 */
public class AssetAllocationTableResultsPanelTest {

	@Test
	public void reloadingKeepsOneListenerPerCheckBox() throws Exception {
		// Only locale, description handler and startQuery get real answers. Any other boolean
		// method must return false, since a null returned for a primitive return type makes the
		// proxy throw NullPointerException.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getLocale": return Locale.ENGLISH;
					case "getDescriptionHandler": return BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
					case "startQuery": return MoQuery.NULL;
					default: return method.getReturnType() == boolean.class ? false : null;
					}
				});
		AssetAllocationTableResultsPanel panel = new AssetAllocationTableResultsPanel(
				MoPanelContextBuilder.init(moAccess, MoSetBuilder.init(Locale.ENGLISH).getMoSet())
						.withMoSelectionHandler(new MoSelectionHandler()).getPanelContext());
		// The component setting carries the XML that the panel reads when the context loads.
		AssetAllocationOperationContext context = AssetAllocationOperationContext.Builder
				.init(1, new Date(0), "en", MoOperationErrorCallback.NULL, 1)
				.withComponentSetting(ManagedObjectBuilder.init(AssetAllocationReportComponentSettingType.INSTANCE)
						.set(AssetAllocationReportComponentSettingType.XML, "<setting doNotStoreInstrumentLevel=\"false\"/>").getMo())
				.get();

		panel.reloadContext(context);
		// The second load is the case under test: a listener added on every load would leave two.
		panel.reloadContext(context);

		for (String name : new String[] {"favoritesFirstCheckBox", "excludedBenchmarkCheckBox"}) {
			// The field names are looked up by string, so renaming either field makes this throw
			// NoSuchFieldException.
			Field field = AssetAllocationTableResultsPanel.class.getDeclaredField(name);
			field.setAccessible(true);
			assertEquals(name, 1, ((JCheckBox) field.get(panel)).getActionListeners().length);
		}
	}
}
