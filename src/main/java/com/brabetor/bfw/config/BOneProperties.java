/*
 * Builds the application's configuration from a JFig configuration, or from a bare Properties
 * object, and serves it through typed accessors. The JFig constructor reads the "properties"
 * section, pairs per-user dn and url entries from "ldap-users-exceptions", and collects LDAP
 * configs: the main one first, then "ldap-server-N" sections in ascending N. It then derives the
 * SSO, RSA key pair and manually-managed settings from those same properties. Private getValue
 * overloads supply defaults for empty values and parse ints and booleans. The getters for the
 * inner config classes build a fresh instance on every call, reading the enclosing properties at
 * that moment.
 */
package com.brabetor.bfw.config;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.text.StrLookup;
import org.apache.commons.lang.text.StrSubstitutor;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.igfay.jfig.JFig;
import org.igfay.jfig.JFigIF;

public class BOneProperties {

  private static final Log log = LogFactory.getLog(BOneProperties.class);

  public static final String ROOT_RESOURCE_PATH = "com.brabetor.root.resource.path";

  private final Properties properties;
  private final Map<String, KeyPair<String, String>> usersException;

  private final Set<LDAPConfig> ldapConfigs;
  private final SSOSamlConfig ssoSamlConfig;
  private final SSOFactSetConfig ssoFactSetConfig;

  /**
   * Captures N from a whole section name "ldap-server-N"; a name such as "ldap-server-2b" does not
   * match and is skipped.
   */
  private static final Pattern extractPriorityNumberFromSectionName = Pattern.compile("^ldap-server-(\\d+)$");
  /**
   * These flags and rsaKeyPairConfig are set only by the JFig constructor; the Properties
   * constructor leaves them false and null.
   */
  private boolean isEntitySetManuallyManaged;
  private boolean isSecurityProfilesManuallyManaged;

  private RSAKeyPairConfig rsaKeyPairConfig;

  public static BOneProperties init() {
    return BOneProperties.init(JFig.getInstance());
  }

  public static BOneProperties init(JFigIF jFig) {
    return new BOneProperties(jFig);
  }

  /**
   * Assignment order matters: properties must be set first because useLDAPConnection, useSSOSaml
   * and the other flags read it.
   */
  private BOneProperties(JFigIF jFig) {
    this.properties = jFig.getSectionAsProperties("properties");
    this.usersException = this.readLdapUserException(jFig);

    this.ldapConfigs = new LinkedHashSet<>();
    // When LDAPConfig.init returns non-null, an LDAPConfig built from the main properties becomes
    // the first entry.
    LDAPConfig ldapConfig = LDAPConfig.init(this.properties, this.useLDAPConnection());
    if (ldapConfig != null) {
      this.ldapConfigs.add(new LDAPConfig(this.properties));
    }
    // Additional LDAP servers come from "ldap-server-N" sections, ordered by N
    Iterator<String> sectionNames = jFig.getConfigDictionary().getSectionIterator();
    // TreeMap orders by numeric N, so "ldap-server-10" comes after "ldap-server-2"; names with the
    // same number, like "ldap-server-1" and "ldap-server-01", keep only the one read last.
    SortedMap<Integer, LDAPConfig> configsSortedByName = new TreeMap<>();
    while (sectionNames.hasNext()) {
      String sectionName = sectionNames.next();
      if (sectionName.startsWith("ldap-server-")) {
        Matcher matcher = extractPriorityNumberFromSectionName.matcher(sectionName);
        if (matcher.find()) {
          configsSortedByName.put(Integer.parseInt(matcher.group(1)),new LDAPConfig(jFig.getSectionAsProperties(sectionName)));
        }
      }
    }
    // LinkedHashSet keeps this insertion order, which getLDAPConfigByUrl follows when searching.
    this.ldapConfigs.addAll(configsSortedByName.values());
    this.ssoSamlConfig = SSOSamlConfig.init(this.properties, this.useSSOSaml());

    this.ssoFactSetConfig = SSOFactSetConfig.init(this.properties, this.useSSOFactSet());

    this.rsaKeyPairConfig = RSAKeyPairConfig.init(this.properties, this.useStaticRSAKeyPair());

    // Computed last because the default depends on the SSO and LDAP flags.
    this.isEntitySetManuallyManaged = this.getPropertyManuallyManagedFor("com.brabetor.isEntitySetManuallyManaged");
    this.isSecurityProfilesManuallyManaged = this.getPropertyManuallyManagedFor("com.brabetor.isSecurityProfilesManuallyManaged");
  }

  /**
   * Builds from plain properties without JFig: no user exceptions, one LDAP config from these
   * properties added unconditionally, and no RSA key pair.
   */
  public BOneProperties(Properties properties) {
    this.properties = properties;
    this.usersException = new HashMap<>();
    this.ldapConfigs = new LinkedHashSet<>();
    this.ldapConfigs.add(new LDAPConfig(this.properties));
    this.ssoSamlConfig = SSOSamlConfig.init(this.properties, this.useSSOSaml());
    this.ssoFactSetConfig = SSOFactSetConfig.init(this.properties, this.useSSOFactSet());
  }

  /**
   * An explicit key wins and is parsed as a boolean; with no key the item counts as manually
   * managed only when neither SSO nor LDAP connections are enabled.
   */
  private boolean getPropertyManuallyManagedFor(String key) {
    if (!this.properties.containsKey(key)) {
      return !this.useSSOConnection() && !this.useLDAPConnection();
    }
    return this.getValue(key);
  }


  /**
   * Turns entries such as "dn.alice=X" and "url.alice=Y" into alice -> (X, Y); a user with only a
   * dn gets a null url and vice versa, and keys with other prefixes are ignored. An absent section
   * gives an empty map.
   */
  private Map<String, KeyPair<String, String>> readLdapUserException(JFigIF jFig) {
    Map<String, String> userExceptionSection = jFig.getSection("ldap-users-exceptions");
    Map<String, KeyPair<String, String>> ldapParameterByUser = new HashMap<>();
    if (userExceptionSection != null) {
      Map<String, String[]> ldapParameterByUserArray = new HashMap<>();
      for (Map.Entry<String, String> userExceptionParam : userExceptionSection.entrySet()) {
        this.updateLdapParameterByUser("dn", userExceptionParam, ldapParameterByUserArray, 0);
        this.updateLdapParameterByUser("url", userExceptionParam, ldapParameterByUserArray, 1);
      }
      for (Map.Entry<String, String[]> userExceptionParam : ldapParameterByUserArray.entrySet()) {
        ldapParameterByUser.put(userExceptionParam.getKey(), new KeyPair<>(userExceptionParam.getValue()[0], userExceptionParam.getValue()[1]));
      }
    }
    return ldapParameterByUser;
  }

  /**
   * Stores the value in slot rank (0 for dn, 1 for url) of the user's two-element array, creating
   * the array the first time the user is seen.
   */
  private void updateLdapParameterByUser(String prefixTypeParameter, Map.Entry<String, String> userExceptionParam, Map<String, String[]> ldapParameterByUserArray, int rank) {
    if (userExceptionParam.getKey().startsWith(prefixTypeParameter + ".")) {
      // Strips the prefix and its dot, so "url.alice" yields "alice".
      String user = userExceptionParam.getKey().substring((prefixTypeParameter + ".").length());
      if (!ldapParameterByUserArray.containsKey(user)) {
        ldapParameterByUserArray.put(user, new String[2]);
      }
      String[] dnAndUrl = ldapParameterByUserArray.get(user);
      dnAndUrl[rank] = userExceptionParam.getValue();
      ldapParameterByUserArray.put(user, dnAndUrl);
    }
  }

  public boolean isUniqueSession() {
    String checkSessionUnicity = this.properties.getProperty("com.brabetor.checkSessionUnicity");
    // Only "true" in any letter case enables the check; a missing key gives false.
    return "true".equalsIgnoreCase(checkSessionUnicity);
  }

  public String getPort() {
    return this.getValue("com.brabetor.port", "8080");
  }

  public String getNodeName() {
    // The "" default makes the result empty when the key is unset.
    String value = this.getValue("com.brabetor.node.name", "");
    StrSubstitutor strSubstitutor = new StrSubstitutor();
    // Resolves ${env.NAME} placeholders from environment variables
    strSubstitutor.setVariableResolver(new StrLookup() {
      @Override
      public String lookup(String key) {
        String environmentVariablesPrefix = "env.";
        // Returning null for other keys leaves those placeholders unchanged: "${HOST}" stays
        // literal while "${env.HOST}" becomes the HOST environment variable.
        if (!key.startsWith(environmentVariablesPrefix)) {
          return null;
        }
        return System.getenv(key.substring(environmentVariablesPrefix.length()));
      }
    });
    return strSubstitutor.replace(value);
  }

  public String getRootPath() {
    return this.getValue(ROOT_RESOURCE_PATH, "");
  }

  public String getClientExecutableRootPath() {
    return this.getValue("com.brabetor.client.executable.root_path", null);
  }

  public boolean shouldDisplayDownloadExecutableLink() {
    // True whenever the executable root path key holds a non-empty value.
    return this.getClientExecutableRootPath() != null;
  }

  public int getDataImportParallelThreads() {
    return this.getValue("com.brabetor.di.parallel.threads.count", 4);
  }

  public com.brabetor.bfw.config.BOneProperties.DesktopConfig getDesktopConfig() {
    return new com.brabetor.bfw.config.BOneProperties.DesktopConfig();
  }

  public Set<LDAPConfig> getLDAPConfigs() {
    return this.ldapConfigs;
  }

  public com.brabetor.bfw.config.BOneProperties.PasswordConfig getPasswordConfig() {
    return new com.brabetor.bfw.config.BOneProperties.PasswordConfig();
  }

  public com.brabetor.bfw.config.BOneProperties.WSConfig getWSConfig() {
    return new com.brabetor.bfw.config.BOneProperties.WSConfig();
  }

  public com.brabetor.bfw.config.BOneProperties.BatchConfig getBatchConfig() {
    return new com.brabetor.bfw.config.BOneProperties.BatchConfig();
  }

  public com.brabetor.bfw.config.BOneProperties.PortalConfig getPortalConfig() {
    return new com.brabetor.bfw.config.BOneProperties.PortalConfig();
  }

  public com.brabetor.bfw.config.BOneProperties.SSLConfig getSSLConfig() {
    return new com.brabetor.bfw.config.BOneProperties.SSLConfig();
  }

  public com.brabetor.bfw.config.BOneProperties.OTPConfig getOTPConfig() {
    return new com.brabetor.bfw.config.BOneProperties.OTPConfig();
  }

  public com.brabetor.bfw.config.BOneProperties.MultiTenantConfig getMultiTenantConfig(){
    return new com.brabetor.bfw.config.BOneProperties.MultiTenantConfig();
  }

  /**
   * Missing or empty gives the default; text that is not an integer logs a warning and also gives
   * the default, e.g. "abc" for the data import thread count gives 4.
   */
  private int getValue(String key, int defaultValue) {
    String str = this.properties.getProperty(key);
    if (StringUtils.isEmptyString(str)) {
      return defaultValue;
    }
    int paramValue = defaultValue;
    try {
      paramValue = Integer.parseInt(str);
    } catch (NumberFormatException e) {
      log.warn("While reading properties " + key, e);
    }
    return paramValue;
  }

  /**
   * Both a missing key and an empty string fall back to the default.
   */
  private String getValue(String key, String defaultValue) {
    String value = this.properties.getProperty(key);
    if (StringUtils.isEmptyString(value)) {
      return defaultValue;
    }
    return value;
  }

  /**
   * Missing or empty is false; otherwise Boolean.valueOf applies, so only "true" in any case is
   * true and "yes" is false.
   */
  private boolean getValue(String key) {
    String value = this.properties.getProperty(key);
    if (StringUtils.isEmptyString(value)) {
      return false;
    }
    return Boolean.valueOf(value);
  }

  public boolean useLDAPConnection() {
    return this.getValue("com.brabetor.useLDAPConnection");
  }

  /**
   * Returns the first config whose URL equals the argument in set order (main config, then
   * ldap-server sections by N); throws NoSuchElementException when none matches.
   */
  public LDAPConfig getLDAPConfigByUrl(String url)
          throws NoSuchElementException {
    for (LDAPConfig ldapConfig : this.ldapConfigs) {
      if (ldapConfig.getUrl().equals(url)) {
        return ldapConfig;
      }
	}
	throw new NoSuchElementException();
  }

  public Map<String, KeyPair<String, String>> getUsersException() {
    return this.usersException;
  }

  public com.brabetor.bfw.config.ProcessesLoadConfig getProcessesLoadConfig() {
    return new com.brabetor.bfw.config.BOneProperties.ProcessesLoadConfigImpl();
  }

  public boolean useSSOConnection() {
    return this.getValue("com.brabetor.useSSOConnection");
  }

  public SSOSamlConfig getSSOSamlConfig() {
    return this.ssoSamlConfig;
  }

  public boolean isEntitySetManuallyManaged() {
    return this.isEntitySetManuallyManaged;
  }

  public boolean isSecurityProfilesManuallyManaged() {
    return this.isSecurityProfilesManuallyManaged;
  }

  public boolean forceBirtToUseBoneConnection() {
    return this.getValue("com.brabetor.report.forceBirtToUseBoneConnection");
  }

  public boolean useSSOSaml() {
    String ssoType = this.getValue("com.brabetor.sso.type", "Saml");
    // The SSO type defaults to "Saml", so enabling SSO without a type selects SAML; this and
    // useSSOFactSet compare the same value, so at most one of them is true.
    return this.useSSOConnection() && "Saml".equalsIgnoreCase(ssoType);
  }

  public boolean useSSOFactSet() {
    String ssoType = this.getValue("com.brabetor.sso.type", "Saml");
    return this.useSSOConnection() && "FactSet".equalsIgnoreCase(ssoType);
  }

  public SSOFactSetConfig getSSOFactSetConfig() {
    return this.ssoFactSetConfig;
  }

  public boolean useStaticRSAKeyPair() {
    return this.getValue("com.brabetor.ldap.password.useStaticKeyPair");
  }

  public RSAKeyPairConfig getRSAKeyPair() {
    return this.rsaKeyPairConfig;
  }

  public boolean isProductionMode() {
    // An unset PROD variable gives false; "true" in any letter case enables production mode.
    String prod = System.getenv("PROD");
    return prod != null && "TRUE".equals(prod.toUpperCase());
  }

  /**
   * Password and session settings read once from the enclosing properties at construction; several
   * limits are kept as unparsed strings.
   */
  public class PasswordConfig {

    private final int passwordExpiration;
    private final int passwordChangesDelay;
    private final String passwordMixedCase;
    private final String passwordMinLength;
    private final String passwordMaxLength;
    private final String passwordNumeric;
    private final String passwordSpecial;
    private final String passwordStrength;
    private final int userSessionTimeout;

    PasswordConfig() {
      this.passwordExpiration = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.passwordExpiration", 0);
      this.passwordChangesDelay = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.passwordChangesDelay", 2);
      this.passwordMixedCase = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.passwordMixedCase", "0");
      this.passwordMinLength = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.passwordMinLength", "4");
      this.passwordMaxLength = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.passwordMaxLength", "30");
      this.passwordNumeric = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.passwordNumeric", "0");
      this.passwordSpecial = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.passwordSpecial", "0");
      this.passwordStrength = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.passwordStrength", "1");
      this.userSessionTimeout = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.userSessionTimeout", 24);
    }

    public int getExpiration() {
      return this.passwordExpiration;
    }

    public int getChangesDelay() {
      return this.passwordChangesDelay;
    }

    public String getMixedCase() {
      return this.passwordMixedCase;
    }

    public String getMinLength() {
      return this.passwordMinLength;
    }

    public String getMaxLength() {
      return this.passwordMaxLength;
    }

    public String getNumeric() {
      return this.passwordNumeric;
    }

    public String getSpecial() {
      return this.passwordSpecial;
    }

    public String getStrength() {
      return this.passwordStrength;
    }

    public int getUserSessionTimeout() {
      return this.userSessionTimeout;
    }
  }

  /**
   * Integer settings read once at construction, each falling back to its default when missing or
   * unparsable, e.g. 10 parallel treatments and a treatment batch size of 1000.
   */
  public class BatchConfig {

    private final int parallelTreatment;
    private final int parallelWorkflow;
    private final int parallelLogs;
    private final int parallelThreads;
    private final int logBatchSize;
    private final int treatmentBatchSize;

    BatchConfig() {
      this.parallelTreatment = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.parallelTreatment", 10);
      this.parallelWorkflow = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.parallelWorkFlow", 4);
      this.parallelLogs = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.parallelLog", 2);
      this.parallelThreads = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.parallelThreads", 4);
      this.logBatchSize = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.log.batch.size", 300);
      this.treatmentBatchSize = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.treatment.batch.size", 1000);
    }

    public int getParallelTreatment() {
      return this.parallelTreatment;
    }

    public int getParallelWorkflow() {
      return this.parallelWorkflow;
    }

    public int getParallelLogs() {
      return this.parallelLogs;
    }

    public int getParallelThreads() {
      return this.parallelThreads;
    }

    public int getLogBatchSize() {
      return this.logBatchSize;
    }

    public int getTreatmentBatchSize() {
      return this.treatmentBatchSize;
    }
  }

  public class WSConfig {

    private final String attribServerUrl;
    private final String authenticationServerUrl;
    private final String typedWsUrl;
    private final String dataExtractWsUrl;

    /**
     * Raw lookups with no default, so an absent key leaves that URL null.
     */
    WSConfig() {
      this.attribServerUrl = com.brabetor.bfw.config.BOneProperties.this.properties.getProperty("com.brabetor.ws.batch.server.url");
      this.authenticationServerUrl = com.brabetor.bfw.config.BOneProperties.this.properties.getProperty("com.brabetor.ws.authentication.server.url");
      this.typedWsUrl = com.brabetor.bfw.config.BOneProperties.this.properties.getProperty("com.brabetor.ws.typed.url");
      this.dataExtractWsUrl = com.brabetor.bfw.config.BOneProperties.this.properties.getProperty("com.brabetor.ws.dataextract.url");
    }

    public String getAttribServerUrl() {
      return this.attribServerUrl;
    }

    public String getAuthenticationServerUrl() {
      return this.authenticationServerUrl;
    }

    public String getTypedWsUrl() {
      return this.typedWsUrl;
    }

    public String getDataExtractWsUrl() {
      return this.dataExtractWsUrl;
    }
  }

  public class DesktopConfig {

    private final boolean useUT8Font;
    private final String fontName;

    private final String desktopTitle;

    DesktopConfig() {
      this.useUT8Font = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.desktop.useUTF8");
      this.fontName = com.brabetor.bfw.config.BOneProperties.this.properties.getProperty("com.brabetor.desktop.font");
      this.desktopTitle = this.readDesktopTitle();
    }

    /**
     * Prefixes a set title with a space, "Main" becoming " Main"; an unset or empty title gives
     * "".
     */
    private String readDesktopTitle() {
      String title = com.brabetor.bfw.config.BOneProperties.this.properties.getProperty("com.brabetor.desktop.title");
      if (StringUtils.isEmptyString(title)) {
        return "";
      }
      return " " + title;
    }

    public boolean useUT8Font() {
      return this.useUT8Font;
    }

    public String getFontName() {
      return this.fontName;
    }

    public String getDesktopTitle() {
      return this.desktopTitle;
    }
  }

  public class SSLConfig {

    private final String sslPort;
    private final boolean useSSLDuringAuthentication;
    private final boolean useFullSSL;

    /**
     * The SSL port defaults to "8443"; both flags stay false unless their value is "true".
     */
    SSLConfig() {
      this.sslPort = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.ssl.port", "8443");
      this.useSSLDuringAuthentication = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.ws.ssl");
      this.useFullSSL = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.ws.ssl.full");
    }

    public String getSSLPort() {
      return this.sslPort;
    }

    public boolean useSSLDuringAuthentication() {
      return this.useSSLDuringAuthentication;
    }

    public boolean useFullSSL() {
      return this.useFullSSL;
    }
  }

  public class PortalConfig {

    private final String portalUrl;

    PortalConfig() {
      this.portalUrl = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.portal.url", "");
    }

    public String getPortalUrl() {
      return this.portalUrl;
    }
  }

  /**
   * Static, so it ignores the enclosing instance and reads the "processes-load" section from the
   * JFig singleton each time it is built.
   */
  public static class ProcessesLoadConfigImpl implements com.brabetor.bfw.config.ProcessesLoadConfig {

    private final int maxCapacity;
    private final Properties processesWeights;

    ProcessesLoadConfigImpl() {
      JFigIF jFig = JFig.getInstance();
      this.processesWeights = this.getProcessesWeights(jFig);
      this.maxCapacity = IntegerUtils.getInteger(this.processesWeights.getProperty("maxCapacity"), 16);
    }

    /**
     * Any failure reading the section yields empty properties, so capacity falls back on 16 and
     * every weight on 1.
     */
    private Properties getProcessesWeights(JFigIF jFig) {
      try {
        return jFig.getSectionAsProperties("processes-load");
      } catch (Exception e) {
        return new Properties();
      }
    }

    @Override
    public int getMaxCapacity() {

      return this.maxCapacity;
    }

    @Override
    public int getProcessWeight(ObjectType processType) {

      // Weights are keyed by the process type's table name, with 1 passed as the fallback.
      return IntegerUtils.getInteger(this.processesWeights.getProperty(processType.getTableName()), 1);
    }
  }

  public class OTPConfig {

    private final String urlAuthToken;
    private final String factsetUrl;
    private final String applicationName;
    private final String applicationEmail;

    OTPConfig() {
      // The auth URL defaults to "", while the other three stay null when their keys are absent.
      this.urlAuthToken = com.brabetor.bfw.config.BOneProperties.this.getValue("com.brabetor.otp.factset.url.auth", "");
      this.factsetUrl = com.brabetor.bfw.config.BOneProperties.this.properties.getProperty("com.brabetor.otp.factset.url");
      this.applicationName = com.brabetor.bfw.config.BOneProperties.this.properties.getProperty("com.brabetor.otp.factset.application.name");
      this.applicationEmail = com.brabetor.bfw.config.BOneProperties.this.properties.getProperty("com.brabetor.otp.factset.application.email");
    }

    public String getUrlAuthToken() {
      return urlAuthToken;
    }

    public String getFactsetUrl() {
      return factsetUrl;
    }

    public String getApplicationName() {
      return applicationName;
    }

    public String getApplicationEmail() {
      return applicationEmail;
    }
  }

  public class MultiTenantConfig {

    private final String clientConfigurationDirectory;

    MultiTenantConfig() {
      this.clientConfigurationDirectory = com.brabetor.bfw.config.BOneProperties.this.properties.getProperty("com.brabetor.client.config.directory");
    }

    public String getClientConfigurationDirectory() {
      return clientConfigurationDirectory;
    }
  }

  /**
   * Empty string when the key is missing or empty.
   */
  public String getPluginResourcePath() {
    return this.getValue("com.brabetor.plugin.resource.path", "");
  }

}
