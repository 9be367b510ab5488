/*
 * Checks that a commit from SourceSettingManagementPanel writes its audit against the source that
 * was edited, even after another source is displayed. MoAccess is a dynamic proxy that answers by
 * method name. runQueries gives both sources to any batch of more than one query, and applyChanges
 * stores the committed MoSet in a one-element array. The test reaches the panel's private
 * panelContext by reflection so that it edits the same MoSet the panel works on. It then edits
 * source 1, displays source 2, commits and reads the first audit object from the stored set.
 */
package com.brabetor.client.datamgt.source;

import static org.junit.Assert.assertEquals;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Audits of a commit go to the sources they change.
 */
public class SourceSettingManagementPanelTest {

	@Test(timeout = 60000)
	public void aSourceEditedBeforeAnotherIsSelectedKeepsItsAudit() throws Exception {
		// Called only for its side effects, with the returned repository discarded, so that it
		// runs before any type is used.
		BrabetorTypesRepository.get();
		ClassLoader loader = getClass().getClassLoader();
		MoList sourceMos = new MoList(source(1, "A"), source(2, "B"));
		// getNextId hands out 100, 101 and so on, one per call, which keeps new ids apart from
		// source ids 1 and 2.
		AtomicInteger nextId = new AtomicInteger(100);
		// A one-element array lets the lambda store the set passed to applyChanges; if commit
		// never reaches applyChanges it stays null and the final assertion throws
		// NullPointerException.
		MoSet[] committed = new MoSet[1];
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(loader, new Class<?>[] {MoAccess.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getDescriptionHandler": return BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
			case "getLocale": return Locale.ENGLISH;
			case "getNextId": return nextId.getAndIncrement();
			// A batch of two or more queries gets sources A and B, and a single query gets an
			// empty list.
			case "runQueries": return ((Object[]) args[0]).length > 1 ? sourceMos : new MoList();
			case "getFromCache": return new MoList();
			// Any query method whose return type the proxy itself satisfies, such as a chaining
			// MoQuery method, returns the proxy; any other call returns an empty MoList.
			case "startQuery": return Proxy.newProxyInstance(loader, new Class<?>[] {MoQuery.class},
					(query, queryMethod, queryArgs) -> queryMethod.getReturnType().isInstance(query) ? query : new MoList());
			case "applyChanges": committed[0] = (MoSet) args[0]; return true;
			// Primitive return types get 0 or false because a proxy handler returning null for a
			// primitive return type makes the call throw.
			default: return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
			}
		});
		SourceSettingManagementPanel panel = new SourceSettingManagementPanel(moAccess, false);
		// panelContext is private, so reflection is the only way to get the MoSet the panel edits.
		Field panelContext = SourceSettingManagementPanel.class.getDeclaredField("panelContext");
		panelContext.setAccessible(true);
		MoSet moSet = ((MoPanelContext) panelContext.get(panel)).getMoSet();

		panel.displaySourceSetting(moSet.getMo(sourceMos.get(0).getKey()));
		// The name of source 1 changes while source 1 is still displayed.
		moSet.update(sourceMos.get(0).getKey(), TDataProviderType.EXT_NAME, "A2");
		// Displaying source 2 before the commit is the case under test: the edit belongs to the
		// source shown earlier.
		panel.displaySourceSetting(moSet.getMo(sourceMos.get(1).getKey()));
		panel.commit();

		// The expected ENTITY_ID is 1, source A, which was edited, and not 2, source B, which is
		// displayed at commit time.
		assertEquals(Integer.valueOf(1), committed[0].getAll(AuditType.INSTANCE).getFirstOrNull().get(AuditType.ENTITY_ID));
	}

	/**
	 * Builds a source-setting object whose code serves as both ext code and ext name, with the
	 * MO_SOURCE_SETTING provider type and the default rules XML.
	 */
	private static ManagedObject source(int id, String code) {
		return ManagedObjectBuilder.init(TDataProviderType.INSTANCE).set(TDataProviderType.ID, id)
				.set(TDataProviderType.EXT_CODE, code).set(TDataProviderType.EXT_NAME, code)
				.set(TDataProviderType.DATA_PROVIDER_TYPE_ID, TDataProviderTypeType.DataProviderType.MO_SOURCE_SETTING.getId())
				.set(TDataProviderType.RULES, TDataProviderType.XML_DEFAULT_SOURCE_SETTING_RULES).getMo();
	}
}
