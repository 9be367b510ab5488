/*
 * Combines a standard and an expert filter panel behind a StandardOrExpertFilterPanel switch and
 * acts as the single MoFilter for the total-return settings list. accept first rejects settings
 * whose share or non-share kind does not match the panel. It then rejects closed settings when the
 * parent panel hides them, and only after that delegates to the sub-panel of the selected mode.
 * Both sub-panels receive the same moSet, moAccess and refresh functor. initWithExpertFilter and
 * refreshExpertModeSettings re-run the expert filter's operation.
 */
package com.brabetor.client.totalreturn.externalperf.settings.filter;

import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.panels.filter.FilterMode;
import com.brabetor.client.panels.filter.StandardOrExpertFilterPanel;
import com.brabetor.client.totalreturn.externalperf.filter.FilteredObjectType;
import com.brabetor.client.totalreturn.externalperf.filter.StandardFilterPanel;
import com.brabetor.client.totalreturn.externalperf.settings.AbstractTotalReturnSettingsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingsUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class TotalReturnSettingsFilterPanel extends JPanel implements MoFilter {

    private final StandardOrExpertFilterPanel mainFilterPanel;
    private final ExpertFilterPanel expertFilterPanel;
    private final StandardFilterPanel standarFilterPanel;
    private final AbstractTotalReturnSettingsPanel totalReturnSettingsPanel;
    private final MoSet moSet;
    private final TotalReturnSettingFrameType.TotalReturnSettings settingsType;


    public TotalReturnSettingsFilterPanel(
            AbstractTotalReturnSettingsPanel totalReturnSettingsPanel,
            MoSet moSet,
            MoAccess moAccess,
            RefreshFunctor refreshFunctor,
            boolean isRightReadOnly,
            TotalReturnSettingFrameType.TotalReturnSettings settingsType) {
        super(new BorderLayout());
        this.totalReturnSettingsPanel = totalReturnSettingsPanel;
        this.moSet = moSet;
        this.settingsType = settingsType;
        // FilteredTotalReturnSettings tells the standard panel which TotalReturnSettingType fields
        // hold each value it filters on.
        standarFilterPanel = new StandardFilterPanel(moAccess.getDescriptionHandler(), refreshFunctor, moSet, settingsType, new FilteredTotalReturnSettings(), moAccess, true);
        expertFilterPanel = new ExpertFilterPanel(totalReturnSettingsPanel, moAccess, refreshFunctor, moSet, settingsType, isRightReadOnly);
        mainFilterPanel = new StandardOrExpertFilterPanel(refreshFunctor);
        mainFilterPanel.addStandardPanel(standarFilterPanel);
        mainFilterPanel.addExpertPanel(expertFilterPanel);
        add(mainFilterPanel, BorderLayout.CENTER);
    }

    public void standardRefresh() {
        standarFilterPanel.refresh();
    }

    @Override
    public boolean accept(ManagedObject settingMo) {
        // A setting counts as a share only when its entity type id equals 11. IntegerUtils.equals
        // compares the boxed values.
        boolean isCurrentSettingMoAShare = IntegerUtils.equals(Integer.valueOf(11), settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID));
        boolean isPanelShare = settingsType.isForShare();
        // Rejects a setting when its kind differs from the panel's. For example, a shares panel
        // rejects a setting with any other entity type id, and a non-share panel rejects one with
        // id 11.
        if ((isPanelShare && !isCurrentSettingMoAShare) || (!isPanelShare && isCurrentSettingMoAShare)) {
            return false;
        }
        // The closing-date check applies only while the parent panel hides closed settings. A
        // false result from the utility rejects the setting.
        if (totalReturnSettingsPanel.isHideClosedSettings() && !TotalReturnSettingsUtils.filterClosingDateForBenchmarkIndex(moSet, settingMo, settingsType)) {
            return false;
        }
        // Only the panel of the selected mode decides. For a mode other than STANDARD or EXPERT,
        // the switch falls through and the setting is accepted.
        switch (mainFilterPanel.getFilterMode()) {
            case STANDARD:
                return standarFilterPanel.accept(settingMo);
            case EXPERT:
                return expertFilterPanel.accept(settingMo);
        }
        return true;
    }

    /**
     * In standard mode nothing happens. In expert mode, apply runs again so the id set is
     * recomputed with the current pending changes.
     */
    public void refreshExpertModeSettings() {
        if (FilterMode.EXPERT == mainFilterPanel.getFilterMode()) {
            expertFilterPanel.clickApplyButton();
        }
    }

    /**
     * The mode is switched first, then the saved filter is loaded into the panel and buffer, and
     * only then applied, so the operation receives the loaded XML. A null filter clears the expert
     * panel before applying.
     */
    public void initWithExpertFilter(String expertFilter) {
        mainFilterPanel.selectMode(FilterMode.EXPERT);
        expertFilterPanel.filterChange.init(expertFilter);
        expertFilterPanel.clickApplyButton();
    }

    public void refreshTargetCurrency() {
        standarFilterPanel.refreshTargetCurrency();
    }


    /**
     * Maps each role the standard filter needs to the matching TotalReturnSettingType field.
     */
    static class FilteredTotalReturnSettings implements FilteredObjectType {
        public ObjectType getObjectType() {
            return TotalReturnSettingType.INSTANCE;
        }

        public LinkField getEntityTypeIdField() {
            return TotalReturnSettingType.ENTITY_TYPE_ID;
        }

        public LinkField getRefEntityTypeIdField() {
            return TotalReturnSettingType.REF_ENTITY_TYPE_ID;
        }

        public IntegerField getRefEntityIdField() {
            return TotalReturnSettingType.REF_ID;
        }

        public LinkField getTargetCurrencyIdField() {
            return TotalReturnSettingType.TARGET_CURRENCY_ID;
        }

        public BooleanField useBackFillField() {
            return TotalReturnSettingType.USE_BACKFILL;
        }

        public BooleanField useBToAField() {
            return TotalReturnSettingType.USE_B_TO_A;
        }

        public LinkField getPerfFrequencyIdField() {
            return TotalReturnSettingType.PERF_FREQUENCY_ID;
        }

        public LinkField getNavPriceAssocIdField() {
            return TotalReturnSettingType.NAV_PRICE_ASSOC_ID;
        }

        public LinkField geNavTypeIdField() {
            return TotalReturnSettingType.NAV_TYPE_ID;
        }

        public LinkField getSourceHolgingIdField() {
            return TotalReturnSettingType.SOURCE_HOLDING_ID;
        }

        public LinkField getValuationTypeIdField() {
            return TotalReturnSettingType.VALUATION_TYPE_ID;
        }
    }


}
