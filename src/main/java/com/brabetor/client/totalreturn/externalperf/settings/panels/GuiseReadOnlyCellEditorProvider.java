/*
 * Builds the default editor for a field over all objects, then enables it only when the last
 * selected total return setting has category EXTERNAL_PERF_ID and, if the linked-fund check is on,
 * the setting's portfolio has a PORTFOLIO_TYPE other than 3.
 */
package com.brabetor.client.totalreturn.externalperf.settings.panels;

import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingsUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryType;

import java.awt.Component;

public class GuiseReadOnlyCellEditorProvider extends DefaultCellEditorProvider {

    /**
     * When true, getEditor also looks up the setting's portfolio and turns the editor off for
     * portfolio type 3.
     */
    private final boolean withLinkedFund;

    public GuiseReadOnlyCellEditorProvider(Field field) {

        // The single-argument form skips the portfolio lookup entirely.
        this(field, false);
    }

    public GuiseReadOnlyCellEditorProvider(Field field, boolean withLinkedFund) {

        super(field, MoFilter.ALL);
        this.withLinkedFund = withLinkedFund;
    }

    @Override
    public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {

        ManagedObject settingMo = isolatedSelectionHandler.getLastSelectedMo(TotalReturnSettingType.INSTANCE);

        // With no selected setting, no editor is built and the caller gets null.
        if (settingMo == null) {
            return null;
        }

        Component editor = super.getEditor(moSet, isolatedSelectionHandler, handler);
        boolean enabledForLinkedFund = true;
        if (withLinkedFund) {
            ManagedObject portfMo = TotalReturnSettingsUtils.getPortfolioFromSetting(settingMo, moSet);
            enabledForLinkedFund = !IntegerUtils.equals(portfMo.get(PortfolioType.PORTFOLIO_TYPE), Integer.valueOf(3));
            editor.setEnabled(enabledForLinkedFund);
        }
        // The final state needs both conditions, e.g. a type-3 portfolio stays disabled even for
        // an external-perf setting, and any other category is disabled whatever the portfolio.
        editor.setEnabled(enabledForLinkedFund
                && TPerfSettingCategoryType.EXTERNAL_PERF_ID.equals(settingMo.get(TotalReturnSettingType.CATEGORY_ID)));
        return editor;
    }


}
