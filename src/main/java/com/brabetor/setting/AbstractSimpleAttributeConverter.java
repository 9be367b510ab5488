/*
 * Base for converters of one XML attribute holding a single numeric id of a setting type. The
 * subclass supplies the attribute name and the id field, whose object type is the setting type. On
 * export the id is replaced by the setting's code and the setting is recorded as a dependency. On
 * import the use case's rule marker is taken off and the code is turned back into an id.
 */
package com.brabetor.setting;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.settings.model.SettingListener;

import org.w3c.dom.Element;

/**
 * Converts one criterion attribute holding a single id of a setting type: the id becomes the
 * setting's code on export and the code becomes the id again on import.
 */
public abstract class AbstractSimpleAttributeConverter implements IdCaseConverter {

	private final String attributeName;
	private final Field idField;

	protected AbstractSimpleAttributeConverter(String attributeName, Field idField) {
		this.attributeName = attributeName;
		this.idField = idField;
	}

	@Override
	public boolean isExportCase(Element criteriaElement) {
		String value = criteriaElement.getAttribute(this.attributeName);
		// An empty attribute and the literal text "null" both count as no value, so there is
		// nothing to export.
		return StringUtils.isNotEmpty(value) && !"null".equals(value);
	}

	@Override
	public void addImportdependencies(Element criteriaElement, ExpertFilterConverter.CodeDependencies dependancies) {
		this.removeRuleId(criteriaElement);
		dependancies.addSimpleDependencies(getObjectType(), new String[] { criteriaElement.getAttribute(this.attributeName) });
	}

	@Override
	public void doImport(Element criteriaElement, SettingFinder settingFinder, SettingListener settingListener) {
		this.removeRuleId(criteriaElement);
		String code = criteriaElement.getAttribute(this.attributeName);
		StringField codeField = TypeStringifiers.getCodeField(getObjectType());
		// The code is trimmed before the lookup, and the first setting whose code field matches is
		// used.
		ManagedObject mo = settingFinder.findFirst(getObjectType(), codeField, code.trim());
		// An unknown code is reported to the listener, and the attribute keeps the code it had.
		if (mo == null) {
			settingListener.badFieldValue(codeField, this.attributeName, code, null);
			return;
		}
		// Concatenating with an empty string turns the id into text; a null id would be written as
		// the text "null", which isExportCase treats as empty.
		criteriaElement.setAttribute(this.attributeName, "" + mo.get(this.idField));
	}

	@Override
	public void doExport(Element criteriaElement, ExpertFilterConverter.ConvertedFormat convertedFormat, SettingFinder settingFinder) {
		// The rule is added before the lookup, so it stays on the criterion even when no setting
		// is found.
		this.applyRule(criteriaElement);
		String id = criteriaElement.getAttribute(this.attributeName);
		// The attribute is trimmed and parsed as an int, so " 42 " looks up id 42; text that is
		// not a whole number throws NumberFormatException.
		ManagedObject mo = settingFinder.findFirst(getObjectType(), this.idField, Integer.parseInt(id.trim()));
		if (mo == null) {
			return;
		}
		convertedFormat.addDependency(mo);
		StringField codeField = TypeStringifiers.getCodeField(getObjectType());
		// Overwrites the id attribute with the setting's code, read from the code field registered
		// for its type.
		criteriaElement.setAttribute(this.attributeName, mo.get(codeField));
	}

	private ObjectType getObjectType() {
		return this.idField.getObjectType();
	}
}
