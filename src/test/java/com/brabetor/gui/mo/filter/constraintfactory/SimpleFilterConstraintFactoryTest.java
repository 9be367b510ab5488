/*
 * Checks the text shown by three filter constraint factories when the filtered field's source is
 * named through the set. A data provider with code BBG links, through its provider-type id, to a
 * provider type whose code is mixedSource. The name provider labels any field Code and names a
 * source by following that link, and the source provider returns that data provider as its first
 * source. For an equals test against X, each factory must show the label, the linked code in
 * parentheses, the operator and the value: Code (mixedSource) = X.
 */
package com.brabetor.gui.mo.filter.constraintfactory;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;

import java.util.Locale;

import org.junit.Test;

/**
 * The text of a filter constraint whose source is named through the objects of the set.
 */
public class SimpleFilterConstraintFactoryTest {

	/**
	 * Names a source by the code of its provider type, which is looked up in the set.
	 */
	private static final FieldNameProvider NAME_PROVIDER = new FieldNameProvider() {
		@Override
		public String getLocalizedName(Field field, boolean isForCategoryMenu) {
			// Every field gets the same label, so the label part of each displayed text is Code.
			return "Code";
		}

		@Override
		public MoStringifier getStringifier(ObjectType objectType, LinkField field) {
			// Follows the source's DATA_PROVIDER_TYPE_ID to the linked provider type and shows
			// that type's EXT_CODE: id 2 leads to mixedSource, not to the provider's own BBG.
			return new MoLinkStringifier(TDataProviderType.DATA_PROVIDER_TYPE_ID, new MoFieldStringifier(TDataProviderTypeType.EXT_CODE));
		}

		@Override
		public MoFilter getSpecificFilter(ObjectType objectType, LinkField field) {
			// No extra filter is given for the link field.
			return null;
		}
	};

	/**
	 * Provider 5 carries its own code BBG and links to provider type 2; the displayed text must
	 * show the linked code, not BBG.
	 */
	private final ManagedObject source = ManagedObjectBuilder.init(TDataProviderType.INSTANCE)
			.set(TDataProviderType.ID, 5)
			.set(TDataProviderType.EXT_CODE, "BBG")
			.set(TDataProviderType.DATA_PROVIDER_TYPE_ID, 2)
			.getMo();

	/**
	 * The set holds both the provider and the provider type it links to, so the link can be
	 * resolved within the set.
	 */
	private final MoSet moSet = MoSetBuilder.init(Locale.ENGLISH).add(source)
			.add(ManagedObjectBuilder.init(TDataProviderTypeType.INSTANCE)
					.set(TDataProviderTypeType.ID, 2)
					.set(TDataProviderTypeType.EXT_CODE, "mixedSource")
					.getMo())
			.getMoSet();

	/**
	 * The first source is fixed to the provider built above, so the name in parentheses depends
	 * only on the set.
	 */
	private final SourceProvider sourceProvider = new SourceProvider(TDataProviderType.ID, moSet, new MoSelectionHandler(),
			BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH), MoFilter.ALL) {
		@Override
		public ManagedObject getFirstSourceMo() {
			return source;
		}
	};

	@Test
	public void firstSourceIsNamedFromTheSet() {
		// A single value X for EQUALS on the code field.
		SimpleFilterConstraintFactory factory = new SimpleFilterConstraintFactory(TDataProviderType.EXT_CODE, FilterOperation.EQUALS,
				NAME_PROVIDER, false, moSet, sourceProvider, new Object[] {"X"});

		assertEquals("Code (mixedSource) = X", factory.display());
	}

	@Test
	public void firstSourceOfConditionAndAcrossOneCriteriaIsNamedFromTheSet() {
		// The condition factory takes one extra argument, null here, and must show the same text
		// as the simple factory.
		ConditionFilterConstraintFactory condition = new ConditionFilterConstraintFactory(TDataProviderType.EXT_CODE, FilterOperation.EQUALS,
				null, NAME_PROVIDER, false, moSet, sourceProvider, new Object[] {"X"});
		// This factory takes a second value, left null; only X appears in the displayed text.
		AcrossOneCriteriaFilterConstraintFactory acrossOneCriteria = new AcrossOneCriteriaFilterConstraintFactory(TDataProviderType.EXT_CODE,
				FilterOperation.EQUALS, NAME_PROVIDER, false, moSet, sourceProvider, new Object[] {"X", null});

		assertEquals("Code (mixedSource) = X", condition.display());
		assertEquals("Code (mixedSource) = X", acrossOneCriteria.display());
	}
}
