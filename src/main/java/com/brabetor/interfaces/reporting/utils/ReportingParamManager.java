/*
 * Loads reporting settings from parameter managed objects, each holding a name and a value, into a
 * map limited to a fixed set of known names, and offers typed reads with defaults. The constructor
 * first seeds every known name with null and then copies in the values of matching parameter
 * objects, so unknown names are dropped and missing ones read as null. The static factories fetch
 * all parameter objects through either a Db or a MoAccess and build a new manager on every call;
 * nothing is cached between calls.
 */
package com.brabetor.interfaces.reporting.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.misc.ATTRParamType;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportingParamManager {

    private static final Log log = LogFactory.getLog(ReportingParamManager.class);

    /**
     * Keys are the known parameter names; a null value means no parameter object supplied one, and
     * a name outside the set also reads as null.
     */
    private final Map<String, String> localAttrParamNames = new HashMap<String, String>();

    public ReportingParamManager(List<ManagedObject> paramMos) {
        // The names seeded here are the only ones populateMap will keep, so a new setting must be
        // added to this list before it can be read.
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_TOOL_USER_NAME.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_TOOL_USER_PASSWORD.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_TOOL_DATE_FORMAT.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_TMP_STORAGE_PATH.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_MAIL_SERVER_ADDRESS.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_MAIL_SERVER_PORT.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_MAILER_IDENTITY.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_OTHER_MAILER_IDENTITY.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_MAILER_USE_SMTPS.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_MAILER_CRYPTED_PASSWORD.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_ADMIN_MAILER_IDENTITY.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_SHOULD_SEND_SYSTEM_EMAILS.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_EXPERT_PDF_TIMEOUT.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_RETRY_NUMBER.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_RETRY_TIMEOUT_IN_MS.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_STANDARD_MAX_NEW_VALUE.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_BIRT_REPOSITORY.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_MULTI_VALUE_SEPARATOR.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTER_POOLING.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTER_TIMEOUT.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_WS_TYPED_PRECISION.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_VRS_URL.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_VRS_USER.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_VRS_PASSWORD.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_VRS_TENANCY.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_VRS_LOGIN.getParamName(), null);
        localAttrParamNames.put(ATTRParamType.MO_REPORTING_VRS_LOGIN_MP.getParamName(), null);

        // Runs after the seeding because populateMap keeps only names already present as keys.
        populateMap(paramMos);
    }

    /**
     * Both factories are static synchronized, so they lock on the class and never build managers
     * at the same time; each call runs a full select.
     */
    public static synchronized ReportingParamManager getReportingParams(Db db) {
        List<ManagedObject> paramMos = db.getQueryBuilder(ATTRParamType.INSTANCE).selectAll().getQuery().executeAsMoList();
        return new ReportingParamManager(paramMos);
    }

    public static synchronized ReportingParamManager getReportingParams(MoAccess moAccess) {
        List<ManagedObject> paramMos = moAccess.startQuery(ATTRParamType.INSTANCE).selectAll().execute();
        return new ReportingParamManager(paramMos);
    }

    private void populateMap(List<ManagedObject> paramMos) {
        for (ManagedObject paramMo : paramMos) {
            String name = paramMo.get(ATTRParamType.ATTR_NAME);
            // If two parameter objects share a known name, the later one in the list wins.
            if (localAttrParamNames.containsKey(name)) {
                String value = paramMo.get(ATTRParamType.ATTR_VALUE);
                localAttrParamNames.put(name, value);
            }
        }
    }

    public String getParameter(String key) {
        return localAttrParamNames.get(key);
    }

    public int getIntParameter(String key, int defaultValue) {
        String value = localAttrParamNames.get(key);
        // A null or unparseable value also falls back: for "abc", " 5" or a number beyond the int
        // range, Integer.parseInt throws NumberFormatException and defaultValue is returned, while
        // "42" gives 42.
        if (StringUtils.isEmptyString(value)) {
            return defaultValue;
        } else {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    public long getLongParameter(String key, long defaultValue) {
        String value = localAttrParamNames.get(key);
        // Same rules as getIntParameter but parsed as a long, so a value past the int range such
        // as "3000000000" still parses.
        if (StringUtils.isEmptyString(value)) {
            return defaultValue;
        } else {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    public File getTempDirectory() {

        // Two cases fall back to java.io.tmpdir, each logged as a warning: no path is set, or the
        // path does not exist; otherwise the stored path is returned unchanged.
        String tmpStoragePath = getParameter(ATTRParamType.MO_REPORTING_TMP_STORAGE_PATH.getParamName());
        if (StringUtils.isEmptyString(tmpStoragePath)) {

            String tempJavaDirectory = System.getProperty("java.io.tmpdir");
            log.warn("ATTRParam '" + ATTRParamType.MO_REPORTING_TMP_STORAGE_PATH.getParamName()
                    + "' not found, using default java temporary directory : " + tempJavaDirectory);

            return new File(tempJavaDirectory);
        }

        File file = new File(tmpStoragePath);
        if (!file.exists()) {
            String tempJavaDirectory = System.getProperty("java.io.tmpdir");
            log.warn("Temporary reporting directory '" + ATTRParamType.MO_REPORTING_TMP_STORAGE_PATH.getParamName()
                    + "' doesn't exist, using default java temporary directory : " + tempJavaDirectory);

            return new File(tempJavaDirectory);
        }

        return file;
    }

    /**
     * Returns the reporting pooling period in seconds. Equals to the value
     * specified by the {@link ATTRParamType#MO_REPORTER_POOLING} or 1 second if
     * this param is not defined.
     * @return the reporting pooling period in seconds
     */
    public int getReporterPoolingPeriodSecond() {
        // A missing, empty or non-numeric value gives 1; a stored "10" gives 10 seconds.
        return getIntParameter(ATTRParamType.MO_REPORTER_POOLING.getParamName(), 1);
    }

    /**
     * Returns the reporting timeout period in seconds. Equals to the value
     * specified by the {@link ATTRParamType#MO_REPORTER_TIMEOUT} or 30 minutes if
     * this param is not defined.
     * @return the reporting timeout period in seconds
     */
    public int getReporterPoolingTimeoutSecond() {
        // The parameter is read as minutes and multiplied by 60: a stored "5" gives 300 seconds,
        // and a missing or unparseable value falls back to 30, giving 1800.
        return 60 * getIntParameter(ATTRParamType.MO_REPORTER_TIMEOUT.getParamName(), 30);
    }
}
