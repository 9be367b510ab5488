/*
 * Attaches to a Field a NameStringifier that resolves a per-language label for that field's column
 * from DrimTable, DrimColumn and DrimColumnLg rows held in a ReadOnlyMoSet.
 * registerNameStringifier must run for a field before getNameStringifier can hand back its
 * stringifier.
 */
package com.brabetor.metamodel.repository;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

import java.util.List;

public class DrimDynamicTranslation {

	/**
	 * Key under which a Field stores its NameStringifier as additional data.
	 */
	public static final KeyInfo<NameStringifier> DRIM_TRANSLATION = TypeKeyInfoGenerator.createKey();

	public static void registerNameStringifier(Field field) {
		field.registerAdditionalData(DRIM_TRANSLATION, new NameStringifier(field));
	}

	public static NameStringifier getNameStringifier(Field field) {
		return DRIM_TRANSLATION.getAdditionalData(field);
	}

	public static class NameStringifier {
		private final Field field;

		private NameStringifier(Field field) {
			this.field = field;
		}

		/**
		 * Returns NAME from the first column whose tech name equals the field's column name, read
		 * for the current language. A matching column without that row, or no match at all, yields
		 * "", with no fallback.
		 */
		public String toString(ReadOnlyMoSet moSet) {

			List<ManagedObject> drimColumnMos = getDrimColumnMos(moSet);
			for (ManagedObject drimColumnMo : drimColumnMos) {
				String name = drimColumnMo.get(DrimColumnType.COLUMN_TECH_NAME);
				if (field.getColumnName().equals(name)) {
					ManagedObject moLg = moSet.findMo(createDrimColumnLgKey(drimColumnMo, moSet));
					if (moLg != null) {
						return moLg.get(DrimColumnLgType.NAME);
					} else {
						return "";
					}
				}
			}

			return "";
		}

		private List<ManagedObject> getDrimColumnMos(ReadOnlyMoSet moSet) {
			// Tables are matched by tech name against the field's object type table name, e.g.
			// PORTF_SHARE. Columns of every matching table are collected.
			MoList tableMos = moSet.find(DrimTableType.INSTANCE, DrimTableType.TABLE_TECH_NAME, field.getObjectType().getTableName());

			MoList columnMos = new MoList();
			for (ManagedObject tableMo : tableMos) {
				columnMos.addAll(moSet.find(DrimColumnType.INSTANCE, DrimColumnType.TABLE_ID, tableMo.get(DrimTableType.ID)));
			}

			return columnMos;
		}

		private Key createDrimColumnLgKey(ManagedObject drimColumnMo, ReadOnlyMoSet moSet) {
			// The key is (column ID, current locale's language code), e.g. (4505, "fr") for a
			// share's FREE_CARAC_1 under French.
			return KeyBuilder.init(DrimColumnLgType.INSTANCE).set(DrimColumnLgType.ID, drimColumnMo.get(DrimColumnType.ID))
					.set(DrimColumnLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage()).getKey();
		}
	}
}
