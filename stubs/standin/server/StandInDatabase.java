/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * database, HSQLDB in-process, reached by the project's own core.sql layer through the JNDI data source.
 */
package standin.server;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.generator.GeneratorSql;
import com.brabetor.core.sql.generator.HSqlGeneratorSql;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.jndi.LightContextFactory;
import com.brabetor.framework.baas.wservices.impl.SecurityServiceUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserModuleType;
import com.brabetor.metamodel.tech.TechUserType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hsqldb.jdbc.JDBCDataSource;

/**
 * Makes the tables of every object type of the metamodel ({@link BrabetorTypesRepository}) with the
 * project's generator ({@link HSqlGeneratorSql}), fills them with the metamodel's initial rows, adds the
 * functions {@code get_next_id} / {@code get_next_id_long} that {@code GetNextIdCall} calls
 * ({@link StandInKeyValues}, counters in SYS_KEY_VALUES) and the first user with its group and its module.
 */
public class StandInDatabase {
	private static final Log log = LogFactory.getLog(StandInDatabase.class);

	/** Where ClientDatasource looks the data source up for the single (no id) client. */
	public static final String DATASOURCE_JNDI_NAME = "java:comp/env/jdbc/ATTRIB_DS";

	public static final int FIRST_USER_ID = 100;
	public static final int FIRST_GROUP_ID = 101;

	private static final String[] NEXT_ID_FUNCTIONS = {
			"CREATE FUNCTION get_next_id(p_table VARCHAR(128), p_count INTEGER) RETURNS INTEGER"
					+ " LANGUAGE JAVA NOT DETERMINISTIC NO SQL EXTERNAL NAME 'CLASSPATH:" + StandInKeyValues.class.getName() + ".getNextId'",
			"CREATE FUNCTION get_next_id_long(p_table VARCHAR(128), p_count INTEGER) RETURNS BIGINT"
					+ " LANGUAGE JAVA NOT DETERMINISTIC NO SQL EXTERNAL NAME 'CLASSPATH:" + StandInKeyValues.class.getName() + ".getNextIdLong'"
	};

	/** HSQLDB runs only the Java functions of the classes this system property names. */
	private static final String HSQLDB_METHOD_CLASS_NAMES = "hsqldb.method_class_names";

	private final JDBCDataSource dataSource = new JDBCDataSource();

	public StandInDatabase(String url) {
		dataSource.setUrl(url);
		dataSource.setUser("SA");
		dataSource.setPassword("");
		StandInKeyValues.setDataSource(dataSource);
		String allowedClasses = System.getProperty(HSQLDB_METHOD_CLASS_NAMES);
		String keyValuesMethods = StandInKeyValues.class.getName() + ".*";
		if (allowedClasses == null || allowedClasses.isEmpty()) {
			System.setProperty(HSQLDB_METHOD_CLASS_NAMES, keyValuesMethods);
		} else if (!allowedClasses.contains(keyValuesMethods)) {
			System.setProperty(HSQLDB_METHOD_CLASS_NAMES, allowedClasses + ";" + keyValuesMethods);
		}
	}

	/**
	 * Binds the data source in the VM's naming context (LightContext), where DbFactory finds it.
	 */
	public void bind() throws NamingException {
		if (System.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null) {
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, LightContextFactory.class.getName());
		}
		new InitialContext().rebind(DATASOURCE_JNDI_NAME, dataSource);
	}

	/**
	 * Makes what is missing: the tables (with their initial rows), the counter functions, the first user.
	 */
	public void create(StandInSettings settings) {
		MultiTenantEntryPoint.DatabasePatcher.runWithEmptyClient(() -> {
			try {
				List<ObjectType> createdTypes = createMissingTables();
				createNextIdFunctions();
				insertInitialMos(createdTypes);
				widenPasswordColumn(settings.getUserPassword());
				insertFirstUser(settings.getUserLogin(), settings.getUserPassword());
			} catch (Exception e) {
				throw new IllegalStateException("Unable to create the stand-in database", e);
			}
		});
	}

	private List<ObjectType> createMissingTables() throws SQLException {
		GeneratorSql generator = new HSqlGeneratorSql();
		List<ObjectType> createdTypes = new ArrayList<>();
		try (Connection connection = dataSource.getConnection()) {
			Set<String> tables = getTables(connection);
			try (Statement statement = connection.createStatement()) {
				for (ObjectType objectType : BrabetorTypesRepository.get()) {
					String tableName = objectType.getTableName();
					if (tableName == null || tables.contains(tableName.toUpperCase(Locale.ROOT))) {
						continue;
					}
					String sql = generator.generateTableSql(objectType, false);
					try {
						statement.execute(withoutEndOfRequest(sql));
						tables.add(tableName.toUpperCase(Locale.ROOT));
						createdTypes.add(objectType);
					} catch (SQLException e) {
						log.warn("Table " + tableName + " of " + objectType.getName() + " not made: " + e.getMessage() + "\n" + sql);
					}
				}
			}
		}
		log.info(createdTypes.size() + " tables made");
		return createdTypes;
	}

	private static String withoutEndOfRequest(String sql) {
		String trimmed = sql.trim();
		while (trimmed.endsWith(";")) {
			trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
		}
		return trimmed;
	}

	private static Set<String> getTables(Connection connection) throws SQLException {
		Set<String> tables = new HashSet<>();
		try (ResultSet resultSet = connection.getMetaData().getTables(null, null, "%", new String[]{"TABLE"})) {
			while (resultSet.next()) {
				tables.add(resultSet.getString("TABLE_NAME").toUpperCase(Locale.ROOT));
			}
		}
		return tables;
	}

	private void createNextIdFunctions() throws SQLException {
		try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
			try (ResultSet resultSet = connection.getMetaData().getFunctions(null, null, "GET_NEXT_ID")) {
				if (resultSet.next()) {
					return;
				}
			}
			for (String function : NEXT_ID_FUNCTIONS) {
				statement.execute(function);
			}
		}
	}

	/**
	 * Row by row, so that a row the database refuses (the metamodel holds a few initial rows twice)
	 * does not keep the others out.
	 */
	private static void insertInitialMos(List<ObjectType> createdTypes) {
		for (ObjectType objectType : createdTypes) {
			List<ManagedObject> initialMos = objectType.getInitialMos();
			if (initialMos == null || initialMos.isEmpty()) {
				continue;
			}
			int refused = 0;
			try (Db db = DbFactory.getDb()) {
				for (ManagedObject initialMo : initialMos) {
					try {
						db.insert(initialMo);
						db.commit();
					} catch (RuntimeException e) {
						db.rollback();
						refused++;
					}
				}
			}
			if (refused > 0) {
				log.warn(refused + " initial rows of " + objectType.getName() + " refused by the database");
			}
		}
	}

	/**
	 * The password column (TECH_USER_MODULE.TECH_USER_PASSWD, 40 characters in the metamodel) is widened
	 * when the digest SecurityServiceUtils makes of a password is longer (the present HashCrypt gives 44
	 * characters), else no password could be stored nor changed.
	 */
	private void widenPasswordColumn(String password) throws Exception {
		int digestLength = SecurityServiceUtils.encrypt(SecurityServiceUtils.encodeBase64(password)).length();
		StringField passwordField = TechUserModuleType.TECH_USER_PASSWD;
		try (Connection connection = dataSource.getConnection();
			 ResultSet columns = connection.getMetaData().getColumns(null, null, TechUserModuleType.INSTANCE.getTableName().toUpperCase(Locale.ROOT),
					 passwordField.getColumnName().toUpperCase(Locale.ROOT))) {
			if (!columns.next() || columns.getInt("COLUMN_SIZE") >= digestLength) {
				return;
			}
			try (Statement statement = connection.createStatement()) {
				statement.execute("ALTER TABLE " + TechUserModuleType.INSTANCE.getTableName() + " ALTER COLUMN " + passwordField.getColumnName()
						+ " VARCHAR(" + digestLength + ")");
			}
		}
	}

	/**
	 * The first user, its group (a TECH_USER row flagged as group) and its B-One module row, with the
	 * password as the client sends it (base 64, then hashed, see AuthenticationAccess).
	 */
	private static void insertFirstUser(String login, String password) throws Exception {
		try (Db db = DbFactory.getDb()) {
			if (!db.getQueryBuilder(TechUserType.INSTANCE, com.brabetor.core.sql.constraints.Constraints.equal(TechUserType.ID, FIRST_USER_ID))
					.selectAll().getQuery().executeAsMoList().isEmpty()) {
				return;
			}
			insert(db, TechUserType.INSTANCE,
					TechUserType.ID, FIRST_GROUP_ID,
					TechUserType.CODE, "STANDIN_GROUP",
					TechUserType.NAME, "Stand-in group",
					TechUserType.LONG_NAME, "Group of the stand-in server's first user",
					TechUserType.IS_GROUP, TechUserType.USER_GROUP_FLAG,
					TechUserType.STATUS, TechUserType.ACTIVATED_STATUS,
					TechUserType.LANGUAGE_ISO_CODE, "en",
					TechUserType.TECH_USER_ENTITY_ID, TechEntityType.BRABETOR_SECURED_ENTITY_ID);
			insert(db, TechUserType.INSTANCE,
					TechUserType.ID, FIRST_USER_ID,
					TechUserType.CODE, "STANDIN",
					TechUserType.NAME, "Stand-in user",
					TechUserType.LONG_NAME, "First user of the stand-in server",
					TechUserType.TECH_GROUP_ID, FIRST_GROUP_ID,
					TechUserType.IS_GROUP, TechUserType.SIMPLE_USER_FLAG,
					TechUserType.STATUS, TechUserType.ACTIVATED_STATUS,
					TechUserType.LANGUAGE_ISO_CODE, "en",
					TechUserType.TECH_USER_ENTITY_ID, TechEntityType.BRABETOR_SECURED_ENTITY_ID);
			Date today = DateUtils.removeTimeFromDate(new Date());
			insert(db, TechUserModuleType.INSTANCE,
					TechUserModuleType.TECH_USER_ID, FIRST_USER_ID,
					TechUserModuleType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE,
					TechUserModuleType.TECH_USER_LOGIN, login,
					TechUserModuleType.TECH_USER_PASSWD, SecurityServiceUtils.encrypt(SecurityServiceUtils.encodeBase64(password)),
					TechUserModuleType.TECH_USER_PASSWD_MODIF_DATE, today,
					TechUserModuleType.TECH_USER_CREATION_DATE, today,
					TechUserModuleType.TECH_USER_MODULE_STATUS, TechUserModuleType.ACTIVATED_STATUS,
					TechUserModuleType.TECH_GROUP_ID, FIRST_GROUP_ID,
					TechUserModuleType.TECH_RETRY_COUNT, 3);
			db.commit();
		}
	}

	/**
	 * Inserts one row: the given field / value pairs, the other fields that take no null get their
	 * default value (as JdbcDb.insert does).
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void insert(Db db, ObjectType objectType, Object... fieldsAndValues) {
		CreateBuilder createBuilder = db.getCreateBuilder(objectType);
		Set<Field> given = new HashSet<>();
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			Field field = (Field) fieldsAndValues[i];
			createBuilder.insert(field, fieldsAndValues[i + 1]);
			given.add(field);
		}
		for (Field field : objectType.getFields()) {
			if (!given.contains(field) && !field.isNullAllowed()) {
				createBuilder.insert(field, field.getDefaultValue());
			}
		}
		createBuilder.getCreator().create();
	}
}
