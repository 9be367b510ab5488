/*
 * Eagerly created, process-wide singleton holding the BIRT home path, which stays null until
 * setBirtHome is called.
 */
package com.brabetor.bfw.config;

public class BrabetorReportingConfig {

    private static final BrabetorReportingConfig INSTANCE = new BrabetorReportingConfig();
    private String birtHome;

    private BrabetorReportingConfig()
    {
    }

    public static BrabetorReportingConfig getInstance()
    {
        return INSTANCE;
    }

    public void setBirtHome(String birtHome)
    {
        this.birtHome = birtHome;
    }

    public String getBirtHome()
    {
        return birtHome;
    }

}
