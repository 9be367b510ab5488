package com.brabetor.client.components.linkedfund;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.metamodel.param.LinkedFundLotType;

/**
 * LinkedFundGroupComboBoxBuilder.
 */
public class LinkedFundGroupComboBoxBuilder {

    /**
     * Only the editor factory is required; all other settings are optional and left out of the
     * combo when unset.
     */
    private final JMoEditorFactory editorFactory;
    private MoSelectionHandler selectionHandler;
    private MoFilter linkedFundGroupMoFilter;
    private MoStringifier nameStringifier;
    private MoStringifier codeStringifier;
    private MoComparableProvider moComparableProvider;
    private String name;
    /**
     * The shortcut button is shown unless withoutShortcut is called.
     */
    private boolean withShortcut = true;

    private LinkedFundGroupComboBoxBuilder(JMoEditorFactory editorFactory) {
        this.editorFactory = editorFactory;
    }

    /**
     * Init method with the required argument.
     *
     * @param editorFactory
     * @return a new LinkedFundGroupComboBoxBuilder
     */
    public static LinkedFundGroupComboBoxBuilder init(JMoEditorFactory editorFactory) {
        return new LinkedFundGroupComboBoxBuilder(editorFactory);
    }

    /**
     * Necessary if you want the combo to be linked to other panels.
     *
     * @param selectionHandler the selectionHandler
     * @return the builder
     */
    public LinkedFundGroupComboBoxBuilder withSelectionHandler(MoSelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
        return this;
    }

    /**
     * Restricts the linked fund group list. (ex : to display only linked fund group on a given domain).
     *
     * @param linkedFundGroupMoFilter the filter
     * @return the builder
     */
    public LinkedFundGroupComboBoxBuilder withMoFilter(MoFilter linkedFundGroupMoFilter) {
        this.linkedFundGroupMoFilter = linkedFundGroupMoFilter;
        return this;
    }

    public JMoFilterableCombo get() {

        // The combo is keyed on the linked fund lot name field; the raw cast is needed to fit the
        // builder's field type.
        final JMoFilterableComboBuilder builder = JMoFilterableComboBuilder.initWith((Field) LinkedFundLotType.NAME);
        if (selectionHandler != null) {
            builder.withSelectionHandler(selectionHandler);
        }
        if (linkedFundGroupMoFilter != null) {
            builder.withMoFilter(linkedFundGroupMoFilter);
        }
        if (nameStringifier != null) {
            builder.withNameStringifier(nameStringifier);
        }
        if (codeStringifier != null) {
            builder.withCodeStringifier(codeStringifier);
        }
        if (moComparableProvider != null) {
            builder.withMoComparableProvider(moComparableProvider);
        }
        // A null or empty name leaves the combo unnamed instead of setting an empty name.
        if (StringUtils.isNotEmpty(name)) {
            builder.withName(name);
        }
        // The combo may grow without a width limit.
        builder.withMaximumWidth(JComboUtils.NO_MAXIMUM_WIDTH);
        return editorFactory.getFilterableComboBox(builder);
    }

    /**
     * Builds a fresh combo on each call, so every panel gets its own combo instance.
     */
    public LinkedFundGroupPanel get(MoAccess moAccess, MoSelectionHandler selectionHandler) {
        return new LinkedFundGroupPanel(get(), moAccess, selectionHandler, withShortcut);
    }

    /**
     * Use a custom stringifier.
     *
     * @param nameStringifier the stringifier to provide the name representation
     * @return the builder
     */
    public LinkedFundGroupComboBoxBuilder withNameStringifier(MoStringifier nameStringifier) {
        this.nameStringifier = nameStringifier;
        return this;
    }

    /**
     * Give a name to the combo.
     *
     * @param name the name
     * @return the builder
     */
    public LinkedFundGroupComboBoxBuilder withName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Use a custom stringifier.
     *
     * @param codeStringifier the stringifier to provide the code representation
     * @return the builder
     */
    public LinkedFundGroupComboBoxBuilder withCodeStringifier(MoStringifier codeStringifier) {
        this.codeStringifier = codeStringifier;
        return this;
    }

    /**
     * Use a custom comparator.
     *
     * @param moComparableProvider the comparable to use to sort the displayed list
     * @return the builder
     */
    public LinkedFundGroupComboBoxBuilder withComparableProvider(MoComparableProvider moComparableProvider) {
        this.moComparableProvider = moComparableProvider;
        return this;
    }

    public LinkedFundGroupComboBoxBuilder withoutShortcut() {
        withShortcut = false;
        return this;
    }
}
