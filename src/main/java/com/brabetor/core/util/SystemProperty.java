/*
 * Gathers the names used as system property keys in one place so callers share one spelling. The
 * class only holds string constants and reads or sets nothing itself.
 */
package com.brabetor.core.util;

public class SystemProperty {

    /**
     * Keys of standard JVM properties, such as the time zone, the temporary directory, the home
     * directory, the OS name and the file separator.
     */
    public static final String USER_TIMEZONE = "user.timezone";
    public static final String JAVA_IO_TMPDIR = "java.io.tmpdir";
    public static final String USER_HOME = "user.home";
    public static final String OS_NAME = "os.name";
    public static final String FILE_SEPARATOR = "file.separator";


    /**
     * Keys defined by this program for tests, reporting, services and database options. Their
     * values are plain names, and nothing in this class gives them a meaning.
     */
    public static final String BIRT_HOME_KEY = "BIRT_HOME";
    public static final String TEST_DIRS_FILE_PROPERTY = "TEST_DIRS_FILE";
    public static final String DISABLE_UI_SPEC = "disableUiSpec";
    public static final String BRABETOR_GUI_TEST = "brabetor.gui.test";
    public static final String NO_TREATMENT = "NO_TREATMENT";
    public static final String FROM_PREVIOUS = "fromPrevious";
    public static final String FROM_SCRATCH = "fromScratch";
    public static final String TEST_TYPE = "TEST_TYPE";
    public static final String RUN_TEST_USING_SUREFIRE = "run.test.using.surefire";
    public static final String USE_MOCK_REPORTING = "use.mock.reporting";
    public static final String SKIP_DEFAULT_TABLE_MODEL_INSTANCES = "com.brabetor.skip.default.tableModel.instances";
    public static final String CLOVER = "inside.clover";
    public static final String SERVICES_FILE_PATH = "services.file.path";
    public static final String MUTUAL_EXCLUSION_SQLSERVER_OPTIMIZED = "mutual.exclusion.sqlserver.optimized";
}
