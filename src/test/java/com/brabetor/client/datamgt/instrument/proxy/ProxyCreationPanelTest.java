package com.brabetor.client.datamgt.instrument.proxy;

import static org.junit.Assert.assertEquals;

import com.brabetor.client.access.MoAccessFactory;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * View with no source instrument chosen.
 */
public class ProxyCreationPanelTest {

	@Test
	public void viewWithoutSourceLoadsTheCandidatesTypogens() {
		ManagedObject instrument = ManagedObjectBuilder.init(ATTRInstrumentType.INSTANCE).set(ATTRInstrumentType.ID, 3).getMo();
		ManagedObject maturityClass = ManagedObjectBuilder.init(AttrInstrumentTypogenType.INSTANCE)
				.set(AttrInstrumentTypogenType.ATINS_ID, 3)
				.set(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()).getMo();
		Map<ObjectType, List<ManagedObject>> answers = new HashMap<>();
		answers.put(ATTRInstrumentType.INSTANCE, Collections.singletonList(instrument));
		answers.put(AttrInstrumentTypogenType.INSTANCE, Collections.singletonList(maturityClass));
		// Holds the type of the latest startQuery; runQueries answers only for that type, so two
		// queries started before one run would both get the last type's rows.
		ObjectType[] queried = new ObjectType[1];
		// Builds ProxyCreationPanel with an empty MoSet and no source instrument, on a MoAccess
		// dynamic proxy. The proxy remembers the type given to the latest startQuery and answers
		// runQueries from a map: instrument 3 for ATTRInstrumentType, and one maturity class
		// typogen of instrument 3 for AttrInstrumentTypogenType. After filterInstrProxiesTable the
		// panel's moSet must hold that one typogen. The proxy is also installed as the
		// MoAccessFactory singleton, which removeAccess clears after each test.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getLocale": return Locale.ENGLISH;
					case "getDescriptionHandler": return BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
					case "getFromCache": return Collections.emptyList();
					case "getNextId": return 1;
					// The returned MoQuery.NULL is what the panel chains on; only the recorded
					// type matters to runQueries.
					case "startQuery": queried[0] = (ObjectType) args[0]; return MoQuery.NULL;
					case "runQueries": return answers.getOrDefault(queried[0], Collections.emptyList());
					// Null here makes any primitive-returning method other than getNextId throw
					// NullPointerException through the proxy.
					default: return null;
					}
				});
		MoAccessFactory.initialiseOnlyForTests(moAccess);
		ProxyCreationPanel panel = new ProxyCreationPanel(moAccess, MoSetBuilder.init(Locale.ENGLISH).getMoSet(), new Date(0), false);
		panel.filterInstrProxiesTable();
		// Exactly one typogen: the loaded row must not be added twice.
		assertEquals(1, panel.moSet.getAll(AttrInstrumentTypogenType.INSTANCE).size());
	}

	@After
	public void removeAccess() {
		MoAccessFactory.removeMoAccessSingletonOnlyForTest();
	}
}
