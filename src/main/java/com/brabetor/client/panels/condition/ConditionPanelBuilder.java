/*
 * Collects the settings for a ConditionPanel through a fluent builder. init takes the five
 * required values, and each with... method replaces one optional setting and returns the same
 * builder for chaining. getPanel then hands every setting to the ConditionPanel constructor.
 * Optional settings that are never set keep their defaults: null for the description field, wizard
 * action and edition button, false for condition sharing, and the NULL functors.
 */
package com.brabetor.client.panels.condition;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import javax.swing.JButton;

public class ConditionPanelBuilder {

	private final boolean rightReadOnly;
	private final StringField xmlConditionField;
	private StringField conditionDescriptionField = null;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	private final MoSet moSet;
	private boolean supportShareConditions = false;

	/**
	 * Defaults to the NULL functor objects rather than null, so a panel built without these
	 * settings still gets a non-null functor.
	 */
	private ReadOnlyFunctor readOnlyFunctor = ReadOnlyFunctor.NULL;
	private LabelHyperLinkFunctor hyperLinkFunctor = LabelHyperLinkFunctor.NULL;
	private MoAction openWizardAction = null;
	private JButton editionButton = null;

	/**
	 * The only way to get a builder, since the constructor is private.
	 */
	public static ConditionPanelBuilder init(StringField xmlConditionField, MoAccess moAccess,
			MoSelectionHandler selectionHandler, MoSet moSet, boolean isRightReadOnly) {
		return new ConditionPanelBuilder(xmlConditionField, moAccess, selectionHandler, moSet, isRightReadOnly);
	}

	private ConditionPanelBuilder(StringField xmlConditionField, MoAccess moAccess, MoSelectionHandler selectionHandler,
			MoSet moSet, boolean rightReadOnly) {
		this.xmlConditionField = xmlConditionField;
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;
		this.moSet = moSet;
		this.rightReadOnly = rightReadOnly;
	}

	/**
	 * Can be called more than once; each call builds a new panel from the settings held at that
	 * moment.
	 */
	public ConditionPanel getPanel() {
		return new ConditionPanel(xmlConditionField, moAccess, selectionHandler, moSet, rightReadOnly, conditionDescriptionField,
				supportShareConditions, readOnlyFunctor, hyperLinkFunctor, openWizardAction, editionButton);
	}

	public ConditionPanelBuilder withReadOnlyFunctor(ReadOnlyFunctor readOnlyFunctor) {
		this.readOnlyFunctor = readOnlyFunctor;
		return this;
	}

	public ConditionPanelBuilder withHyperLinkFunctor(LabelHyperLinkFunctor hyperLinkFunctor) {
		this.hyperLinkFunctor = hyperLinkFunctor;
		return this;
	}

	public ConditionPanelBuilder withEditionButton(JButton editionButton) {
		this.editionButton = editionButton;
		return this;
	}

	/**
	 * The action is stored as openWizardAction and passed to the panel in that position.
	 */
	public ConditionPanelBuilder withWizardButton(MoAction moAction) {
		this.openWizardAction = moAction;
		return this;
	}

	public ConditionPanelBuilder withConditionDescriptionField(StringField conditionDescriptionField) {
		this.conditionDescriptionField = conditionDescriptionField;
		return this;
	}

	public ConditionPanelBuilder withShareConditions(boolean supportShareConditions) {
		this.supportShareConditions = supportShareConditions;
		return this;
	}

}
