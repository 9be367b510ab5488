/*
 * Declares a SOAP web service that reports server and database information, extended model data
 * and desktop display settings; every operation takes no arguments and returns a String or
 * boolean.
 */
package com.brabetor.interfaces.datamgt.ws;

import javax.jws.WebService;

@WebService
public interface AdministrationService {

	public abstract String getExtendedModelXml();

	public String getExtendedModelViews();

	public boolean getExtendedModelStatus();

	public String getDataBaseName();

	public String getDataBaseProductName();

	public String getServerVersion();

	public String getDatabaseVersion();

	public String getDesktopTitle();

	public boolean useUT8Font();

	public String getFontName();

	public boolean isDownloadExeLinkDisplayed();

	public boolean isServerAlive();

}
