/*
 * Renders a reference held as two integer fields, an entity-type id and an entity id. The type id
 * becomes an ObjectType through TEntityTypeType, the referenced object is looked up by key in the
 * MO set, and that type's stringifier produces the text. EntityStringifier falls back to code,
 * naming field or raw id in several cases. RefEntityStringifier can append the type's localized
 * name.
 */
package com.brabetor.metamodel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.model.constraints.AdditionalConstraint;

public class EntityStringifierUtils {
	/**
	 * A missing id or an unknown entity type yields an empty string, not an exception.
	 */
	public static class EntityStringifier implements MoStringifier {

		private final LinkField entityTypeFieldId;

		private final IntegerField entityFieldId;

		/**
		 * When true and the referenced object is found, its code field replaces the stringifier
		 * output, provided the type has a code field.
		 */
		private final boolean codeFirst;

		public EntityStringifier(LinkField entityTypeFieldId, IntegerField entityFieldId) {
			this(entityTypeFieldId, entityFieldId, false);
		}

		public EntityStringifier(LinkField entityTypeFieldId, IntegerField entityFieldId, boolean codeFirst) {
			this.entityTypeFieldId = entityTypeFieldId;
			this.entityFieldId = entityFieldId;
			this.codeFirst = codeFirst;
		}

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			Integer entityTypeId = (Integer) mo.get((Field) entityTypeFieldId);
			if (entityTypeId == null)
				return "";
			Integer entityId = (Integer) mo.get((Field) entityFieldId);
			if (entityId == null)
				return "";
			// entity type 96 is rendered as the MO_X_PERF entity type
			if (IntegerUtils.equals(Integer.valueOf(96), entityTypeId))
				return TypeStringifiers.getStringifier(TEntityTypeType.INSTANCE).toString(TEntityTypeType.MO_X_PERF, moSet);
			ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
			if (objectType == null)
				return "";
			// A single id cannot fill a composite key, so the raw id is shown; for example, a type
			// with two key fields and entity id 42 renders as "42".
			if (objectType.getKeyFields().size() > 1)
				return entityId.toString();
			// createSingle builds a one-field key, which is why composite-key types returned
			// above.
			ManagedObject linkedMo = moSet.findMo(KeyBuilder.createSingle(objectType, entityId));
			MoStringifier moStringifier = TypeStringifiers.getStringifier(objectType);
			// With neither the object nor a type stringifier, the id is the only text available.
			if (linkedMo == null && moStringifier == null) {
				return entityId.toString();
			}
			if (codeFirst && linkedMo != null) {
				StringField codeField = TypeStringifiers.getCodeField(objectType);
				if (codeField != null)
					return (String) linkedMo.get((Field) codeField);
			}

			// linkedMo is non-null here, because the case where both were null returned above. The
			// naming field is preferred over the code field, then the id.
			if (moStringifier == null) {
				StringField namingField = TypeStringifiers.getNamingField(objectType);
				if (namingField != null)
					return (String) linkedMo.get((Field) namingField);
				StringField codeField = TypeStringifiers.getCodeField(objectType);
				if (codeField != null)
					return (String) linkedMo.get((Field) codeField);
				return entityId.toString();
			}
			
			// A stringifier exists but the object is absent from the set. Types carrying
			// AdditionalConstraint.ID data get the restricted-group resource text plus the id in
			// brackets.
			if (linkedMo == null && objectType.getAdditionalData(AdditionalConstraint.ID) != null) {
				return ATRResource.getString("group.management.restricted") + " [" + entityId + "]";
			}
			return moStringifier.toString(linkedMo, moSet);
		}

	}

	/**
	 * Unlike EntityStringifier, it builds the key by setting the same entity id on every key
	 * field, so composite-key types are still looked up.
	 */
	public static class RefEntityStringifier implements MoStringifier {

		private final LinkField refEntityTypeIdField;
		private final IntegerField refEntityIdField;
		/**
		 * When true, " - (name)" is appended to every result past the type lookup. The name comes
		 * from the description handler for the set's locale.
		 */
		private final boolean withEntityTypeLabel;

		public RefEntityStringifier(LinkField refEntityTypeIdField, IntegerField refEntityIdField) {
			this.refEntityTypeIdField = refEntityTypeIdField;
			this.refEntityIdField = refEntityIdField;
			this.withEntityTypeLabel = false;
		}

		public RefEntityStringifier(LinkField refEntityTypeIdField, IntegerField refEntityIdField, boolean withEntityTypeLabel) {
			this.refEntityTypeIdField = refEntityTypeIdField;
			this.refEntityIdField = refEntityIdField;
			this.withEntityTypeLabel = withEntityTypeLabel;
		}

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			Integer refEntityId = (Integer) mo.get((Field) refEntityTypeIdField);
			if (refEntityId == null)
				return "";
			Integer entityId = (Integer) mo.get((Field) refEntityIdField);
			if (entityId == null)
				return "";
			ObjectType refType = TEntityTypeType.getObjectTypeFromEntityType(refEntityId);
			if (refType == null)
				return "";
			String entityTypeLabel = "";
			if (withEntityTypeLabel) {
				// Handlers are cached per locale string, so repeated calls reuse already loaded
				// bundles.
				MoDescriptionHandler descrHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
				entityTypeLabel = " - (" + descrHandler.getName(refType) + ")";
			}
			KeyBuilder keyBuilder = KeyBuilder.init(refType);
			for (Field field : refType.getKeyFields())
				keyBuilder.set(field, entityId);
			ManagedObject moEntity = moSet.findMo(keyBuilder.getKey());
			// An unresolved object yields only the label, which is empty when withEntityTypeLabel
			// is false.
			if (moEntity == null)
				return entityTypeLabel;
			MoStringifier refStringifier = TypeStringifiers.getStringifier(refType);
			// Without a type stringifier the raw id is shown; for example, id 7 with the label on
			// becomes "7 - (name)".
			if (refStringifier == null)
				return entityId.toString() + entityTypeLabel;
			return refStringifier.toString(moEntity, moSet) + entityTypeLabel;
		}

	}

}
