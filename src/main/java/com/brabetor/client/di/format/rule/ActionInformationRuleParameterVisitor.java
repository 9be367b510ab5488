/*
 * Visits a rule parameter's type and records the icon, tooltip, help id and enabled flag that an
 * action cell should show for it. The getters report the values set by the most recent visit, so
 * each visit must come right before the reads.
 */
package com.brabetor.client.di.format.rule;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.di.rules.parameters.FieldsRuleParameter;
import com.brabetor.di.rules.parameters.FilterRuleParameter;
import com.brabetor.di.rules.parameters.FormulaRuleParameter;
import com.brabetor.di.rules.parameters.OtherRuleParameter;
import com.brabetor.di.rules.parameters.TypeRuleParameterVisitor;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

class ActionInformationRuleParameterVisitor implements TypeRuleParameterVisitor {
	/**
	 * Before any visit the action reads as enabled, with an empty tooltip, a null icon and an
	 * empty help id.
	 */
	private boolean isEnabled = true;

	private String toolTip = "";
	private ImageIcon icon;
	private String helpId = "";

	@Override
	public void visit(final FilterRuleParameter filterRuleParameter) {
		icon = IconsResource.getImageIcon("check");
		toolTip = ATRResource.getString("testFormula.checks.filter");
		helpId = "dataimport.filter";
		isEnabled = true;
	}

	@Override
	public void visit(final FormulaRuleParameter formulaRuleParameter) {
		icon = IconsResource.getImageIcon("check");
		toolTip = ATRResource.getString("testFormula.checks");
		helpId = "dataimport.formulas";
		isEnabled = true;
	}

	@Override
	public void visit(final FieldsRuleParameter fieldsRuleParameter) {
		icon = IconsResource.getImageIcon("field");
		toolTip = ATRResource.getString("di.parameters.select.fields");
		isEnabled = true;
	}

	@Override
	public void visit(final OtherRuleParameter otherRuleParameter) {
		// Parameters of this kind get no icon and an empty tooltip, and are disabled.
		icon = null;
		toolTip = "";
		isEnabled = false;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public String getToolTip() {
		return toolTip;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public String getHelpId() {
		return helpId;
	}

}
