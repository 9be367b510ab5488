/*
 * Renders a managed object's name in the MO set's current language. It looks up a row of a
 * separate language object type, keyed by the object's id and the locale's language code. If that
 * row is loaded, its name field is returned; otherwise the object's own default name field is
 * used.
 */
package com.brabetor.core.mo.utils.stringifier;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MoLgStringifier implements MoStringifier {

	private static final Log log = LogFactory.getLog(MoLgStringifier.class);

	private final StringField defaultNameField;
	private final ObjectType lgType;
	private final Field idField;
	private final StringField isoCodeField;
	private final StringField lgValue;

	public MoLgStringifier(StringField typoNameField, ObjectType lgType, Field lgIdField, StringField lgIsoCodeField,
			StringField lgNameField) {
		this.defaultNameField = typoNameField;
		this.lgType = lgType;
		this.idField = lgIdField;
		this.isoCodeField = lgIsoCodeField;
		this.lgValue = lgNameField;
	}

	/**
	 * @return the lgType
	 */
	public ObjectType getLgType() {
		return lgType;
	}

	public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {

		// A null reference and the ManagedObject.NULL object both give an empty string.
		if (mo == null || ManagedObject.NULL.equals(mo)) {
			return "";
		}
		try {
			ObjectType objectType = mo.getObjectType();
			// getSingleKey expects a single key field on the object's type; that field's value is
			// the id used in the language key.
			Field keyField = objectType.getSingleKey();
			Object id = mo.get(keyField);
			// The two-part key pairs idField with the object's id and isoCodeField with
			// Locale.getLanguage, so id 7 under a French locale gives (7, "fr").
			Key lgKey = KeyBuilder.init(lgType).set(idField, id).set(isoCodeField, moSet.getCurrentLocale().getLanguage()).getKey();

			ManagedObject lgMo = moSet.findMo(lgKey);

			if (lgMo == null) {
				return mo.get(defaultNameField);
			}
			return lgMo.get(lgValue);
		} catch (Exception e) {
			log.error("Not able to Stringify the LG object", e);
			return null;
		}
	}

}
