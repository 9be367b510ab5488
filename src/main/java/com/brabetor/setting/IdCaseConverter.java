package com.brabetor.setting;

import com.brabetor.interfaces.settings.model.SettingListener;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts the database ids held by an expert filter criterion into codes on export, and back on
 * import. An exported criterion keeps, for every conversion applied to it, a rule child element
 * naming the use case; the import reads and removes it.
 */
public interface IdCaseConverter {

	String RULE_ELEMENT = "idRule";
	String RULE_ID_ATTRIBUTE = "id";

	IdUseCase getIdUseCase();

	/**
	 * @return true when the criterion holds ids that this converter has to turn into codes
	 */
	boolean isExportCase(Element criteriaElement);

	void addImportdependencies(Element criteriaElement, ExpertFilterConverter.CodeDependencies dependancies);

	void doImport(Element criteriaElement, SettingFinder settingFinder, SettingListener settingListener);

	void doExport(Element criteriaElement, ExpertFilterConverter.ConvertedFormat convertedFormat, SettingFinder settingFinder);

	/**
	 * Marks the criterion as converted by this use case.
	 * @return the rule element, to which the converter may add its parameters
	 */
	default Element applyRule(Element criteriaElement) {
		Element rule = criteriaElement.getOwnerDocument().createElement(RULE_ELEMENT);
		rule.setAttribute(RULE_ID_ATTRIBUTE, getIdUseCase().name());
		criteriaElement.appendChild(rule);
		return rule;
	}

	/**
	 * Takes this use case's rule element off the criterion.
	 * @return the removed rule element, with the parameters written on export
	 */
	default Element removeRuleId(Element criteriaElement) {
		Element rule = findRule(criteriaElement, getIdUseCase());
		if (rule == null) {
			throw new IllegalStateException("No rule " + getIdUseCase() + " in criterion " + criteriaElement.getTagName());
		}
		criteriaElement.removeChild(rule);
		return rule;
	}

	/**
	 * Checks that the given use case, which this converter relies on, was already imported (its rule
	 * is no longer on the criterion).
	 */
	default void checkAfterRule(Element criteriaElement, IdUseCase previousUseCase) {
		if (findRule(criteriaElement, previousUseCase) != null) {
			throw new IllegalStateException("Rule " + getIdUseCase() + " must be imported after rule " + previousUseCase);
		}
	}

	private static Element findRule(Element criteriaElement, IdUseCase idUseCase) {
		NodeList children = criteriaElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element && RULE_ELEMENT.equals(child.getNodeName())
					&& idUseCase.name().equals(((Element) child).getAttribute(RULE_ID_ATTRIBUTE))) {
				return (Element) child;
			}
		}
		return null;
	}
}
