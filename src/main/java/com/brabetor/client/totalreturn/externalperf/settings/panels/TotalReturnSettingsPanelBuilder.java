/*
 * Holds the settings needed to open a total return settings panel and, on get, creates a new panel
 * of the matching kind. Share setting types get a ShareTotalReturnSettingsPanel; every other type
 * gets a BenchmarkIndexTotalReturnSettingsPanel. Both receive the same access, read-only flag,
 * group-creation flag and open mode, and settingType is used only to pick the class.
 */
package com.brabetor.client.totalreturn.externalperf.settings.panels;

import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType.TotalReturnSettings;
import com.brabetor.client.totalreturn.externalperf.settings.AbstractTotalReturnSettingsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.AbstractTotalReturnSettingsPanel.OpenMode;
import com.brabetor.client.totalreturn.externalperf.settings.panels.benchmarkindex.BenchmarkIndexTotalReturnSettingsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.panels.share.ShareTotalReturnSettingsPanel;
import com.brabetor.core.mo.MoAccess;

public class TotalReturnSettingsPanelBuilder {

    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private final TotalReturnSettings settingType;
    private final boolean enableGroupCreation;
    private final OpenMode openMode;

    public TotalReturnSettingsPanelBuilder(MoAccess moAccess, boolean isRightReadOnly, TotalReturnSettings settingType,
            boolean enableGroupCreation, OpenMode openMode) {
        super();
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.settingType = settingType;
        this.enableGroupCreation = enableGroupCreation;
        this.openMode = openMode;
    }

    /**
     * The short form turns group creation on and uses OpenMode.NORMAL.
     */
    public static TotalReturnSettingsPanelBuilder init(MoAccess moAccess, boolean isRightReadOnly, TotalReturnSettings settingType) {
        return new TotalReturnSettingsPanelBuilder(moAccess, isRightReadOnly, settingType, true, OpenMode.NORMAL);
    }

    public static TotalReturnSettingsPanelBuilder init(MoAccess moAccess, boolean isRightReadOnly, TotalReturnSettings settingType,
            boolean enableGroupCreation, OpenMode openMode) {
        return new TotalReturnSettingsPanelBuilder(moAccess, isRightReadOnly, settingType, enableGroupCreation, openMode);
    }

    /**
     * Each call builds a fresh panel, so repeated calls never share one instance.
     */
    public AbstractTotalReturnSettingsPanel get() {
        if (settingType.isForShare()) {
            return new ShareTotalReturnSettingsPanel(moAccess, isRightReadOnly, enableGroupCreation, openMode);
        }
        // Any setting type not flagged for shares falls through to the benchmark and index panel.
        return new BenchmarkIndexTotalReturnSettingsPanel(moAccess, isRightReadOnly, enableGroupCreation, openMode);
    }

}
