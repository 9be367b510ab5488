/*
 * Converts constant link-field criteria between database ids and portable codes when expert-filter
 * settings are exported and imported. isExportCase picks the first non-empty operand attribute
 * among equals, notEquals, in and notIn and stores its name in targetLinkAttribut. doExport then
 * reads that field, so isExportCase must run on the same element before doExport. On export each
 * comma-separated id is looked up in the link's target type and replaced by its code. On import
 * the attribute name is read back from the element removeRuleId returns, and each code is turned
 * back into an id.
 */
package com.brabetor.setting;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.settings.model.SettingListener;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.util.StringJoiner;
import java.util.function.Function;

import org.w3c.dom.Element;

public class LinkFieldConstantIdsCaseConverter implements IdCaseConverter {
	
	/**
	 * Operand attributes are checked in this order, and the first non-empty one is the one
	 * converted.
	 */
	private static final String[] TARGET_ATTR = new String[] { "equals", "notEquals", "in", "notIn" };
	/**
	 * Values are lists such as "12, 34". split treats this as a regex, and since it has no special
	 * characters it matches the literal comma and space.
	 */
	private static final String REGEXLIST_SEPARATOR = ", ";

	/**
	 * Resolves the Field the criteria element filters on. When it yields null, each method that
	 * uses it stops without changing the operand value.
	 */
	private final Function<Element, Field> targetFieldProvider;
	
	/**
	 * Name of the operand attribute being converted, kept between calls. It is set by isExportCase
	 * and by both import methods.
	 */
	private String targetLinkAttribut;

	
	/**
	 * Defaults to getTargetField, which resolves the field from the element's objectType and field
	 * attributes through BrabetorTypesRepository.
	 */
	LinkFieldConstantIdsCaseConverter() {
		this(LinkFieldConstantIdsCaseConverter::getTargetField);
	}
	
	/** package */
	LinkFieldConstantIdsCaseConverter(final Function<Element, Field> targetFieldProvider) {
		this.targetFieldProvider = targetFieldProvider;
	}

	@Override
	public IdUseCase getIdUseCase() {
		return IdUseCase.LINKFIELD_CONSTANT_RULE;
	}
	
	@Override
	public boolean isExportCase(Element criteriaElement) {
		// DOM returns an empty string for a missing attribute, so only an explicit "false" skips
		// the rule.
		if ("false".equals(criteriaElement.getAttribute("constantOperand"))) {
			return false;
		}
		Field targetField = this.targetFieldProvider.apply(criteriaElement);
		// Reset so an attribute chosen for an earlier element can't decide this answer.
		this.targetLinkAttribut = null;
		
		if (targetField instanceof LinkField) {
			// Target types not stored in the database have no rows whose ids could be mapped to
			// codes.
			if (((LinkField) targetField).getTargetType().isNotInDatabase()) {
				return false;
			}
			for (String attribute : TARGET_ATTR) {
				if (StringUtils.isNotEmpty(criteriaElement.getAttribute(attribute))) {
					if (LinkFieldConstantIdsCaseConverter.hasNullValue(criteriaElement, attribute)) {
						// a null value can't be converted, so rule can't be exported
						return false;
					} else {
						this.targetLinkAttribut = attribute;
						break;
					}
				}
			}
		}
		// Non-link fields and elements with no filled operand leave this null, so the rule is not
		// applied.
		return this.targetLinkAttribut != null;
	}
	
	@Override
	public void addImportdependencies(Element criteriaElement, ExpertFilterConverter.CodeDependencies dependancies) {
		// The converted attribute's name is taken from the "attribute" attribute of the element
		// removeRuleId returns.
		Element targetLinkAttribute = this.removeRuleId(criteriaElement);
		this.targetLinkAttribut = targetLinkAttribute.getAttribute("attribute");
		
		String attrValue = criteriaElement.getAttribute(this.targetLinkAttribut);
		String[] xmlCodes = attrValue.split(REGEXLIST_SEPARATOR);
		
		Field fieldObject = this.targetFieldProvider.apply(criteriaElement);
		if (fieldObject == null) {
			return;
		}
		// Assumes a LinkField, so any other field kind here throws ClassCastException.
		LinkField targetField = (LinkField) fieldObject;
		
		ObjectType targetType = targetField.getTargetType();
		
		// Registers every code in the list as a dependency on the link's target type.
		dependancies.addSimpleDependencies(targetType, xmlCodes);
	}
	
	@Override
	public void doImport(Element criteriaElement, SettingFinder settingFinder, SettingListener settingListener) {
		Element targetLinkAttribute = this.removeRuleId(criteriaElement);
		this.targetLinkAttribut = targetLinkAttribute.getAttribute("attribute");
		
		String attrValue = criteriaElement.getAttribute(this.targetLinkAttribut);
		String[] codes = attrValue.split(REGEXLIST_SEPARATOR);
						
		StringJoiner stringJoiner = new StringJoiner(REGEXLIST_SEPARATOR);
		
		Field fieldObject = this.targetFieldProvider.apply(criteriaElement);
		if (fieldObject == null) {
			return;
		}
		LinkField targetField = (LinkField) fieldObject;
		ObjectType targetType = targetField.getTargetType();
		
		StringField codeField = TypeStringifiers.getCodeField(targetType);

		// Codes are trimmed and resolved in list order. For example, "A, B" becomes "12, 34" when
		// A and B have ids 12 and 34.
		for (String code : codes) {
			ManagedObject mo = settingFinder.findFirst(targetType, codeField, code.trim());
			if (mo == null) {
				// The first unknown code is reported and the method returns, leaving the attribute
				// with its original codes.
				settingListener.badFieldValue(codeField, targetField.getName(), code, null);
				return;
			} else {
				Field result = targetType.getIdField();
				stringJoiner.add("" + mo.get(result));
			}
		}
		
		criteriaElement.setAttribute(this.targetLinkAttribut, stringJoiner.toString());
	}

	@Override
	public void doExport(Element criteriaElement, ExpertFilterConverter.ConvertedFormat convertedFormat, SettingFinder settingFinder) {
		Element element = this.applyRule(criteriaElement);
		// Records which operand was converted so the import side can find it. targetLinkAttribut
		// must already have been set by isExportCase.
		element.setAttribute("attribute", this.targetLinkAttribut);
		String attrValue = criteriaElement.getAttribute(this.targetLinkAttribut);
		String[] idsToCode = attrValue.split(REGEXLIST_SEPARATOR);
		
		StringJoiner stringJoiner = new StringJoiner(REGEXLIST_SEPARATOR);
		
		Field fieldObject = this.targetFieldProvider.apply(criteriaElement);
		if (fieldObject == null) {
			return;
		}
		LinkField targetField = (LinkField)fieldObject;
		ObjectType targetType = targetField.getTargetType();
		
		for (String id : idsToCode) {
			Field result = targetType.getIdField();
			// A non-numeric id throws NumberFormatException.
			int currentId = Integer.parseInt(id.trim());
			// Ids with no match are dropped, as in the typology value case.
			ManagedObject mo = settingFinder.findFirst(targetType, result, currentId);
			if (mo == null) {
				continue;
			}
			// Every referenced row is recorded as a dependency of the converted settings.
			convertedFormat.addDependency(mo);
			
			StringField codeField = TypeStringifiers.getCodeField(targetType);
			StringField nameField = TypeStringifiers.getNamingField(targetType);
			
			String currentCode = mo.get(codeField);
			if (StringUtils.isEmptyString(currentCode)) {
				// A row without a code could not be found again on import, so export fails with
				// the table name, row name and id.
				throw new UnsupportedOperationException("Missing code in table '" + codeField.getObjectType().getTableName() + "' [name='" + mo.get(nameField) + "', id='" + currentId + "'] : settings cannot be exported.");
			} else {
				stringJoiner.add(currentCode);
			}
		}
		
		// If no id matched, the attribute becomes an empty string.
		criteriaElement.setAttribute(this.targetLinkAttribut, stringJoiner.toString());
	}

	/**
	 * True only when the whole value is the single token "null"; a list like "null, 5" returns
	 * false. Also used by TypogenConstantIdsCaseConverter.
	 */
	static boolean hasNullValue(Element criteriaElement, String attribute) {
		String attrValue = criteriaElement.getAttribute(attribute);
		String[] idsToCode = attrValue.split(REGEXLIST_SEPARATOR);
		return (idsToCode.length == 1 && "null".equals(idsToCode[0]));
	}

	/**
	 * Returns null when objectType or field is empty, when the type is unknown to the repository,
	 * or when the type has no such field.
	 */
	private static Field getTargetField(Element criteriaElement) {
		String objectTypeName = criteriaElement.getAttribute("objectType");
		String field = criteriaElement.getAttribute("field");
		if (StringUtils.isEmptyString(objectTypeName) || StringUtils.isEmptyString(field)) {
			return null;
		}
		if (BrabetorTypesRepository.get().existObjectType(objectTypeName)) {
			ObjectType objectType = BrabetorTypesRepository.get().getObjectType(objectTypeName);
			if (objectType.hasField(field)) {
				return objectType.getField(field);
			} else {
				return null;
			}
		} else {
			return null;
		}
	
	}
}
