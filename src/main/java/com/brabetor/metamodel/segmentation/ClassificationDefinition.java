/*
 * Adds free typology descriptions, read from a ReadOnlyMoSet, to the static classification
 * definitions, and answers lookups by typology description id across both sets. The constructor
 * scans every TypologyDescriptionType object and skips ids the parent already registers. It keeps
 * a FreeSegmentable only for descriptions whose typogen type resolves to an accepted entity type.
 * findSegmentable checks the registered descriptions first and then the free map; most public
 * methods go through it and return null or false when nothing is found. Category questions and the
 * reverse lookup from a value object run visitors over the Segmentable kinds.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.segmentation.definition.ExtendedInstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedPortfSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedShareSegmentable;
import com.brabetor.metamodel.segmentation.definition.FreeSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrFreeSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSimpleSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrUdSegmentable;
import com.brabetor.metamodel.segmentation.definition.PtfSegmentable;
import com.brabetor.metamodel.segmentation.definition.Segmentable;
import com.brabetor.metamodel.segmentation.definition.ShareSegmentable;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.Nullable;

public class ClassificationDefinition extends ClassificationStaticDefinition {
	private static final Log LOG = LogFactory.getLog(ClassificationDefinition.class);
	/**
	 * Free descriptions keyed by description id, filled only in the constructor; it never holds an
	 * id the parent registers, because those are skipped before any put.
	 */
	private final Map<Integer, FreeSegmentable> freeSegmentableByTypoDescrID = new HashMap<Integer, FreeSegmentable>();

	public static ClassificationDefinition create(ReadOnlyMoSet moSet) {
		return new ClassificationDefinition(moSet);
	}

	private ClassificationDefinition(ReadOnlyMoSet moSet) {
		// Every typology description object is examined; any of the checks below drops a
		// description, which is logged at debug level only.
		List<ManagedObject> typoDescrMos = moSet.getAll(TypologyDescriptionType.INSTANCE);
		for (ManagedObject typoDescrMo : typoDescrMos) {
			Integer typoDescrId = typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
			// A registered id always takes precedence, so the free map cannot shadow a static
			// definition.
			if ((isTypologyDescriptionRegistered(typoDescrId))) {
				continue;
			}
			Integer typogenTypeId = typoDescrMo.get(TypologyDescriptionType.TYPOGEN_TYPE_ID);
			if (typogenTypeId == null) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Undefined Typology Description [" + typoDescrId + "] without TYPOGEN_TYPE_ID");
				}
				continue;
			}

			// The typogen type is looked up by a single key; a missing object and a null entity
			// type id both lead to the skip below.
			ManagedObject typogenMo = moSet.findMo(KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typogenTypeId));
			Integer entityTypeId = (typogenMo != null) ? typogenMo.get(TTypogenTypeType.ENTITY_TYPE_ID) : null;
			if (entityTypeId == null) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Undefined Typology Description [" + typoDescrId + "] with TYPOGEN_TYPE_ID=" + typogenTypeId + " and NULL entity");
				}
				continue;
			}
			// Only entity type ids 3, 1 and 11 pass; for example, entity type 2 is logged and
			// skipped.
			if (3 != entityTypeId.intValue() && 1 != entityTypeId.intValue() && 11 != entityTypeId.intValue()) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Undefined Typology Description [" + typoDescrId + "] with TYPOGEN_TYPE_ID=" + typogenTypeId + " not from INSTRUMENT nor PORTFOLIO entity");
				}
				continue;
			}

			// The free indicator flag is true whenever INDICATOR_TYPE_ID is non-null, and the
			// value type is non-null only for entity type 3. A later description with an already
			// stored id replaces the earlier entry.
			freeSegmentableByTypoDescrID.put(typoDescrId, new FreeSegmentable(typoDescrId, typogenTypeId, entityTypeId,
					typogenMo.get(TTypogenTypeType.INDICATOR_TYPE_ID) != null,
					getTypogenCharacteristicValueObjectType(typogenMo, entityTypeId)));
		}
	}

	/**
	 * Registered segmentables are tried first; an id found in neither place gives null.
	 */
	public Segmentable findSegmentable(Integer typoDescrId) {
		if (isTypologyDescriptionRegistered(typoDescrId)) {
			return getTypologyDescriptionSegmentable(typoDescrId);
		}
		return freeSegmentableByTypoDescrID.get(typoDescrId);
	}

	public ObjectType getValueType(Integer typoDescrId) {
		Segmentable segmentable = findSegmentable(typoDescrId);
		return segmentable == null ? null : segmentable.getValueType();
	}

	/**
	 * Reverse lookup from a value object and a classification type to a description id. Each
	 * matching segmentable overwrites the single-element array, which the anonymous visitor needs
	 * because it can only capture effectively final locals. The last match therefore wins, free
	 * descriptions are visited after registered ones, and the result is null when nothing matches.
	 */
	public Integer getTypoDescrId(final ManagedObject valueMo, Integer classificationTypeId) {
		final Integer[] descrId = new Integer[] { null };

		Segmentable.SegmentableVisitor visitor = new Segmentable.SegmentableVisitor() {

			public void visitInstrUserDefined(InstrUdSegmentable instrUdSegmentable) {
				// User-defined and free shared kinds only count when the value's TYPOGEN_TYPE_ID
				// equals the segmentable's typogen type id.
				if (valueMo.get(TTypogenValueType.TYPOGEN_TYPE_ID).equals(instrUdSegmentable.getTypogenTypeId())) {
					descrId[0] = instrUdSegmentable.getTypoDescrId();
				}
			}

			public void visitFreeSharedSegmentable(InstrFreeSharedSegmentable instrSharedSegmentable) {
				if (valueMo.get(TTypogenValueType.TYPOGEN_TYPE_ID).equals(instrSharedSegmentable.getTypogenTypeId())) {
					descrId[0] = instrSharedSegmentable.getTypoDescrId();
				}
			}

			public void visitFreeTypo(FreeSegmentable freeSegmentable) {
				// For a free typo the value is read through the segmentable's own value id field
				// and compared with its typogen type id.
				if (valueMo.get(freeSegmentable.getValueIdField()).equals(freeSegmentable.getTypogenTypeId())) {
					descrId[0] = freeSegmentable.getTypoDescrId();
				}
			}

			// The remaining kinds match on object type and classification type alone, so reaching
			// the visitor is enough.
			public void visitInstrument(InstrSegmentable instrSegmentable) {
				descrId[0] = instrSegmentable.getTypoDescrId();
			}

			@Override
			public void visitSimpleSharedSegmentable(InstrSimpleSharedSegmentable instrSimpleSharedSegmentable) {
				descrId[0] = instrSimpleSharedSegmentable.getTypoDescrId();
			}

			public void visitPortfolio(PtfSegmentable ptfSegmentable) {
				descrId[0] = ptfSegmentable.getTypoDescrId();
			}
			@Override
			public void visitShare(ShareSegmentable shareSegmentable) {
				descrId[0] = shareSegmentable.getTypoDescrId();
			}
			public void visitExtInstrument(ExtendedInstrSegmentable extInstrSegmentable) {
				descrId[0] = extInstrSegmentable.getTypoDescrId();
			}

			public void visitExtPortfolio(ExtendedPortfSegmentable extPortfSegmentable) {
				descrId[0] = extPortfSegmentable.getTypoDescrId();
			}
			public void visitExtShare(ExtendedShareSegmentable extendedShareSegmentable) {
				descrId[0] = extendedShareSegmentable.getTypoDescrId();
			}

		};

		for (Segmentable segmentable : getTypologyDescriptionSegmentables()) {
			// Objects.equals lets a null object type or value type compare without throwing.
			if (Objects.equals(valueMo.getObjectType(), segmentable.getValueType())) {
				if (segmentable.matchClassificationType(classificationTypeId)) {
					segmentable.visitSegmentable(visitor);
				}
			}
		}
		// HashMap iteration order is unspecified, so when several free descriptions match, which
		// one is returned is not fixed.
		for (FreeSegmentable segmentable : freeSegmentableByTypoDescrID.values()) {
			if (Objects.equals(valueMo.getObjectType(), segmentable.getValueType())) {
				if (segmentable.matchClassificationType(classificationTypeId)) {
					segmentable.visitSegmentable(visitor);
				}
			}
		}
		return descrId[0];
	}

	public String getLgValue(Integer typoDescrId, Key keyValue, String isoCode, ReadOnlyMoSet moSet) {
		Segmentable segmentable = findSegmentable(typoDescrId);
		if (segmentable != null) {
			return segmentable.getLgValue(keyValue, isoCode, moSet);
		} else {
			return null;
		}
	}

	public Key createKey(Integer typoDescrId, Integer typoValueId, ReadOnlyMoSet moSet) {
		Segmentable segmentable = findSegmentable(typoDescrId);
		if (segmentable != null) {
			return segmentable.createKey(typoValueId, moSet);
		} else {
			return null;
		}
	}

	public Field getTypoKeyField(Integer typoDescrId) {
		Segmentable segmentable = findSegmentable(typoDescrId);
		if (segmentable != null) {
			return segmentable.getValueIdField();
		} else {
			return null;
		}
	}

	/**
	 * The stringifier is chosen by the segmentable's value type, not by the description id itself.
	 */
	public MoStringifier getValueStringifier(Integer typoDescrId) {
		Segmentable segmentable = findSegmentable(typoDescrId);
		if (segmentable != null) {
			return TypeStringifiers.getStringifier(segmentable.getValueType());
		} else {
			return null;
		}
	}

	/**
	 * True for any id the parent does not register, including ids the constructor skipped and that
	 * findSegmentable cannot resolve.
	 */
	public boolean isFreeTypo(Integer typoDescId) {
		return !isTypologyDescriptionRegistered(typoDescId);
	}

	/**
	 * Registered segmentables are never FreeSegmentable, so they always give false here.
	 */
	public boolean isFreeIndicator(Integer typoDescId) {
		Segmentable segmentable = findSegmentable(typoDescId);
		if (segmentable instanceof FreeSegmentable) {
			return ((FreeSegmentable) segmentable).isFreeIndicator();
		}

		return false;
	}

	/**
	 * True only for the three extended kinds (instrument, portfolio, share); unknown ids give
	 * false.
	 */
	public boolean isExtendedCategory(Integer typoDescrId) {
		Segmentable segmentable = findSegmentable(typoDescrId);
		if (segmentable == null) {
			return false;
		}
		final boolean[] isExtended = new boolean[] { false };

		segmentable.visitSegmentable(new Segmentable.SegmentableVisitor() {
			@Override
			public void visitSimpleSharedSegmentable(InstrSimpleSharedSegmentable instrSimpleSharedSegmentable) {
			}
			@Override
			public void visitShare(ShareSegmentable shareSegmentable) {
			}
			@Override
			public void visitPortfolio(PtfSegmentable ptfSegmentable) {
			}
			@Override
			public void visitInstrument(InstrSegmentable instrSegmentable) {
			}
			@Override
			public void visitInstrUserDefined(InstrUdSegmentable instrUdSegmentable) {
			}
			@Override
			public void visitFreeTypo(FreeSegmentable freeSegmentable) {
			}
			@Override
			public void visitFreeSharedSegmentable(InstrFreeSharedSegmentable instrSharedSegmentable) {
			}
			@Override
			public void visitExtInstrument(ExtendedInstrSegmentable extendedInstrSegmentable) {
				isExtended[0] = true;
			}
			@Override
			public void visitExtPortfolio(ExtendedPortfSegmentable extendedPortfSegmentable) {
				isExtended[0] = true;
			}
			@Override
			public void visitExtShare(ExtendedShareSegmentable extendedShareSegmentable) {
				isExtended[0] = true;
			}
		});
		return isExtended[0];
	}

	/**
	 * True only for simple shared and free shared segmentables; a plain share segmentable leaves
	 * the flag false.
	 */
	public boolean isSharedCategory(Integer typoDescrId) {
		Segmentable segmentable = findSegmentable(typoDescrId);
		if (segmentable == null) {
			return false;
		}
		final boolean[] isShared = new boolean[] { false };

		segmentable.visitSegmentable(new Segmentable.SegmentableVisitor() {
			@Override
			public void visitSimpleSharedSegmentable(InstrSimpleSharedSegmentable instrSimpleSharedSegmentable) {
				isShared[0] = true;
			}
			@Override
			public void visitShare(ShareSegmentable shareSegmentable) {
			}
			@Override
			public void visitPortfolio(PtfSegmentable ptfSegmentable) {
			}
			@Override
			public void visitInstrument(InstrSegmentable instrSegmentable) {
			}
			@Override
			public void visitInstrUserDefined(InstrUdSegmentable instrUdSegmentable) {
			}
			@Override
			public void visitFreeTypo(FreeSegmentable freeSegmentable) {
			}
			@Override
			public void visitFreeSharedSegmentable(InstrFreeSharedSegmentable instrSharedSegmentable) {
				isShared[0] = true;
			}
			@Override
			public void visitExtInstrument(ExtendedInstrSegmentable extendedInstrSegmentable) {
			}
			@Override
			public void visitExtPortfolio(ExtendedPortfSegmentable extendedPortfSegmentable) {
			}
			@Override
			public void visitExtShare(ExtendedShareSegmentable extendedShareSegmentable) {
			}
		});
		return isShared[0];
	}

	/**
	 * Only registered ids are scanned, in the order the parent returns them, so free descriptions
	 * never appear in the result.
	 */
	public List<Integer> getSharedCategoryIds() {
		List<Integer> sharedCategoryIds = new ArrayList<Integer>();
		for (Integer typoDescrId : getRegisteredTypologyDescriptionIds()) {
			if (isSharedCategory(typoDescrId)) {
				sharedCategoryIds.add(typoDescrId);
			}
		}
		return sharedCategoryIds;
	}

	/**
	 * Only entity type 3 yields a value type, found by mapping CHARAC_TYPE_ID through
	 * TypogenCharacteristic.fromId. It is null for other entity types and for unknown
	 * characteristic ids.
	 */
	@Nullable
	private ObjectType getTypogenCharacteristicValueObjectType(ManagedObject typogenMo, Integer entityTypeId) {
		ObjectType typogenCharacteristicValueObjectType = null;
		if (3 == entityTypeId.intValue()) {
			Integer characTypeId = typogenMo.get(TTypogenTypeType.CHARAC_TYPE_ID);
			TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic = TTypogenCharacteristicType.TypogenCharacteristic.fromId(characTypeId);
			if (typogenCharacteristic != null) {
				typogenCharacteristicValueObjectType = typogenCharacteristic.getValueObjectType();
			}
		}
		return typogenCharacteristicValueObjectType;
	}
}
