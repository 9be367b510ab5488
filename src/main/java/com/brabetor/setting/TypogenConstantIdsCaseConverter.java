/*
 * Converts constant criteria on generic typology characteristics between database ids and codes
 * for settings export and import. The characteristic chosen by typogenCharacId decides which
 * object type holds the values. For typology values, import lookups are also limited to the
 * element's typogenTypeId. As in the link-field converter, isExportCase stores the chosen operand
 * attribute in targetLinkAttribute for doExport, while the import methods read it back from the
 * element removeRuleId returns. Ids or codes with no match are dropped from the rewritten list
 * rather than reported.
 */
package com.brabetor.setting;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.externalperf.filters.xml.XmlExpertFilterParser;
import com.brabetor.interfaces.settings.model.SettingListener;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.Optional;
import java.util.StringJoiner;

import org.w3c.dom.Element;

public class TypogenConstantIdsCaseConverter implements IdCaseConverter {
	private static final String[] TARGET_ATTR = new String[] { "equals", "notEquals", "in", "notIn" };
	private static final String REGEXLIST_SEPARATOR = ", ";
	private static final String RULE_PARAM_ATTRIBUTE = "attribute";

	private String targetLinkAttribute;
	
	@Override
	public IdUseCase getIdUseCase() {
		return IdUseCase.TYPOGEN_CONSTANT_RULE;
	}
	
	@Override
	public boolean isExportCase(Element criteriaElement) {
		// Reset first, so no early return leaves an attribute chosen for an earlier element.
		this.targetLinkAttribute = null;
		
		String isConstantValue = criteriaElement.getAttribute("constantOperand");
		
		ObjectType typogenCharacteristicObjectType = getTypogenCharacteristic(criteriaElement);
		// A characteristic without a value object type can't be converted.
		if (typogenCharacteristicObjectType == null) {
			return false;
		}
		
		// Requires a typology type and a constant operand, with constantOperand read by
		// BooleanUtils and true passed as its default.
		if (StringUtils.isNotEmpty(criteriaElement.getAttribute("typogenTypeId")) && BooleanUtils.getBooleanValue(isConstantValue, true)) {
			for (String attribute : TARGET_ATTR) {
				if (StringUtils.isNotEmpty(criteriaElement.getAttribute(attribute))) {
					// Shares the link-field rule: a value of just "null" blocks export.
					if (LinkFieldConstantIdsCaseConverter.hasNullValue(criteriaElement, attribute)) {
						// a null value can't be converted, so rule can't be exported
						return false;
					} else {
						this.targetLinkAttribute = attribute;
						break;
					}
				}
			}
		}
		return this.targetLinkAttribute != null;
	}

	@Override
	public void addImportdependencies(Element criteriaElement, ExpertFilterConverter.CodeDependencies dependancies) {
		Element element = this.removeRuleId(criteriaElement);
		this.targetLinkAttribute = element.getAttribute(RULE_PARAM_ATTRIBUTE);
		
		String attrValue = criteriaElement.getAttribute(this.targetLinkAttribute);
		String[] xmlCodes = attrValue.split(REGEXLIST_SEPARATOR);
		
		ObjectType characObjectType = getTypogenCharacteristic(criteriaElement);
		
		// Typology values are registered under the typogenTypeId as well, since doImport picks
		// them by both code and type. Other characteristics only need their object type.
		if (((Object) TTypogenValueType.INSTANCE).equals(characObjectType)) {
			String typogenTypeCode = criteriaElement.getAttribute("typogenTypeId");
			dependancies.addTypogenDependencies(typogenTypeCode, xmlCodes);
		} else {
			dependancies.addSimpleDependencies(characObjectType, xmlCodes);
		}
		
	}
	
	@Override
	public void doImport(Element criteriaElement, SettingFinder settingFinder, SettingListener settingListener) {
		// The filter below compares typogenTypeId with each value's stored type id, so that
		// attribute must already hold an id here. TYPOGEN_TYPE_ID_RULE is the use case of the
		// converter for typogenTypeId.
		this.checkAfterRule(criteriaElement, IdUseCase.TYPOGEN_TYPE_ID_RULE);
		Element node = this.removeRuleId(criteriaElement);
		this.targetLinkAttribute = node.getAttribute(RULE_PARAM_ATTRIBUTE);
		String attrValue = criteriaElement.getAttribute(this.targetLinkAttribute);
		String[] codes = attrValue.split(REGEXLIST_SEPARATOR);
		
		StringJoiner stringJoiner = new StringJoiner(REGEXLIST_SEPARATOR);
		ObjectType characObjectType = getTypogenCharacteristic(criteriaElement);
		StringField codeField = characObjectType.getCodeField();
		Field firstKey = characObjectType.getIdField();
		
		// All matches are accepted unless the characteristic holds typology values.
		MoFilter filter = MoFilter.ALL;
		
		if (((Object) TTypogenValueType.INSTANCE).equals(characObjectType)) {
			String typogenTypeId = criteriaElement.getAttribute("typogenTypeId");
			filter = mo -> {
				// Compares as strings, so a typogenTypeId of "7" keeps only values whose type id
				// prints as 7.
				return typogenTypeId.equals(mo.get(TTypogenValueType.TYPOGEN_TYPE_ID).toString());
			};
		}
		
		for (String code : codes) {
			// A code may match several rows, and the first that passes the filter supplies the id.
			// Codes with no match are skipped without a report: "RED, BLUE" with only RED found,
			// id 15, gives "15".
			MoList moList = settingFinder.find(characObjectType, codeField, code.trim());
			Optional<ManagedObject> optionalMo = MoUtils.findFirstMo(moList, filter);
			optionalMo.ifPresent(mo -> stringJoiner.add("" + mo.get(firstKey)));
		}
		
		criteriaElement.setAttribute(this.targetLinkAttribute, stringJoiner.toString());
	}
	
	
	@Override
	public void doExport(Element criteriaElement, ExpertFilterConverter.ConvertedFormat convertedFormat,    SettingFinder settingFinder) {
		Element node = this.applyRule(criteriaElement);
		// Records the converted operand for the import side. targetLinkAttribute must already have
		// been set by isExportCase.
		node.setAttribute(RULE_PARAM_ATTRIBUTE, this.targetLinkAttribute);
		String attrValue = criteriaElement.getAttribute(this.targetLinkAttribute);
		String[] idsToCode = attrValue.split(REGEXLIST_SEPARATOR);
		
		StringJoiner stringJoiner = new StringJoiner(REGEXLIST_SEPARATOR);
		
		ObjectType characObjectType = getTypogenCharacteristic(criteriaElement);
		Field firstKey = characObjectType.getIdField();
		StringField codeField = characObjectType.getCodeField();
		
		for (String id : idsToCode) {
			// Ids with no match are dropped, as codes with no match are on import.
			ManagedObject mo = settingFinder.findFirst(characObjectType, firstKey, Integer.parseInt(id.trim()));
			if (mo == null) {
				continue;
			}
			// Each found row is added as a dependency before its code is written.
			convertedFormat.addDependency(mo);
			stringJoiner.add(mo.get(codeField));
		}
		
		
		criteriaElement.setAttribute(this.targetLinkAttribute, stringJoiner.toString());
	}
	
	
	/**
	 * Maps typogenCharacId to a characteristic, passing
	 * XmlExpertFilterParser.TYPO_CHARAC_DEFAULT_VALUE to IntegerUtils.get as the default, and
	 * returns the object type holding that characteristic's values.
	 */
	private ObjectType getTypogenCharacteristic(Element criteriaElement) {
		String characId = criteriaElement.getAttribute("typogenCharacId");
		return TTypogenCharacteristicType.TypogenCharacteristic.fromId(IntegerUtils.get(characId , XmlExpertFilterParser.TYPO_CHARAC_DEFAULT_VALUE)).getValueObjectType();
	}

}
