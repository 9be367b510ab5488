/*
 * Builds a LookThroughTablePanel over a MoSet holding fund-in-fund structure 1. Its MoAccess proxy
 * answers only getDescriptionHandler, and its MoContainer proxy answers false for boolean methods
 * and null otherwise. createTreeTable is called twice with the same arguments. Afterwards the
 * panel must hold two components, so the second build replaces the first toolbar and table rather
 * than adding to them.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.datamgt.operations.portfolio.FundInFundStructureType;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/**
 * A rebuilt look-through table takes the place of the previous one.
 */
public class LookThroughTablePanelTest {

	@Test
	public void rebuildingTheTableLeavesOneToolbarAndOneTable() {
		BrabetorTypesRepository.get();
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		MoSet moSet = MoSetBuilder.init(Locale.ENGLISH)
				.add(ManagedObjectBuilder.init(FundInFundStructureType.INSTANCE).set(FundInFundStructureType.ID, 1).getMo()).getMoSet();
		ClassLoader loader = getClass().getClassLoader();
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(loader, new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> "getDescriptionHandler".equals(method.getName()) ? descriptionHandler : null);
		MoContainer container = (MoContainer) Proxy.newProxyInstance(loader, new Class<?>[] {MoContainer.class},
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		LookThroughTablePanel panel = new LookThroughTablePanel(new MoSelectionHandler(), descriptionHandler, moSet, false, moAccess);

		// Both calls use the same kind of arguments: today's date twice, an empty callback and the
		// same container.
		panel.createTreeTable(new Date(), new Date(), () -> { }, container, true, false);
		panel.createTreeTable(new Date(), new Date(), () -> { }, container, true, false);

		// Two components: one toolbar and one table, not four.
		assertEquals(2, panel.getComponentCount());
	}
}
