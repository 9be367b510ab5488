/*
 * Opens a total-return settings editor for one setting kind, shares or benchmark indexes, and
 * plugs into a frame manager through an annotated constructor, name method and init method, as
 * well as through a menu Builder. The constructor takes its screen code, title and settings panel
 * from the setting kind. The panel does the editing, change detection, saving and cleanup.
 * getFrameName turns the kind into the key the Builder uses for its context, so both paths
 * identify the frame by the same name. After creation, selectSettingMo can preselect a setting and
 * load an expert filter.
 */
package com.brabetor.client.totalreturn.externalperf.frames;

import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType.TotalReturnSettings;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.totalreturn.externalperf.settings.AbstractTotalReturnSettingsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.filter.TotalReturnSettingsFilterPanel;
import com.brabetor.client.totalreturn.externalperf.settings.panels.TotalReturnSettingsPanelBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.SimpleContext;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

public class TotalReturnSettingFrame extends ATRInternalFrame {
    private final AbstractTotalReturnSettingsPanel totalReturnSettingsPanel;

    @FrameBuilder
    public TotalReturnSettingFrame(@FrameParameter("settingType") TotalReturnSettings settingType) {
        // The unit right is the same for every kind; only the screen code depends on it.
        super(TechUnitRightType.TOTAL_RETURN_SETTINGS, settingType.getScreenCode());
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        // Apply borrows the OK icon so it reads as the confirm action while OK stays hidden.
        getBtApply().setIcon(getBtOk().getIcon());

        setTitle(settingType.getFrameTitle());
        setFrameIcon(IconsResource.getImageIcon("total.return.setting"));

        // The panel builder picks the panel for the given kind and makes it read-only when the
        // user's right is read-only.
        this.totalReturnSettingsPanel = TotalReturnSettingsPanelBuilder.init(moAccess, isRightReadOnly, settingType).get();
        getContentPane().add(totalReturnSettingsPanel, BorderLayout.CENTER);

        setMinimumSize(new Dimension(1000, 500));
        // The frame opens at the maximum dimension but cannot shrink below 1000 by 500.
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        pack();
    }

    @FrameName
    public static String getFrameName(@FrameParameter("settingType") TotalReturnSettings settingType) {
        // Shares and benchmark indexes get fixed menu action names. Any other kind falls back to
        // the class name, so all such kinds share one name.
        switch (settingType) {
            case SHARES:
                return "TOTAL_RETURN_SHARE_SETTINGS_MENU_ACTION";
            case BENCHMARK_INDEX:
                return "TOTAL_RETURN_BENCHMARK_INDEX_SETTINGS_MENU_ACTION";
            default:
                return TotalReturnSettingFrame.class.getName();
        }
    }

    @FrameInit
    public void selectSettingMo(
            @FrameParameter("settingMo") ManagedObject settingMo,
            @FrameParameter("xmlFilter") String xmlFilter
    ) {
        // Both parameters are optional. A null value skips its step, so either or both can be
        // applied.
        if (settingMo != null) {
            totalReturnSettingsPanel.selectSettingMo(settingMo);
        }
        if (xmlFilter != null) {
            TotalReturnSettingsFilterPanel filterPanel = totalReturnSettingsPanel.getFilterPanel();
            // The XML text is loaded into the filter panel as an expert filter.
            filterPanel.initWithExpertFilter(xmlFilter);
        }
    }

    @Override
    protected boolean isModified() {
        return totalReturnSettingsPanel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            // A failing commit is shown in an exception dialog and reported as not committed,
            // instead of propagating.
            return totalReturnSettingsPanel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }

    @Override
    public void dispose() {
        // The settings panel is disposed before the frame's own disposal.
        totalReturnSettingsPanel.dispose();
        super.dispose();
    }

    public static class Builder implements com.brabetor.gui.menus.FrameBuilder {
        private final TotalReturnSettings settingType;

        /**
         * The constructor is private, so builders exist only for the two kinds the factories name.
         */
        private Builder(TotalReturnSettings settingType) {
            this.settingType = settingType;
        }

        public static Builder initForShares() {
            return new Builder(TotalReturnSettings.SHARES);
        }

        public static Builder initForBenchmarksIndexes() {
            return new Builder(TotalReturnSettings.BENCHMARK_INDEX);
        }

        @Override
        public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, Context context, ActionListener actionListener) throws Exception {
            // Unit right, screen code, context and listener are ignored. The frame is built from
            // the setting kind alone and picks its own right and screen code.
            return new TotalReturnSettingFrame(settingType);
        }

        @Override
        public Context getContext() {
            // The context uses the same name getFrameName gives the frame, so menu and frame
            // manager agree on one key per kind.
            return new SimpleContext(getFrameName(settingType));
        }

        @Override
        public void updatePreviouslyOpened(JInternalFrame frame) {
        }
    }
}
