/*
 * Builds a Swing panel of filter controls for total return settings or results, and answers
 * whether a setting object passes the filters currently entered. The constructor picks a layout by
 * settings kind, shares or benchmark/index, and every combo and text field comes from one
 * SettingsFilterBuilder. The builder's SettingFilterGroup is what accept, clear, enable and
 * refresh calls are forwarded to. The target currency and frequency combos only offer ids that
 * appear in the managed object set. Those id sets sit in mutable fields that lambda filters read
 * on each call, and they are recomputed by refresh() and, in setting mode, by an update listener.
 */
package com.brabetor.client.totalreturn.externalperf.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType.TotalReturnSettings;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Panel with the standard filter options.
 * Lists combo boxes to filter parameters and a clear button to clear all filters
 */
public class StandardFilterPanel extends JPanel
{

    private final MoDescriptionHandler descriptionHandler;
    private final MoSet moSet;
    private final TotalReturnSettings settingsType;
    private final FilteredObjectType filteredObjectType;
    /**
     * True when the panel filters setting objects, false when it filters results. It decides which
     * objects feed the id sets, and whether the entity filters, clear button, setting group and
     * tag combos and update listener are added.
     */
    private final boolean isSettingPanel;
    private final SettingFilterGroup settingFilterGroup;
    /**
     * Not final because it is replaced by a newly computed set. The currency combo filter reads
     * this field each time it runs, so assigning a new set takes effect without rebuilding the
     * combo.
     */
    private Set<Integer> targetCurrencyIds;
    /**
     * Same replace-on-refresh rule as targetCurrencyIds, read by the frequency combo filter.
     */
    private Set<Integer> frequencyIds;
    private final SettingsFilterBuilder settingsFilterBuilder;

    public StandardFilterPanel(MoDescriptionHandler descriptionHandler, RefreshFunctor refreshFunctor, MoSet moSet, TotalReturnSettings settingsType,
                               FilteredObjectType filteredObjectType, MoAccess moAccess, boolean isSettingPanel)
    {
        super(new BorderLayout());
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        this.settingsType = settingsType;
        this.filteredObjectType = filteredObjectType;
        this.isSettingPanel = isSettingPanel;
        // Filled before any combo is built, so a combo that evaluates its filter while being
        // created finds a set rather than null.
        targetCurrencyIds = getTargetCurrencyIds();
        frequencyIds = getFrequencyIds();
        settingsFilterBuilder = new SettingsFilterBuilder(moSet, moAccess, refreshFunctor);
        // The group taken from the builder is the single object that accept, clear, enable and
        // refresh calls below forward to.
        settingFilterGroup = settingsFilterBuilder.getSettingFilterGroup();

        // Only SHARES and BENCHMARK_INDEX get a filter layout. For any other kind the north area
        // stays empty, while the clear button and listener still depend only on isSettingPanel.
        switch (settingsType)
        {
            case SHARES :
                add(createShareStandardFilterPanel(), BorderLayout.NORTH);
                break;
            case BENCHMARK_INDEX :
                add(createBenchmarkIndexStandardFilterPanel(), BorderLayout.NORTH);
                break;
            default :
                //nothing
        }

        if (isSettingPanel)
        {
            add(GUIGridPanelBuilder.initAnchorRight().add(createClearButton()).getFilledPanel(), BorderLayout.CENTER);
            // When a setting's target currency or performance frequency changes, the matching id
            // set is recomputed, so the combo filters offer the values now in use. Changes to
            // other fields leave both sets as they are.
            moSet.addUpdateChangeListener(TotalReturnSettingType.INSTANCE, (mo, field, value) -> {
                if (field.equals(this.filteredObjectType.getTargetCurrencyIdField())) {
                    targetCurrencyIds = getTargetCurrencyIds();
                }
                if (field.equals(this.filteredObjectType.getPerfFrequencyIdField())) {
                    frequencyIds = getFrequencyIds();
                }
            });
        }
        setName("standardFilterPanel");
    }

    /* refresh all filter values, part of the values are dependent on the data in the mamagement object set */
    public void refresh()
    {
        targetCurrencyIds = getTargetCurrencyIds();
        frequencyIds = getFrequencyIds();
        settingFilterGroup.refresh();
    }

    /**
     * Refreshes only the currency combo and does not recompute targetCurrencyIds. It therefore
     * filters against whatever set the last refresh or update listener left.
     */
    public void refreshTargetCurrency()
    {
        settingFilterGroup.refreshCurrencyCombo();
    }

    /**
     * Stacks the panels in a one-column GridBag layout. The entity panel goes at row 0 only in
     * setting mode, and y then moves the settings panel to row 1; otherwise the settings panel
     * sits at row 0.
     */
    private JPanel createShareStandardFilterPanel()
    {
        JPanel settingFilterPanel = createShareSettingFilterPanel(settingsFilterBuilder.createReferencePanel(TotalReturnSettings.SHARES, filteredObjectType));
        JPanel shareStandardFilterPanel = new JPanel(new GridBagLayout());
        int y = 0;
        if (isSettingPanel)
        {
            JPanel entityFilterPanel = createEntityFilterPanel();
            shareStandardFilterPanel.add(entityFilterPanel, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            y++;
        }
        shareStandardFilterPanel.add(settingFilterPanel,
                new GridBagConstraints(0, y, 1, 1, 0.1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        return shareStandardFilterPanel;
    }

    /**
     * Two rows of entity criteria: portfolio code, name and currency, then share class code, name
     * and currency. Each text field or combo comes from the builder.
     */
    private JPanel createEntityFilterPanel()
    {
        JPanel panel = GUIGridPanelBuilder
                .init()
                .add(ATRResource.getString("portfolio.code"), settingsFilterBuilder.createPortfTextField(PortfolioType.CODE))
                .add(ATRResource.getString("portfolio.Name"), settingsFilterBuilder.createPortfTextField(PortfolioType.NAME))
                .add(ATRResource.getString("portfolio.currency"), settingsFilterBuilder.createPortfCurrencyCombo())
                .newRow()
                .add(ATRResource.getString("PortfShare.Code"), settingsFilterBuilder.createShareTextField(PortfolioShareClassType.PSH_CODE))
                .add(ATRResource.getString("PortfShare.Name"), settingsFilterBuilder.createShareTextField(PortfolioShareClassType.NAME))
                .add(ATRResource.getString("PortfShare.Currency"), settingsFilterBuilder.createShareCurrencyCombo()).getFilledPanel();
        panel.setBorder(new TitledBorder(ATRResource.getString("entities.characteristics")));
        return panel;
    }

    /**
     * Lays out the setting characteristics as rows. The reference entity type and entity sit with
     * the valuation type; then come target currency, source holding and BToA; then frequency, NAV
     * type and backfill. After an empty row from the double newRow, the last row holds setting
     * group, NAV price association and tag. The group and tag cells only appear in setting mode,
     * through addWithCondition.
     */
    private JPanel createShareSettingFilterPanel(ReferenceFilter referenceFilter)
    {
        JMoComboBox currencyCombo = settingsFilterBuilder.createTargetCurrencyCombo(filteredObjectType.getTargetCurrencyIdField(), getTargetCurrencyMoFilter());
        JComboBox useBToACombo = settingsFilterBuilder.createSettingCharacBooleanCombo(filteredObjectType.useBToAField());
        JComboBox useBackFillCombo = settingsFilterBuilder.createSettingCharacBooleanCombo(filteredObjectType.useBackFillField());
        JComboBox valuationTypeCombo;
        // In setting mode the valuation type combo is unrestricted. For results it also gets a
        // link filter on the results table's VALUATION_TYPE_ID.
        if (isSettingPanel)
        {
            valuationTypeCombo = settingsFilterBuilder.createSettingCharacCombo(filteredObjectType.getValuationTypeIdField());
        }
        else
        {
            valuationTypeCombo = settingsFilterBuilder.createSettingCharacCombo(filteredObjectType.getValuationTypeIdField(),
                    LinkFieldFilters.get(TotalReturnResultsTableType.VALUATION_TYPE_ID));
        }
        // Created in both modes because it is also resized below, but only placed in the panel
        // when isSettingPanel is true.
        JMoComboBox settingTagCombo = settingsFilterBuilder.createSettingCharacCombo(TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID);
        JPanel panel = GUIGridPanelBuilder
                .init()
                .add(new JLabel(descriptionHandler.getName(filteredObjectType.getRefEntityTypeIdField())))
                .add(referenceFilter.getEntityTypeCombo())
                .add(referenceFilter.getEntityLabel())
                .add(referenceFilter.getEntityCombo(), 1, null, 0.0)
                .add(descriptionHandler.getName(filteredObjectType.getValuationTypeIdField()), valuationTypeCombo)
                .newRow()
                .add(descriptionHandler.getName(filteredObjectType.getTargetCurrencyIdField()), currencyCombo)
                .add(descriptionHandler.getName(filteredObjectType.getSourceHolgingIdField()),
                        settingsFilterBuilder.createSettingCharacCombo(filteredObjectType.getSourceHolgingIdField()))
                .add(descriptionHandler.getName(filteredObjectType.useBToAField()), useBToACombo)
                .newRow()
                .add(descriptionHandler.getName(filteredObjectType.getPerfFrequencyIdField()),
                        settingsFilterBuilder.createSettingCharacCombo(filteredObjectType.getPerfFrequencyIdField(), getFrequencyMoFilter()))
                .add(descriptionHandler.getName(filteredObjectType.geNavTypeIdField()),
                        settingsFilterBuilder.createSettingCharacCombo(filteredObjectType.geNavTypeIdField()))
                .add(descriptionHandler.getName(filteredObjectType.useBackFillField()), useBackFillCombo)
                .newRow()
                .newRow()
                .addWithCondition(isSettingPanel, new JLabel(descriptionHandler.getName(SettingGroupType.INSTANCE)), null)
                .addWithCondition(isSettingPanel, settingsFilterBuilder.createSettingGroupCombo(true, this), null)
                .add(descriptionHandler.getName(filteredObjectType.getNavPriceAssocIdField()),
                        settingsFilterBuilder.createSettingCharacCombo(filteredObjectType.getNavPriceAssocIdField()))
                .addWithCondition(isSettingPanel, new JLabel(descriptionHandler.getName(TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID)), null)
                .addWithCondition(isSettingPanel, settingTagCombo, null).newRow().resizeAllComponentsWithoutLabels().getFilledPanel();

        // Explicit sizes keep the short yes/no and currency combos narrow and the valuation and
        // tag combos wider, whatever the shared resizing gave them.
        JComponentUtils.resizeComponent(currencyCombo, new Dimension(80, 20));
        Dimension yesNoComboDimension = new Dimension(40, 20);
        JComponentUtils.resizeComponent(useBToACombo, yesNoComboDimension);
        JComponentUtils.resizeComponent(useBackFillCombo, yesNoComboDimension);
        JComponentUtils.resizeComponent(valuationTypeCombo, new Dimension(160, 20));
        JComponentUtils.resizeComponent(settingTagCombo, new Dimension(160, 20));
        // The titled border appears only in setting mode, where an entity characteristics panel
        // sits above it and the two need telling apart.
        if (isSettingPanel)
        {
            panel.setBorder(new TitledBorder(ATRResource.getString("settings.characteristics")));
        }
        return panel;
    }

    /**
     * Unlike the shares layout, the benchmark and index entity panel is added in both modes. The
     * settings grid holds the reference entity, currency and frequency, with a glue panel sized
     * 100x20 filling the rest of that row. The setting group combo is created with false here,
     * where the shares layout passes true.
     */
    private JPanel createBenchmarkIndexStandardFilterPanel()
    {
        JPanel emptyPanel = GUIGridPanelBuilder.init().insertGlue().getFilledPanel();
        JPanel entityFilterPanel = GUIGridPanelBuilder
                .init()
                .add(ATRResource.getString("benchmark.code"), settingsFilterBuilder.createBenchTextField(BenchmarkType.BENCH_CODE))
                .add(ATRResource.getString("benchmark.name"), settingsFilterBuilder.createBenchTextField(BenchmarkType.BENCH_NAME))
                .add(ATRResource.getString("benchmark.currency"), settingsFilterBuilder.createBenchCurrencyCombo())
                .newRow()
                .add(ATRResource.getString("index.code"), settingsFilterBuilder.createIndexTextField(CompositeIndexType.INDEX_CODE))
                .add(ATRResource.getString("index.name"), settingsFilterBuilder.createIndexTextField(CompositeIndexType.INDEX_NAME))
                .add(ATRResource.getString("index.currency"), settingsFilterBuilder.createIndexCurrencyCombo()).getFilledPanel();
        entityFilterPanel.setBorder(new TitledBorder(ATRResource.getString("entities.characteristics")));

        ReferenceFilter referenceFilter = settingsFilterBuilder.createReferencePanel(TotalReturnSettings.BENCHMARK_INDEX, filteredObjectType);

        JMoComboBox currencyCombo = settingsFilterBuilder.createTargetCurrencyCombo(filteredObjectType.getTargetCurrencyIdField(), getTargetCurrencyMoFilter());
        JPanel settingFilterPanel = GUIGridPanelBuilder
                .init()
                .add(new JLabel(descriptionHandler.getName(filteredObjectType.getRefEntityTypeIdField())))
                .add(referenceFilter.getEntityTypeCombo())
                .add(referenceFilter.getEntityLabel())
                .add(referenceFilter.getEntityCombo(), 1, null, 0.0)
                .newRow()
                .add(descriptionHandler.getName(filteredObjectType.getTargetCurrencyIdField()), currencyCombo)
                .add(descriptionHandler.getName(filteredObjectType.getPerfFrequencyIdField()),
                        settingsFilterBuilder.createSettingCharacCombo(filteredObjectType.getPerfFrequencyIdField(), getFrequencyMoFilter()))
                .add(emptyPanel, 1)
                .newRow()
                .addWithCondition(isSettingPanel, new JLabel(descriptionHandler.getName(SettingGroupType.INSTANCE)), null)
                .addWithCondition(isSettingPanel, settingsFilterBuilder.createSettingGroupCombo(false, this), null)
                .addWithCondition(isSettingPanel, new JLabel(descriptionHandler.getName(TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID)), null)
                .addWithCondition(isSettingPanel, settingsFilterBuilder.createSettingCharacCombo(TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID),
                        null).resizeAllComponentsWithoutLabels().getFilledPanel();
        JComponentUtils.resizeComponent(currencyCombo, new Dimension(80, 20));
        JComponentUtils.resizeComponent(emptyPanel, new Dimension(100, 20));

        if (isSettingPanel)
        {
            settingFilterPanel.setBorder(new TitledBorder(ATRResource.getString("settings.characteristics")));
        }

        // Entity panel at row 0 and setting panel at row 1, both stretched horizontally with
        // 5-pixel insets.
        JPanel benchmarkIndexStandardFilterPanel = new JPanel(new GridBagLayout());
        benchmarkIndexStandardFilterPanel.add(entityFilterPanel, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        benchmarkIndexStandardFilterPanel.add(settingFilterPanel,
                new GridBagConstraints(0, 1, 1, 1, 0.1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        return benchmarkIndexStandardFilterPanel;
    }

    /**
     * Combines OnlyFrequenciesFilter with membership in frequencyIds. For example, if the objects
     * use frequency ids {1, 3}, a frequency object with id 2 is rejected. The lambda reads the
     * field when called, so a refreshed set applies at once.
     */
    private AndFilter getFrequencyMoFilter()
    {
        return new AndFilter(new MoFilter[] {
                new TotalReturnSettingType.OnlyFrequenciesFilter(),
                frequencyMo -> frequencyIds.contains(frequencyMo.get(TFrequencyType.ID)) });
    }

    /**
     * Keeps only currencies whose id is used as a target currency by at least one setting or
     * result object in the current source list.
     */
    private MoFilter getTargetCurrencyMoFilter()
    {
        return currencyMo -> targetCurrencyIds.contains(currencyMo.get(TCurrencyType.ID));
    }

    private Set<Integer> getTargetCurrencyIds()
    {
        // Distinct target currency ids over the objects chosen by getSettingOrResultMos.
        return getSettingOrResultMos().getUniqueValues(filteredObjectType.getTargetCurrencyIdField());
    }

    private Set<Integer> getFrequencyIds()
    {
        return getSettingOrResultMos().getUniqueValues(filteredObjectType.getPerfFrequencyIdField());
    }

    /**
     * For results, every object of the filtered type is used. In setting mode, SHARES keeps only
     * settings whose entity type is 11, and any other kind keeps every setting except those. Each
     * layout's combos therefore only offer ids from settings of its own side.
     */
    private MoList getSettingOrResultMos()
    {
        MoList mos = moSet.getAll(filteredObjectType.getObjectType());
        if (!isSettingPanel)
        {
            return mos;
        }
        // entity type 11: portfolio share class
        if (TotalReturnSettings.SHARES == settingsType)
        {
            return mos.filter(new MoFieldFilter(filteredObjectType.getEntityTypeIdField(), 11));
        }
        else
        {
            return mos.filter(new NotFilter(new MoFieldFilter(filteredObjectType.getEntityTypeIdField(), 11)));
        }
    }

    private JButton createClearButton()
    {
        JButton clearButton = new JButton(ATRResource.getString("Clear"), IconsResource.getImageIcon("clear.icon"));
        // Clearing goes straight to the group, which holds every filter created through the
        // builder for this panel.
        clearButton.addActionListener(event -> settingFilterGroup.clear());
        clearButton.setName("clearButton");
        return clearButton;
    }

    /**
     * A setting passes only if the group accepts it. With all text fields empty, the text filters
     * from TextFieldFilter accept every setting.
     */
    public boolean accept(ManagedObject settingMo)
    {
        return settingFilterGroup.acceptSettingMo(settingMo);
    }

    /**
     * For text filters this enables or disables the text field itself, so a disabled field keeps
     * any text it already has.
     */
    public void setShareFiltersEnabled(boolean b)
    {
        settingFilterGroup.setEnabledForShareFilter(b);
    }

    public void clearFilters()
    {
        settingFilterGroup.clear();
    }

    /**
     * For text filters, a filter counts as enabled whenever its field holds non-empty text.
     */
    public boolean isFilterEnabled()
    {
        return settingFilterGroup.isFilterEnabled();
    }
}
