/*
 * Compares, one by one, the extra typogen characteristics of two releases of an instrument and
 * reports each one whose displayed value differs. Construction loads typogen types, their language
 * rows, values and value language rows from the cache into one MoSet. When loadFreeCharac is set,
 * it also loads the instrument's stored characteristic links for instrId. It then keeps only the
 * types that are not standard initial types and that have entity type id 3. compare walks those
 * types and resolves each release's value to display text through the shared moSet. It builds one
 * Modification per difference.
 */
package com.brabetor.client.datamgt.dataaccess;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.datamgt.types.model.Modifiable;
import com.brabetor.interfaces.datamgt.types.model.ShortComment;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.model.attr.Modification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

class TypogenComparator {

	private final MoAccess moAccess;
	private final Integer instrId;
	/**
	 * Chooses where a release's value id comes from: the loaded instrument-typogen rows when true,
	 * or the Modifiable itself when false.
	 */
	private final boolean loadFreeCharac;
	protected MoSet moSet;
	protected final MoDescriptionHandler descriptionHandler;
	private final MoStringifier typogenTypeStringifier;
	private final MoStringifier typogenValueStringifier;
	private final List<ManagedObject> typogenTypeMos;

	/**
	 * Construction loads all data at once, so each instance is bound to one instrument and one
	 * loading mode.
	 */
	static TypogenComparator initialise(MoAccess moAccess, Integer instrId, boolean loadFreeCharac) {
		return new TypogenComparator(moAccess, instrId, loadFreeCharac);
	}

	private TypogenComparator(MoAccess moAccess, Integer instrId, boolean loadFreeCharac) {
		this.moAccess = moAccess;
		this.instrId = instrId;
		this.loadFreeCharac = loadFreeCharac;

		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.typogenTypeStringifier = descriptionHandler.getStringifier(TTypogenTypeType.INSTANCE);
		this.typogenValueStringifier = descriptionHandler.getStringifier(TTypogenValueType.INSTANCE);
		// Must run before the type filter below, which reads moSet.
		loadData();

		// On enlève les typogen types standards, par rapport aux InitialMos, et on ne garde que le type d'entité 3.
		typogenTypeMos = moSet.getAll(TTypogenTypeType.INSTANCE,
				mo -> !TTypogenTypeType.INSTANCE.getInitialMos().contains(mo)
						&& (mo.get(TTypogenTypeType.ENTITY_TYPE_ID) == 3));
	}

	List<Modification> compare(Modifiable previousRelease, Modifiable currentRelease) {
		// With no non-standard types there is nothing to compare, so the caller gets an immutable
		// empty list rather than a new one.
		if (typogenTypeMos.isEmpty()) {
			return Collections.emptyList();
		}

		List<Modification> modifications = new ArrayList<>();
		for (ManagedObject typogenTypeMo : typogenTypeMos) {
			compareFreeCharac(previousRelease, currentRelease, typogenTypeMo, modifications);
		}

		return modifications;
	}

	/**
	 * Compare une caractéristique libre entre release
	 * @param previousInstrument
	 * @param currentInstrument
	 * @param typogenTypeMo
	 * @param modifications
	 */
	private void compareFreeCharac(final Modifiable previousInstrument, final Modifiable currentInstrument, final ManagedObject typogenTypeMo,
			final List<Modification> modifications) {

		// The type id is used in both releases' lookups and again to key the value, because value
		// keys combine type id and value id.
		final Integer freeTypeId = typogenTypeMo.get(TTypogenTypeType.ID);

		String currentValue = findFreeValue(freeTypeId, currentInstrument);
		String previousValue = findFreeValue(freeTypeId, previousInstrument);

		// Missing values read as "-" on both sides. A characteristic absent from both releases
		// therefore counts as unchanged, and it also compares equal to a value whose display text
		// is "-".
		if (!StringUtils.equals(currentValue, previousValue)) {
			modifications.add(createModification(typogenTypeMo, currentInstrument, currentValue, previousValue));
		}

	}

	// Extrait valeur ID avant de renvoyer la valeur string de la valeur libre
	private String findFreeValue(final Integer freeTypeId, final Modifiable instrument) {
		Integer freeValueId = null;
		if (loadFreeCharac) {
			// The link row is found by an exact match on instrument, type, release, begin date and
			// source -1. A release whose begin date differs from the stored row finds nothing and
			// falls back to "-".
			Key instrKey = KeyBuilder.init(AttrInstrumentTypogenType.INSTANCE)
					.set(AttrInstrumentTypogenType.ATINS_ID, instrId)
					.set(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, freeTypeId)
					.set(AttrInstrumentTypogenType.RELEASE_NUMBER, instrument.getReleaseId())
					.set(AttrInstrumentTypogenType.SOURCE_ID, -1)
					.set(AttrInstrumentTypogenType.BEGIN_DATE, instrument.getBeginValidityDate())
					.getKey();

			ManagedObject freeCharacMo = moSet.findMo(instrKey);
			if (freeCharacMo != null) {
				freeValueId = freeCharacMo.get(AttrInstrumentTypogenType.LINK_VALUE);
			}
		} else {
			// Here the value id comes from the release object, and nothing from
			// AttrInstrumentTypogenType is read.
			freeValueId = (Integer) instrument.getTypogenValue(freeTypeId);
		}
		// "-" is shown when no value id exists or when the id has no matching value row in the
		// loaded set.
		String value = "-";
		if (freeValueId != null) {
			Key valueKey = KeyBuilder.init(TTypogenValueType.INSTANCE)
					.set(TTypogenValueType.TYPOGEN_TYPE_ID, freeTypeId)
					.set(TTypogenValueType.ID, freeValueId)
					.getKey();

			ManagedObject valueMo = moSet.findMo(valueKey);

			if (valueMo != null) {
				value = typogenValueStringifier.toString(valueMo, moSet);
			}
		}
		return value;
	}

	private Modification createModification(final ManagedObject typogenTypeMo, Modifiable currentInstrument,
			String newValue, String oldValue) {
		Modification modification = new Modification();
		// The rubric is the characteristic type's display name, while the screen label comes from
		// the "typogen.title" resource.
		modification.setRubric(typogenTypeStringifier.toString(typogenTypeMo, moSet));
		modification.setNewValue(newValue);
		modification.setOldValue(oldValue);
		modification.setModifierId(currentInstrument.getModifierId());
		modification.setComments(extractModificationNoteFrom(currentInstrument.getComments()));
		// The effect date is the current release's validity start, and the modification date is
		// its creation date.
		modification.setEffectDate(currentInstrument.getBeginValidityDate());
		modification.setModifDate(currentInstrument.getCreationDate());
		modification.setScreen(ATRResource.getString("typogen.title"));
		return modification;
	}

	/**
	 * Builds a map from language ISO code to modification note. A null collection yields null, not
	 * an empty table.
	 */
	private Hashtable<String, String> extractModificationNoteFrom(Collection<ShortComment> shortComments) {
		if (shortComments == null) {
			return null;
		}
		// Initalisation de la table à la taille des champs de commentaire.
		Hashtable<String, String> table = new Hashtable<>(shortComments.size());
		for (ShortComment comment : shortComments) {
			// Hashtable rejects null values, so comments without a note are skipped instead of
			// stored.
			if (comment.getModificationNote() != null) {
				table.put(comment.getLangISO(), comment.getModificationNote());
			}
		}
		return table;
	}

    private void loadData() {

        // The four typology tables come from the cache, so no query is needed when loadFreeCharac
        // is false.
        final MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.getFromCache(
		    new ObjectType[] { TTypogenTypeType.INSTANCE, TTypogenTypeLgType.INSTANCE, TTypogenValueType.INSTANCE, TTypogenValueLgType.INSTANCE }));

        if (loadFreeCharac) {
            // Loads every instrument-typogen row for instrId across all releases, so findFreeValue
            // can pick one per release by key.
            moSetBuilder.addAll(moAccess.runQueries(new MoQuery[] { moAccess
                .startQuery(AttrInstrumentTypogenType.INSTANCE, Constraints.equal(AttrInstrumentTypogenType.ATINS_ID, instrId))
                .selectAll() }));
        }
        moSet = moSetBuilder.getMoSet();
    }
}
