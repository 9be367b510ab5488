/*
 * Builds the table definition for share-level total return settings over the given MoSet. The
 * share and portfolio columns are read-only colour columns whose text comes from stringifiers,
 * each with its own tooltip stringifier. Most other columns are editable with specific editor
 * providers. Several of those are wrapped so that editing is switched off when the selected
 * setting's portfolio is a linked fund. Both nested classes look the portfolio up through
 * TotalReturnSettingsUtils in the same moSet that the builder was given.
 */
package com.brabetor.client.totalreturn.externalperf.settings.panels.share;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.currencies.CurrencyEditorProvider;
import com.brabetor.client.components.portfolio.PortfolioCodeNameStringifier;
import com.brabetor.client.components.share.ShareCodeNameStringifier;
import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingsUtils;
import com.brabetor.client.totalreturn.externalperf.settings.panels.GuiseReadOnlyCellEditorProvider;
import com.brabetor.client.totalreturn.externalperf.settings.panels.RefEntityTypeStringifier;
import com.brabetor.client.totalreturn.externalperf.settings.panels.ReferenceCellEditorProvider;
import com.brabetor.client.totalreturn.externalperf.settings.panels.SettingsTableRendererParameters;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoEntityStringifier;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import javax.swing.SwingConstants;
import java.awt.Component;

public class ShareSettingsTableBuilder {

    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final MoStatusProvider statusProvider;
    /**
     * Passed both to JMoTableBuilder.init and to the currency column's editor provider.
     */
    private final boolean isRightReadOnly;

    public ShareSettingsTableBuilder(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, MoStatusProvider statusProvider, boolean isRightReadOnly) {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.statusProvider = statusProvider;
        this.isRightReadOnly = isRightReadOnly;
    }

    /**
     * Each call creates new renderer parameters, stringifiers and editor providers. The order of
     * the chained calls is the column order. Each setCurrentColumnToolTip or setCurrentColumnAlign
     * call applies to the column added just before it.
     */
    public JMoTableBuilder get() {
    	RendererParameters rendererParams = new SettingsTableRendererParameters(moSet);
        // The share cell and its tooltip are built the same way over ENTITY_ID, and differ only in
        // the flag given to ShareCodeNameStringifier.
        MoEntityStringifier shareSettingStringifier = new MoEntityStringifier(TotalReturnSettingType.ENTITY_ID, PortfolioShareClassType.INSTANCE, new ShareCodeNameStringifier(false));
        // SOURCE_HOLDING_ID, NAV_TYPE_ID, NAV_PRICE_ASSOC_ID, USE_BACKFILL and USE_B_TO_A use the
        // linked-fund editor, so they lock for linked-fund portfolios. PERF_FREQUENCY_ID and
        // REF_ID get their own providers.
        return JMoTableBuilder.init(TotalReturnSettingType.INSTANCE, moSet, selectionHandler, descriptionHandler, statusProvider, isRightReadOnly)
                .differentiateEditedObject()
                .sortOnNextColumn()
                .addColorColumn(descriptionHandler.getName(PortfolioShareClassType.INSTANCE), shareSettingStringifier, rendererParams)
                .setCurrentColumnToolTip(new MoEntityStringifier(TotalReturnSettingType.ENTITY_ID, PortfolioShareClassType.INSTANCE, new ShareCodeNameStringifier(true)))
                .addColorColumn(descriptionHandler.getName(PortfolioShareClassType.PORTF_ID), new SettingPortfolioMoStringifier(false, moSet), rendererParams)
                .setCurrentColumnToolTip(new SettingPortfolioMoStringifier(true, moSet))
                .addEditableColumn(TotalReturnSettingType.SOURCE_HOLDING_ID, new LinkedFundReadOnlyCellEditorProvider(TotalReturnSettingType.SOURCE_HOLDING_ID), rendererParams)
                .addEditableColumn(TotalReturnSettingType.NAV_TYPE_ID, new LinkedFundReadOnlyCellEditorProvider(TotalReturnSettingType.NAV_TYPE_ID), rendererParams)
                .addEditableColumn(TotalReturnSettingType.NAV_PRICE_ASSOC_ID, new LinkedFundReadOnlyCellEditorProvider(TotalReturnSettingType.NAV_PRICE_ASSOC_ID), rendererParams)
                .addEditableColumn(TotalReturnSettingType.PERF_FREQUENCY_ID, new GuiseReadOnlyCellEditorProvider(TotalReturnSettingType.PERF_FREQUENCY_ID), rendererParams)
                .addEditableColumn(TotalReturnSettingType.TARGET_CURRENCY_ID, new CurrencyEditorProvider(isRightReadOnly,TotalReturnSettingType.TARGET_CURRENCY_ID), rendererParams)
                .addEditableColumn(TotalReturnSettingType.REF_ENTITY_TYPE_ID, false, rendererParams)
                .setCurrentColumnToolTip(new RefEntityTypeStringifier(descriptionHandler))
                .addEditableColumn(TotalReturnSettingType.REF_ID, new ReferenceCellEditorProvider(), rendererParams).setCurrentColumnAlign(SwingConstants.LEFT)
                .addEditableColumn(TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID, true, rendererParams)
                .addEditableColumn(TotalReturnSettingType.USE_BACKFILL, new LinkedFundReadOnlyCellEditorProvider(TotalReturnSettingType.USE_BACKFILL), rendererParams)
                .addEditableColumn(TotalReturnSettingType.USE_B_TO_A, new LinkedFundReadOnlyCellEditorProvider(TotalReturnSettingType.USE_B_TO_A), rendererParams)
                .addEditableColumn(TotalReturnSettingType.VALUATION_TYPE_ID, rendererParams)
                .addColorColumn(TotalReturnSettingType.CATEGORY_ID, rendererParams)
                ;
    }

    /**
     * Default editor over MoFilter.ALL, disabled after creation when the last selected setting
     * belongs to a linked-fund portfolio.
     */
    private static class LinkedFundReadOnlyCellEditorProvider extends DefaultCellEditorProvider {

        private LinkedFundReadOnlyCellEditorProvider(Field field) {
            super(field, MoFilter.ALL);
        }

        @Override
        public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {
            // With no setting selected there is nothing to test against, so no editor is returned
            // at all.
            ManagedObject settingMo = isolatedSelectionHandler.getLastSelectedMo(TotalReturnSettingType.INSTANCE);
            if(settingMo == null){
                return null;
            }

            // The editor is created first so that only its enabled state depends on the portfolio
            // lookup below.
            Component editor = super.getEditor(moSet, isolatedSelectionHandler, handler);

            // The portfolio can be missing from moSet, as the stringifier below also allows. In
            // that case the editor stays enabled.
            ManagedObject portfMo = TotalReturnSettingsUtils.getPortfolioFromSetting(settingMo, moSet);
            // For example, if the portfolio's PORTFOLIO_TYPE equals
            // TPortfolioTypeType.LINKED_FUND, the editor is disabled. Any other type, or a
            // portfolio that cannot be found, leaves it enabled.
            editor.setEnabled(portfMo == null || !IntegerUtils.equals(portfMo.get(PortfolioType.PORTFOLIO_TYPE), TPortfolioTypeType.LINKED_FUND));
            return editor;
        }
    }

    /**
     * Produces the portfolio column text when forToolTip is false and its tooltip when true. It
     * looks the portfolio up in the builder's moSet rather than in the set passed to toString.
     */
    private static class SettingPortfolioMoStringifier implements MoStringifier {

        private final PortfolioCodeNameStringifier portfolioCodeNameStringifier = new PortfolioCodeNameStringifier();
        private final boolean forToolTip;
        private final MoSet moSet;

        private SettingPortfolioMoStringifier(boolean forToolTip, MoSet moSet) {
            this.forToolTip = forToolTip;
            this.moSet = moSet;
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet localMoSet) {
            // A null row yields null rather than a label.
            if(mo == null){
                return null;
            }
            ManagedObject portfMo = TotalReturnSettingsUtils.getPortfolioFromSetting(mo, moSet);
            // When the portfolio is absent, the restricted-management label is shown instead. If
            // the share can still be found, its PORTF_ID is appended in brackets, e.g. a share
            // with PORTF_ID 42 gives the label followed by " [42]".
            if(portfMo == null){
                ManagedObject shareMo = TotalReturnSettingsUtils.getShareFromSetting(mo, moSet);
                if(shareMo == null){
                    return ATRResource.getString("group.management.restricted");
                }
                return ATRResource.getString("group.management.restricted") + " [" + shareMo.get(PortfolioShareClassType.PORTF_ID) + "]";
            }
            // Formatting uses localMoSet, while the lookup above used the builder's moSet.
            String finalString = portfolioCodeNameStringifier.toString(portfMo, localMoSet);
            // Only the tooltip marks a non-alive portfolio as deactivated; the cell text stays the
            // plain code and name.
            if(forToolTip && !portfMo.get(PortfolioType.IS_ALIVE)){
                return finalString + " (" + ATRResource.getString("desactivated") + ")";
            }
            return finalString;
        }
    }
}
