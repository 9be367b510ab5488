/*
 * Builds a filterable combo over portfolio lot objects, or a PortfolioGroupPanel that wraps such a
 * combo. Each with* method stores one setting and returns the same builder so calls can be
 * chained, and nothing is applied until get() runs. get() passes on only the settings that were
 * actually given (non-null values, a non-empty name, a true flag) to a JMoFilterableComboBuilder
 * keyed on PortfolioLotType.NAME, and hands that builder to the editor factory. The two-argument
 * get() first builds a fresh combo the same way, then passes it, together with the shortcut and
 * at-date flags, to the panel constructor.
 */
package com.brabetor.client.components.portfolio;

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
import com.brabetor.metamodel.param.PortfolioLotType;

public class PortfolioGroupComboBoxBuilder {

    private final JMoEditorFactory editorFactory;

    private MoSelectionHandler selectionHandler;

    /**
     * Defaults to true, and only withoutShortcut() clears it, so panels get the characteristics
     * button unless a caller opts out.
     */
    private boolean withShortcut = true;

    private boolean displayPortfolioGroupAtDate = false;

    /**
     * The panel reads this even when the date display is off, because it always creates a date
     * picker. The default false gives a day picker rather than a month picker.
     */
    private boolean endOfMonth;

    private MoFilter portfolioGroupMoFilter;

    private boolean allowNullValue = false;

    private MoStringifier nameStringifier;

    private MoStringifier codeStringifier;

    private MoComparableProvider moComparableProvider;

    private String name;

    /**
     * The constructor is private, so instances come only from init(), and the editor factory is
     * fixed for the builder's lifetime.
     */
    private PortfolioGroupComboBoxBuilder(final JMoEditorFactory editorFactory) {
        this.editorFactory = editorFactory;
    }

    public static PortfolioGroupComboBoxBuilder init(final JMoEditorFactory editorFactory) {
        return new PortfolioGroupComboBoxBuilder(editorFactory);
    }

    public PortfolioGroupComboBoxBuilder withSelectionHandler(final MoSelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
        return this;
    }

    public PortfolioGroupComboBoxBuilder withMoFilter(final MoFilter portfolioGroupMoFilter) {
        this.portfolioGroupMoFilter = portfolioGroupMoFilter;
        return this;
    }

    public PortfolioGroupComboBoxBuilder withNullValue() {
        this.allowNullValue = true;
        return this;
    }

    /**
     * Every call creates a new JMoFilterableComboBuilder and a new combo, so one configured
     * builder can produce several independent combos. Unset options keep whatever defaults that
     * builder has.
     */
    public JMoFilterableCombo get() {
        final JMoFilterableComboBuilder builder = JMoFilterableComboBuilder.initWith(PortfolioLotType.NAME);

        if (selectionHandler != null) {
            builder.withSelectionHandler(selectionHandler);
        }

        if (this.portfolioGroupMoFilter != null) {
            builder.withMoFilter(this.portfolioGroupMoFilter);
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

        // A name that StringUtils reports as empty, including an empty string, is not passed on,
        // so the combo keeps its default name.
        if (StringUtils.isNotEmpty(name)) {
            builder.withName(name);
        }

        if (allowNullValue) {
            builder.allowNull();
        }

        // The width cap is removed on every combo built here, whatever the other settings are.
        builder.withMaximumWidth(JComboUtils.NO_MAXIMUM_WIDTH);

        return editorFactory.getFilterableComboBox(builder);
    }

    /**
     * The selection handler given here goes to the panel and its shortcut button. It is
     * independent of the one set through withSelectionHandler, which only reaches the combo, so
     * the two may differ.
     */
    public PortfolioGroupPanel get(final MoAccess moAccess, final MoSelectionHandler selectionHandler) {
        return new PortfolioGroupPanel(get(), moAccess, selectionHandler, withShortcut,
                displayPortfolioGroupAtDate, endOfMonth);
    }

    public PortfolioGroupComboBoxBuilder withNameStringifier(final MoStringifier nameStringifier) {
        this.nameStringifier = nameStringifier;
        return this;
    }

    public PortfolioGroupComboBoxBuilder withName(final String name) {
        this.name = name;
        return this;
    }

    public PortfolioGroupComboBoxBuilder withCodeStringifier(final MoStringifier codeStringifier) {
        this.codeStringifier = codeStringifier;
        return this;
    }

    public PortfolioGroupComboBoxBuilder withComparableProvider(final MoComparableProvider moComparableProvider) {
        this.moComparableProvider = moComparableProvider;
        return this;
    }

    public PortfolioGroupComboBoxBuilder withoutShortcut() {
        this.withShortcut = false;
        return this;
    }

    /**
     * Turns the at-date picker on. The argument chooses a month picker (true) or a day picker
     * (false).
     */
    public PortfolioGroupComboBoxBuilder displayAtDate(final boolean endOfMonth) {
        this.displayPortfolioGroupAtDate = true;
        this.endOfMonth = endOfMonth;
        return this;
    }

}
