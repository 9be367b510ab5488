/*
 * Builds a one-row HTML table with the module name, public version, build reference and the JVM's
 * default time zone ID.
 */
package com.brabetor.bfw;

import java.util.TimeZone;

public class VersionManagerHtmliser {

  public static String toHTML(VersionManager.PublicVersion publicVersion) {
    return "<table>\n"
            + "<thead><tr><th>Module</th><th>Version</th><th>Build</th><th>TimeZone</th></tr></thead>"
            + "<tr><td>" + publicVersion.getModuleName() + "</td><td>" + publicVersion.getVersion() + "</td><td>" + publicVersion.getBuildReference() + "</td><td>" + TimeZone.getDefault().getID() + "</td></tr>\n"
            + "</table>";
  }

}
