/*
 * Supplies locale-dependent placeholder labels, three update listeners that copy a newly typed
 * code or name into the current-language translation row, and the Group/GroupLg and
 * Header/HeaderLg metamodel types those listeners use. Each listener ignores changes to any other
 * field. It then builds a key from the parent object's id and the MoSet's current locale language,
 * looks up the translation object, and overwrites its NAME only while that name is still empty.
 * For models and groups, it also overwrites a name still equal to the placeholder. No translation
 * row is ever created here; a missing row makes the listener do nothing.
 */
package com.brabetor.client.tech.tablemodels;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.setNamingField;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.util.StringUtils;
import com.brabetor.tablemodel.TableModelInstanceLgType;
import com.brabetor.tablemodel.TableModelInstanceType;

class TableModelInstanceUtils {
	static final String DEFAULT_LANG_FR = "fr";
	static String DEFAULT_LANG_EN = "en";

	/**
	 * Only the exact language "fr" gets the French label; any other code, including null, falls
	 * back to English, so "de" gives "new group".
	 */
	private static String getNewGroupLabel(String language) {
		if (DEFAULT_LANG_FR.equals(language)) {
			return getNewGroupLabelFr();
		}
		return getNewGroupLabelEn();
	}

	static String getNewGroupLabelFr() {
		return "nouveau groupe";
	}

	static String getNewGroupLabelEn() {
		return "new group";
	}

	/**
	 * Same selection rule as getNewGroupLabel: "fr" gives "nouveau nom", anything else gives "new
	 * name".
	 */
	private static String getNewModelName(String language) {
		if (DEFAULT_LANG_FR.equals(language)) {
			return getNewModelNamelFr();
		}
		return getNewModelNameEn();
	}

	static String getNewModelNamelFr() {
		return "nouveau nom";
	}

	static String getNewModelNameEn() {
		return "new name";
	}

	/**
	 * Keeps a table model's name in the current language in step with its CODE until the user
	 * gives the name a value of their own.
	 */
	static class ModelLgNameUpdater implements MoUpdateListener {

		private final MoSet moSet;

		ModelLgNameUpdater(MoSet moSet) {
			this.moSet = moSet;
		}

		@Override
		public void moUpdated(ManagedObject modelMo, Field field, Object value) {
			// Fields are compared by reference, so only the TableModelInstanceType.CODE constant
			// itself passes.
			if (TableModelInstanceType.CODE != field) {
				return;
			}
			// The translation key pairs the model's ID with the current language, so model 42
			// edited under a French locale targets the row (42, "fr").
			Key modelLgKey = KeyBuilder.init(TableModelInstanceLgType.INSTANCE)
					.set(TableModelInstanceLgType.TABLE_MODEL_ID, modelMo.get(TableModelInstanceType.ID))
					.set(TableModelInstanceLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage()).getKey();
			String newModelName = getNewModelName(moSet.getCurrentLocale().getLanguage());
			ManagedObject modelLgMo = moSet.findMo(modelLgKey);
			if (modelLgMo != null) {
				String actualName = modelLgMo.get(TableModelInstanceLgType.NAME);
				// The name is replaced only while it is empty or still the placeholder. Under
				// "fr", a name of "nouveau nom" becomes the new code "ABC", while a name such as
				// "Ventes" is kept.
				if (StringUtils.isEmptyString(actualName) || newModelName.equals(actualName)) {
					// The new value is cast to String, so this listener must only see string
					// values for CODE.
					moSet.update(modelLgKey, TableModelInstanceLgType.NAME, (String) value);
				}
			}
		}
	}

	/**
	 * Same rule as ModelLgNameUpdater, applied to a group's NAME and the "new group" / "nouveau
	 * groupe" placeholder.
	 */
	static class GroupLgNameUpdater implements MoUpdateListener {

		private final MoSet moSet;

		GroupLgNameUpdater(MoSet moSet) {
			this.moSet = moSet;
		}

		@Override
		public void moUpdated(ManagedObject groupMo, Field field, Object value) {
			if (GroupType.NAME != field) {
				return;
			}
			Key groupLgKey = KeyBuilder.init(GroupLgType.INSTANCE).set(GroupLgType.ID, groupMo.get(GroupType.ID))
					.set(GroupLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage()).getKey();
			String newGroupLabel = getNewGroupLabel(moSet.getCurrentLocale().getLanguage());
			ManagedObject groupLgMo = moSet.findMo(groupLgKey);
			if (groupLgMo != null) {
				String actualName = groupLgMo.get(GroupLgType.NAME);
				if (StringUtils.isEmptyString(actualName) || newGroupLabel.equals(actualName)) {
					moSet.update(groupLgKey, GroupLgType.NAME, (String) value);
				}
			}
		}
	}

	/**
	 * Unlike the model and group updaters, a header translation is filled only when its name is
	 * empty; there is no placeholder to replace.
	 */
	static class HeaderLgNameUpdater implements MoUpdateListener {

		private final MoSet moSet;

		HeaderLgNameUpdater(MoSet moSet) {
			this.moSet = moSet;
		}

		@Override
		public void moUpdated(ManagedObject headerMo, Field field, Object value) {
			if (HeaderType.NAME != field) {
				return;
			}
			Key headerLgKey = KeyBuilder.init(HeaderLgType.INSTANCE)
					.set(HeaderLgType.ID, headerMo.get(HeaderType.ID))
					.set(HeaderLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage()).getKey();
			ManagedObject headerLgMo = moSet.findMo(headerLgKey);
			if (headerLgMo != null) {
				String actualName = headerLgMo.get(HeaderLgType.NAME);
				if (StringUtils.isEmptyString(actualName)) {
					moSet.update(headerLgKey, HeaderLgType.NAME, (String) value);
				}
			}
		}
	}

	/**
	 * Group type keyed by an integer ID, with NAME as its naming field; GroupLgType is registered
	 * as its translation type, with GroupLgType.NAME holding the translated name.
	 */
	static class GroupType {
		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Group");
		public static final ObjectType INSTANCE = builder.getObjectType();

		public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();
		public static final StringField NAME = init(builder, "name", "NAME").setNullAllowed(false).asString();

		static {
			builder.addKey(ID);
			setNamingField(builder, NAME);
			builder.postInit(() -> builder.createLg(GroupLgType.INSTANCE).translateName(GroupLgType.NAME));
		}

	}

	static class GroupLgType {
		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GroupLg");

		public static final ObjectType INSTANCE = builder.getObjectType();

		/**
		 * ID links back to GroupType, and together with LANGUAGE_ISO_CODE (at most 3 characters)
		 * forms the composite key that GroupLgNameUpdater builds.
		 */
		public static final LinkField ID = init(builder, "id", "ID").setNullAllowed(false).asLink(GroupType.INSTANCE);
		public static final StringField LANGUAGE_ISO_CODE = init(builder, "isoCode", "LANGUAGE_ISO_CODE")
				.setNullAllowed(false).asString(3);
		public static final StringField NAME = init(builder, "name", "NAME").setNullAllowed(false).asString();

		static {
			builder.addKey(ID);
			builder.addKey(LANGUAGE_ISO_CODE);
		}

	}

	/**
	 * Header type built like GroupType, with HeaderLgType as its translation type.
	 */
	static class HeaderType {
		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Header");
		public static final ObjectType INSTANCE = builder.getObjectType();

		public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();
		public static final StringField NAME = init(builder, "name", "NAME").setNullAllowed(false).asString();

		static {
			builder.addKey(ID);
			setNamingField(builder, NAME);
			builder.postInit(() -> builder.createLg(HeaderLgType.INSTANCE).translateName(HeaderLgType.NAME));
		}

	}

	static class HeaderLgType {

		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("HeaderLg");

		public static final ObjectType INSTANCE = builder.getObjectType();

		/**
		 * ID plus LANGUAGE_ISO_CODE form the composite key that HeaderLgNameUpdater looks up.
		 */
		public static final LinkField ID = init(builder, "id", "ID").setNullAllowed(false).asLink(HeaderType.INSTANCE);

		public static final StringField LANGUAGE_ISO_CODE = init(builder, "isoCode", "LANGUAGE_ISO_CODE")
				.setNullAllowed(false).asString(3);

		public static final StringField NAME = init(builder, "name", "NAME").setNullAllowed(false).asString();

		static {
			builder.addKey(ID);
			builder.addKey(LANGUAGE_ISO_CODE);
		}

	}
}
