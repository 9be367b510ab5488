package com.brabetor.client.framemanager.types;

/**
 * This is the context of the Fund In Fund Settings Panel Frame
 */
public interface FundInFundSettingsPanelContext {

    /**
     * This method returns the `Fund In Fund Settings Name` ID
     *
     * @return the `Fund In Fund Settings Name` ID (if any), NULL otherwise
     */
    Integer getFundInFundSettingsNameId();
    
    /**
     * Shared instance for the case with no settings name; getFundInFundSettingsNameId always
     * returns null.
     */
    final FundInFundSettingsPanelContext NULL= new FundInFundSettingsPanelContext() {
        
        @Override
        public Integer getFundInFundSettingsNameId() {
            return null;
        }
    };

}
