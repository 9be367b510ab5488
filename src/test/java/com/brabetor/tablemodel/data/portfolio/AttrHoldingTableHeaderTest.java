package com.brabetor.tablemodel.data.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.headers.TableModelsColumnsHelper;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.tablemodel.BrabetorTableModelTypeRepository;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A computed (provider-based) column of the holdings table model takes its header from the
 * metamodel description bundle, as the holdings screen asks for it.
 */
public class AttrHoldingTableHeaderTest {

	/** The metamodel is built as the launcher builds it, types first, then table models. */
	@BeforeClass
	public static void buildMetamodel() {
		BrabetorTypesRepository.get();
		BrabetorTableModelTypeRepository.get();
	}

	@Test
	public void providerBasedColumnHeaderIsItsLabel() {
		TableModels.Accessor accessor = TableModels.getAccessor(AttrHoldingTableType.WEIGHT_IN_PORTF_CUR);
		assertTrue(accessor instanceof ProviderBasedAccessor);
		assertEquals("Weight in portfolio currency",
				TableModelsColumnsHelper.getName(accessor, BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH), null));
	}
}
