/*
 * Sorts the types reached through link fields into three sets so callers can load their objects.
 * These are typology types, inner types whose objects come from each type's initial objects, and
 * other types loaded by queries. The static initialise methods keep only LinkField entries, and
 * process classifies their targets against a database repository. The methods with and
 * withSimpleField set which fields each query selects. process must run before the getters, and
 * the field map must be set before getOtherTypeQueries.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinkedTypesProvider {

	private final List<LinkField> fieldsToProcess;

	/**
	 * Being a HashSet, duplicates from several links collapse and the array order is not fixed.
	 */
	private final Set<ObjectType> typoTypes = new HashSet<>();

	private final Set<ObjectType> otherTypes = new HashSet<>();

	private final Set<ObjectType> innerTypes = new HashSet<>();

	/**
	 * Empty by default, so every query selects all fields until with or withSimpleField replaces
	 * the map, which is stored as given.
	 */
	private Map<ObjectType, List<? extends Field>> fieldsToLoad = Collections.emptyMap();

	public static LinkedTypesProvider initialise(ObjectType... sourceTypes) {
		ArrayList<LinkField> linkFields = new ArrayList<>();
		for (ObjectType sourceType : sourceTypes) {
			for (Field field : sourceType.getFields()) {
				if (!(field instanceof LinkField)) {
					continue;
				}
				linkFields.add((LinkField) field);
			}
		}
		return new LinkedTypesProvider(linkFields);
	}

	public static LinkedTypesProvider initialise(List<Field> fields) {
		ArrayList<LinkField> linkFields = new ArrayList<>();
		for (Field field : fields) {
			if (!(field instanceof LinkField)) {
				continue;
			}
			linkFields.add((LinkField) field);
		}
		return new LinkedTypesProvider(linkFields);
	}

	private LinkedTypesProvider(List<LinkField> fields) {
		this.fieldsToProcess = fields;
	}

	public ObjectType[] getTypoTypes() {
		return typoTypes.toArray(new ObjectType[typoTypes.size()]);
	}

	/**
	 * Returns the live set, so later process or withSimpleField calls show through it.
	 */
	public Set<ObjectType> getOtherTypes() {
		return otherTypes;
	}

	public MoQuery[] getOtherTypeQueries(MoAccess moAccess) {
		return otherTypes.stream()
				.map(otherType -> getQuery(moAccess, otherType))
				.toArray(MoQuery[]::new);
	}

	/**
	 * Already loaded types are skipped. For example, with other types A and B and A already
	 * loaded, a single query for B is returned.
	 */
	public MoQuery[] getOtherTypeQueries(MoAccess moAccess, Set<ObjectType> alreadyLoadedObjectTypes) {
		return otherTypes.stream()
				.filter(typeToFilter -> !alreadyLoadedObjectTypes.contains(typeToFilter))
				.map(otherType -> getQuery(moAccess, otherType))
				.toArray(MoQuery[]::new);
	}

	public List<ManagedObject> getInnerTypeInitialMos() {
		List<ManagedObject> mos = new ArrayList<>();
		for (ObjectType innerType : innerTypes) {
			mos.addAll(innerType.getInitialMos());
		}
		return mos;
	}

	public LinkedTypesProvider process(ObjectTypesRepository databaseRepository) {
		for (Field field : fieldsToProcess) {
			if (!(field instanceof LinkField)) {
				continue;
			}
			LinkField linkField = (LinkField) field;
			ObjectType distantType = linkField.getTargetType();
			ObjectType lgObjecType = TypeStringifiers.getLgType(distantType);

			// A target whose table the repository does not know, or any soft link, counts as inner
			// even if it is a typology. The typology test comes only after that.
			if (isInnerType(databaseRepository, distantType) || linkField.isSoftLink()) {
				registerTypes(distantType, lgObjecType, innerTypes);
			} else if (distantType.isTypology()) {

				registerTypes(distantType, lgObjecType, typoTypes);
				// Goes one level deep: typology links of this typology are registered, but their
				// own links are not followed.
				registerTyposOfTypos(distantType, databaseRepository);

			} else {

				registerTypes(distantType, lgObjecType, otherTypes);
			}
		}
		return this;
	}

	public LinkedTypesProvider with(Map<ObjectType, List<? extends Field>> fieldsToLoad) {
		this.fieldsToLoad = fieldsToLoad;
		return this;
	}

	public LinkedTypesProvider withSimpleField(Map<ObjectType, List<? extends Field>> fieldsToLoad) {
		this.fieldsToLoad = fieldsToLoad;
		// Each key becomes an other type even if process never reached it, so a query is built for
		// it too.
		otherTypes.addAll(new ArrayList<>(fieldsToLoad.keySet()));
		return this;
	}

	private boolean isInnerType(ObjectTypesRepository databaseRepository, ObjectType distantType) {
		// A type counts as inner when the repository finds no type for its table name.
		return databaseRepository.findObjectTypeFromTable(distantType.getTableName()) == null;
	}

	private void registerTyposOfTypos(ObjectType typoType, ObjectTypesRepository databaseRepository) {
		for (Field field : typoType.getFields()) {

			if (!(field instanceof LinkField)) {
				continue;
			}

			LinkField linkField = (LinkField) field;
			ObjectType targetType = linkField.getTargetType();
			ObjectType lgTargetType = TypeStringifiers.getLgType(targetType);

			// Targets of a typology that are not typologies themselves are ignored.
			if (!targetType.isTypology()) {
				continue;
			}

			if (isInnerType(databaseRepository, targetType) || linkField.isSoftLink()) {
				registerTypes(targetType, lgTargetType, innerTypes);

			} else {
				registerTypes(targetType, lgTargetType, typoTypes);
			}
		}
	}

	private void registerTypes(ObjectType distantType, ObjectType lgObjecType, Set<ObjectType> types) {
		types.add(distantType);
		// The lg type from TypeStringifiers is registered in the same set as the target when one
		// exists.
		if (lgObjecType != null) {
			types.add(lgObjecType);
		}
	}

	private MoQuery getQuery(MoAccess moAccess, ObjectType otherType) {
		List<? extends Field> fields = fieldsToLoad.get(otherType);
		// A missing or empty field list falls back to selecting all fields. Otherwise only the
		// listed fields are selected, in list order.
		if (fields == null || fields.isEmpty()) {
			return moAccess.startQuery(otherType).selectAll();
		} else {
			MoQuery otherTypeQuery = moAccess.startQuery(otherType);
			fields.forEach(otherTypeQuery::select);
			return otherTypeQuery;
		}
	}

}
