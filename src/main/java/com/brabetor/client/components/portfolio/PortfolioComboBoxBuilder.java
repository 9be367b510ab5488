/*
 * Fluent builder for a filterable portfolio combo box and, optionally, the PortfolioPanel around
 * it. Setters only record options; get() copies the set ones into a JMoFilterableComboBuilder
 * keyed on the portfolio name field and lets the JMoEditorFactory create the combo. The panel
 * overload reuses that combo and passes the shortcut flags to PortfolioPanel. The nested icon
 * provider picks a cell icon from the kind of portfolio or composite.
 */
package com.brabetor.client.components.portfolio;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboCellIconProvider;
import com.brabetor.gui.mo.combo.filterable.StringificationSwitchFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import javax.swing.Icon;

public class PortfolioComboBoxBuilder {

    /**
     * Applied only through setToDefaultMaximumWidth; without it or withMaximumWidth, get() removes
     * the width limit.
     */
    private static final Integer DEFAULT_MAXIMUM_WIDTH = 400;

    private final JMoEditorFactory editorFactory;

    private MoSelectionHandler selectionHandler;

    private MoFilter portfolioMoFilter;

    private StringificationSwitchFunctor stringificationSwitchFunctor;

    private MoStringifier nameStringifier;

    private MoStringifier codeStringifier;

    private MoComparableProvider moComparableProvider;

    /**
     * Icon, characteristics and configuration start on; calculation option, holding and composite
     * assignation start off until their with method runs.
     */
    private boolean withIconProvider = true;

    private boolean withCharacteristics = true;

    private boolean withConfiguration = true;

    private boolean withCalculationOption = false;

    private boolean withHolding = false;

    private boolean withCompositeAssignation = false;

    private String name;

    private Integer maximumWidth;

    private boolean allowNull;

    public static PortfolioComboBoxBuilder init(JMoEditorFactory editorFactory) {
        return new PortfolioComboBoxBuilder(editorFactory);
    }

    private PortfolioComboBoxBuilder(JMoEditorFactory editorFactory) {
        this.editorFactory = editorFactory;
    }

    public PortfolioComboBoxBuilder withoutIconProvider() {
        this.withIconProvider = false;
        return this;
    }

    public PortfolioComboBoxBuilder withSelectionHandler(MoSelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
        return this;
    }

    public PortfolioComboBoxBuilder withMoFilter(MoFilter predicate) {
        this.portfolioMoFilter = predicate;
        return this;
    }

    /**
     * Clears all five shortcut flags, including ones enabled earlier; a later withHolding or
     * similar turns that one back on, so call order matters.
     */
    public PortfolioComboBoxBuilder withoutShortcuts() {
        this.withCharacteristics = false;
        withoutConfiguration();
        this.withCalculationOption = false;
        this.withHolding = false;
        this.withCompositeAssignation = false;
        return this;
    }

    public PortfolioComboBoxBuilder withoutConfiguration() {
        this.withConfiguration = false;
        return this;
    }

    public PortfolioComboBoxBuilder withCalculationOption() {
        this.withCalculationOption = true;
        return this;
    }

    public PortfolioComboBoxBuilder withHolding() {
        this.withHolding = true;
        return this;
    }

    public PortfolioComboBoxBuilder withCompositeAssignation() {
        this.withCompositeAssignation = true;
        return this;
    }

    public PortfolioComboBoxBuilder withStringificationSwitchFunctor(StringificationSwitchFunctor stringificationSwitchFunctor) {
        this.stringificationSwitchFunctor = stringificationSwitchFunctor;
        return this;
    }

    public PortfolioComboBoxBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public PortfolioComboBoxBuilder withMaximumWidth(Integer maximumWidth) {
        this.maximumWidth = maximumWidth;
        return this;
    }

    public JMoFilterableCombo get() {
        JMoFilterableComboBuilder builder = JMoFilterableComboBuilder.initWith(PortfolioType.NAME);
        // The portfolio stringification switch listener is always installed, independent of any
        // functor given below.
        builder.withStringificationSwitch(EntityStringificationSwitchListener.forPortfolio());
        if (this.allowNull) {
            builder.allowNull();
        }
        if (withIconProvider) {
            builder.withIconProvider(new PortfolioIconProvider());
        }
        if (selectionHandler != null) {
            builder.withSelectionHandler(selectionHandler);
        }
        if (this.portfolioMoFilter != null) {
            builder.withMoFilter(portfolioMoFilter);
        }

        if (stringificationSwitchFunctor != null) {
            builder.withStringificationSwitchFunctor(stringificationSwitchFunctor);
        }
        if (nameStringifier != null) {
            builder.withNameStringifier(nameStringifier);
        }

        if (codeStringifier != null) {
            builder.withCodeStringifier(codeStringifier);
        }
        if (this.moComparableProvider != null) {
            builder.withMoComparableProvider(moComparableProvider);
        }
        // Null or empty names are not forwarded.
        if (StringUtils.isNotEmpty(name)) {
            builder.withName(name);
        }
        // An explicit width wins; otherwise the combo gets no maximum width rather than the 400
        // default.
        if (maximumWidth != null) {
            builder.withMaximumWidth(maximumWidth);
        } else {
            builder.withMaximumWidth(JComboUtils.NO_MAXIMUM_WIDTH);
        }

        return editorFactory.getFilterableComboBox(builder);
    }

    /**
     * The selection handler passed here goes only to the panel; the one from withSelectionHandler
     * goes only to the combo.
     */
    public PortfolioPanel get(MoAccess moAccess, MoSelectionHandler selectionHandler) {
        return new PortfolioPanel(get(), moAccess, selectionHandler, withCharacteristics, withConfiguration, withCalculationOption, withCompositeAssignation,
                withHolding);
    }

    public PortfolioComboBoxBuilder withNameStringifier(MoStringifier nameStringifier) {
        this.nameStringifier = nameStringifier;
        return this;
    }

    public PortfolioComboBoxBuilder withCodeStringifier(MoStringifier codeStringifier) {
        this.codeStringifier = codeStringifier;
        return this;
    }

    public PortfolioComboBoxBuilder withComparableProvider(MoComparableProvider moComparableProvider) {
        this.moComparableProvider = moComparableProvider;
        return this;
    }

    /**
     * Sets the width to 400, which get() then forwards instead of the no-limit value.
     */
    public PortfolioComboBoxBuilder setToDefaultMaximumWidth() {
        withMaximumWidth(DEFAULT_MAXIMUM_WIDTH);
        return this;
    }

    public PortfolioComboBoxBuilder withNull() {
        this.allowNull = true;
        return this;
    }

    /**
     * Checks run in a fixed order: GIPS composite objects first (broad pooled, limited pooled,
     * then generic GIPS), then the portfolio type as aggregated, linked fund or GIPS composite;
     * anything matching none gets the empty icon.
     */
    public static class PortfolioIconProvider implements JMoFilterableComboCellIconProvider {

        @Override
        public Icon getIcon(ManagedObject portfMo) {
            if ((portfMo != null) && portfMo.getObjectType().equals(GipsCompositeType.INSTANCE)) {
                if (GipsCompositeType.isBroadPooledFund(portfMo)) {
                    return IconRepository.BROAD_POOLED_FUND_COMPOSITE_ICON;
                } else if (GipsCompositeType.isLimitedPooledFund(portfMo)) {
                    return IconRepository.LIMITED_POOLED_FUND_COMPOSITE_ICON;
                } else {
                    return IconRepository.GIPS_ICON_ONE_LETTER;
                }
            } else if (TPortfolioTypeType.isAggregated(portfMo)) {
                return IconRepository.AGGREGATED_ICON_ONE_LETTER;
            } else if (TPortfolioTypeType.isLinkedFund(portfMo)) {
                return IconRepository.LINKED_FUND_ICON;
            } else if (TPortfolioTypeType.isGipsComposite(portfMo)) {
                return IconRepository.GIPS_ICON_ONE_LETTER;
            } else {
                return IconRepository.EMPTY_ICON;
            }
        }
    }

}
