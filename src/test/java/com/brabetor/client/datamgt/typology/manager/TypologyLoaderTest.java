/*
 * Checks that TypologyLoader, given a filter on typogen type 10, keeps only that type's values.
 * The stub MoAccess returns all three TTypogenValueType objects from any query on that type,
 * ignoring constraints, so the filtering has to happen in the loader or the filter. Two values
 * belong to type 10 and one to type 20, so two rows are expected.
 */
package com.brabetor.client.datamgt.typology.manager;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A generic typology lists only the values of its own typogen type.
 */
public class TypologyLoaderTest {

	@BeforeClass
	public static void loadTypes() {
		// Types are loaded once for the class.
		BrabetorTypesRepository.get();
	}

	@Test
	public void aGenericTypologyListsOnlyItsOwnValues() {
		// Low and High belong to type 10; Other belongs to type 20 and has id 1, the same as Low,
		// so ids alone do not tell the rows apart.
		MoList values = new MoList();
		values.add(value(1, 10, "Low"));
		values.add(value(2, 10, "High"));
		values.add(value(1, 20, "Other"));
		MoAccess moAccess = moAccessReturning(values);

		// load returns one Object[] per row, so rows.length counts the kept values.
		Object[][] rows = new TypologyLoader(TTypogenValueType.INSTANCE,
				new MoFieldFilter(TTypogenValueType.TYPOGEN_TYPE_ID, 10)).load(moAccess, MoSetBuilder.init().getMoSet());

		assertEquals(2, rows.length);
	}

	private static com.brabetor.core.mo.ManagedObject value(int id, int typogenTypeId, String name) {
		return ManagedObjectBuilder.init(TTypogenValueType.INSTANCE)
				.set(TTypogenValueType.ID, id)
				.set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId)
				.set(TTypogenValueType.EXT_NAME, name)
				.getMo();
	}

	private MoAccess moAccessReturning(MoList values) {
		ClassLoader loader = getClass().getClassLoader();
		return (MoAccess) Proxy.newProxyInstance(loader, new Class<?>[] {MoAccess.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "startQuery":
				// Only a query on TTypogenValueType gets the values; a query on any other type
				// gets an empty list.
				MoList result = TTypogenValueType.INSTANCE.equals((ObjectType) args[0]) ? values : new MoList();
				return Proxy.newProxyInstance(loader, new Class<?>[] {MoQuery.class},
						(query, queryMethod, queryArgs) -> "execute".equals(queryMethod.getName()) ? result : query);
			case "getDescriptionHandler":
				return BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
			case "getLocale":
				return Locale.ENGLISH;
			default:
				// Any other MoAccess call returns null.
				return null;
			}
		});
	}
}
