/*
 * Reads version metadata from two classpath properties resources into one shared Properties object
 * and offers it through two views. init loads the internal resource, which must exist, and the
 * public one, which may be absent. The constructor merges them so that public keys win on a clash.
 * PublicVersion resolves its version from a system property, then the public file, then the
 * internal version, while InternalVersion reads internal keys directly; both views hold the same
 * live object.
 */
package com.brabetor.bfw;

import com.brabetor.core.util.StringUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VersionManager {

  public static final String UNKNOWN_VERSION = "???";
  private static final Log log = LogFactory.getLog(VersionManager.class);
  private final Properties properties = new Properties();

  /**
   * Public entries are put after internal ones, so a key present in both keeps the public value.
   */
  VersionManager(VersionProperties internalVersionProperties, VersionProperties publicVersionProperties) {
    internalVersionProperties.fillIn(this.properties);
    publicVersionProperties.fillIn(this.properties);
  }

  public static VersionManager init() {
    VersionProperties internalVersionProperties = VersionProperties.mandatory("/com/brabetor/attrib/version.properties");
    VersionProperties publicVersionProperties = VersionProperties.optional("/release/packaging/public-version.properties");
    return new VersionManager(internalVersionProperties, publicVersionProperties);
  }

  public PublicVersion publicVersion() {
    return new PublicVersion(this.properties);
  }

  public InternalVersion internalVersion() {
    return new InternalVersion(this.properties);
  }

  static class VersionProperties {

    /**
     * Empty instance returned for an absent optional resource; filling it in adds nothing.
     */
    public static final VersionProperties NULL = new VersionProperties();

    private final Properties propertiesFromResource = new Properties();

    VersionProperties(Reader reader)
            throws IOException {
      this.propertiesFromResource.load(reader);
    }

    private VersionProperties() {
    }

    /**
     * Probing with getResource first lets an absent optional file yield NULL instead of the
     * exception mandatory would throw.
     */
    private static VersionProperties optional(String resourcePath) {
      if (VersionManager.class.getResource(resourcePath) == null) {
        return NULL;
      }
      return mandatory(resourcePath);
    }

    /**
     * A missing resource makes getResourceAsStream return null and the InputStreamReader
     * constructor then throws, so every load failure ends in the warning and an
     * IllegalStateException.
     */
    private static VersionProperties mandatory(String resourcePath) {
      try (InputStreamReader reader = new InputStreamReader(VersionManager.class.getResourceAsStream(resourcePath))) {
        return new VersionProperties(reader);
      } catch (Exception e) {
        String message = "Version informations not found (missing " + resourcePath + ")";
        VersionManager.log.warn(message);
        throw new IllegalStateException(message, e);
      }
    }

    private void fillIn(Properties properties) {
      properties.putAll(this.propertiesFromResource);
    }
  }

  public class PublicVersion {

    private final Properties properties;

    PublicVersion(Properties properties) {
      this.properties = properties;
    }

    public String getModuleName() {
      return this.properties.getProperty("module.name");
    }

    /**
     * Keeps the text before the first hyphen, e.g. "2.3-RC1" gives "2.3"; a version without a
     * hyphen is returned whole.
     */
    public String getMajorVersion() {
      String version = this.getVersion();
      return version.split("-")[0];
    }

    /**
     * Precedence: the public.version system property, then public.version from the merged files,
     * then the internal module.version.
     */
    public String getVersion() {
      return System.getProperty("public.version", this.properties.getProperty("public.version", VersionManager.this.internalVersion().getVersion()));
    }

    public String getBuildReference() {
      return this.properties.getProperty("build.date");
    }

    /**
     * With public version "2.3", internal "1.4.5" and build reference "B" this gives
     * "2.3(1.4.5.B)"; without a public version it gives "1.4.5.B".
     */
    public String getFullVersion() {
      if (this.hasPublicVersion()) {
        return VersionManager.this.publicVersion().getVersion() + "(" + VersionManager.this.internalVersion().getVersion() + "." + this.getBuildReference() + ")";
      } else {
        return VersionManager.this.internalVersion().getVersion() + "." + this.getBuildReference();
      }
    }

    /**
     * Checks only the two sources getVersion consults first, so a version coming from the internal
     * fallback does not count as public.
     */
    private boolean hasPublicVersion() {
      return StringUtils.isNotEmpty(System.getProperty("public.version")) || StringUtils.isNotEmpty(this.properties.getProperty("public.version"));
    }

    public String getAllInformations() {
      return this.getModuleName() + "\t" + this.getFullVersion();
    }
  }

  public static class InternalVersion {

    private final Properties properties;

    InternalVersion(Properties properties) {
      this.properties = properties;
    }

    public String getVersion() {
      return this.properties.getProperty("module.version");
    }

    public String getMajorVersion() {
      return this.properties.getProperty("module.version.nb");
    }

    public boolean isDev() {
      // A version ending in ")" counts as a development build.
      return this.getVersion().endsWith(")");
    }
  }
}
