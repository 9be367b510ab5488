/*
 * Collects the arguments for MoLinkComboModel's protected constructor. It starts from defaults
 * taken from the description handler for the link's target type, plus MoFilter.ALL, selection
 * propagation on and content reset off. Chained with-methods override individual values before
 * getMoLinkComboModel builds the model.
 */
package com.brabetor.gui.mo.model;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;

/**
 * Builder used to facilitate MoLinkComboModel creation Usage :
 * MoLinkComboModelBuilder.init(linkField, moSet, descriptionHandler,
 * selectionHandler).withMoFilter(moFilter).withNullableValue(true)
 * .getMoLinkComboModel();
 * 
 * Default null value is false.
 */
public final class MoLinkComboModelBuilder {
    protected MoSelectionHandler selectionHandler;
    // mandatory parameters
    private final LinkField linkField;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;

    // optionals parameters
    private MoFilter moFilter;
    private boolean addNullValue;
    private boolean propagateSelection;
    private boolean resetContentOnSelection;
    private MoStringifier stringifier;
    private MoStringifier tooltipStringifier;
    private MoComparableProvider comparableProvider;

    public static MoLinkComboModelBuilder init(
	    final LinkField linkField,
	    final MoSet moSet,
	    final MoDescriptionHandler descriptionHandler,
	    final MoSelectionHandler selectionHandler) {
	return new MoLinkComboModelBuilder(linkField,
		moSet,
		descriptionHandler,
		selectionHandler);
    }

    private MoLinkComboModelBuilder(
	    final LinkField linkField,
	    final MoSet moSet,
	    final MoDescriptionHandler descriptionHandler,
	    final MoSelectionHandler selectionHandler) {
	this.linkField = linkField;
	this.moSet = moSet;
	this.descriptionHandler = descriptionHandler;
	this.selectionHandler = selectionHandler;
	// initialize optional fields with default values
	this.moFilter = MoFilter.ALL;
	this.addNullValue = false;
	this.resetContentOnSelection = false;
	// Propagation defaults to true, so a pick also selects the target in the selection handler
	// unless turned off.
	this.propagateSelection = true;
	this.stringifier = descriptionHandler.getStringifier(linkField
		.getTargetType());
	this.comparableProvider = descriptionHandler
		.getComparableProvider(linkField.getTargetType());
	// May be null when the handler defines no tooltip for the target type; withStringifier relies
	// on that to decide whether to take over tooltips.
	this.tooltipStringifier = descriptionHandler
		.getTooltipStringifier(linkField.getTargetType());
    }

    public MoLinkComboModelBuilder withNullableValue(
	    final boolean addNullValue) {
	this.addNullValue = addNullValue;
	return this;
    }

    public MoLinkComboModelBuilder withPropagateSelection(
	    final boolean propagateSelection) {
	this.propagateSelection = propagateSelection;
	return this;
    }

    public MoLinkComboModelBuilder withResetContentOnSelection(
	    final boolean resetContentOnSelection) {
	this.resetContentOnSelection = resetContentOnSelection;
	return this;
    }

    /**
     * The given stringifier always replaces the display text. With toSort, the sort order is
     * rebuilt from it. With inToolTip, it becomes the tooltip only if no tooltip stringifier was
     * set, so a tooltip defined by the handler is kept.
     */
    public MoLinkComboModelBuilder withStringifier(
	    final MoStringifier stringifier,
	    final boolean toSort,
	    final boolean inToolTip) {
	this.stringifier = stringifier;
	if (toSort) {
	    this.comparableProvider = this.descriptionHandler
		    .getComparableProvider(stringifier);
	}
	if (inToolTip && (this.tooltipStringifier == null)) {
	    this.tooltipStringifier = stringifier;
	}
	return this;
    }

    public MoLinkComboModelBuilder withMoFilter(final MoFilter moFilter) {
	// Null is accepted; the model's filter wrapper turns it into MoFilter.ALL.
	this.moFilter = moFilter;
	return this;
    }

    /**
     * Each call creates a separate model that registers its own listeners on the MoSet and the
     * selection handler.
     */
    public MoLinkComboModel getMoLinkComboModel() {
	return new MoLinkComboModel(this.linkField,
		this.moSet,
		this.descriptionHandler,
		this.selectionHandler,
		this.moFilter,
		this.addNullValue,
		this.resetContentOnSelection,
		this.propagateSelection,
		this.stringifier,
		this.tooltipStringifier,
		this.comparableProvider);
    }
}
