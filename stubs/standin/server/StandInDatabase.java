/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * database, HSQLDB in-process, reached by the project's own core.sql layer through the JNDI data source.
 */
package standin.server;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.connectivity.hsqldb.Hsqldb;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.generator.GeneratorSql;
import com.brabetor.core.sql.generator.HSqlGeneratorSql;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.jndi.LightContextFactory;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryLocatorFromFile;
import com.brabetor.di.purge.DIStreamsCreator;
import com.brabetor.di.utils.DictionaryUtils;
import com.brabetor.framework.baas.wservices.impl.SecurityServiceUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.misc.DTimeType;
import com.brabetor.metamodel.misc.SysKeyLongValuesType;
import com.brabetor.metamodel.misc.SysKeyValuesType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechProfileType;
import com.brabetor.metamodel.tech.TechSsoLoginPhaseType;
import com.brabetor.metamodel.tech.TechUserModuleType;
import com.brabetor.metamodel.tech.TechUserProfileType;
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
 * Makes the tables of every object type of the metamodel ({@link BrabetorTypesRepository}) and of the
 * types that the published server classes use beside it ({@link #SERVER_TYPES}) with the project's
 * generator ({@link HSqlGeneratorSql}), fills them with the metamodel's initial rows, starts the id
 * counters of the project's HSQLDB adapter from SYS_KEY_VALUES and adds the first user with its group,
 * its module and its profile.
 */
public class StandInDatabase {
	private static final Log log = LogFactory.getLog(StandInDatabase.class);

	/** Where ClientDatasource looks the data source up for the single (no id) client. */
	public static final String DATASOURCE_JNDI_NAME = "java:comp/env/jdbc/ATTRIB_DS";

	/** The code of the first user (TECH_USER.TECH_USER_CODE). */
	public static final String FIRST_USER_CODE = "STANDIN";

	/**
	 * The types that the published server classes query and that the client's repository does not
	 * hold: the SSO login phases (BoneSSOSessionRepository, from AuthenticateServiceImpl).
	 */
	private static final List<ObjectType> SERVER_TYPES = List.of(TechSsoLoginPhaseType.INSTANCE);

	private final JDBCDataSource dataSource = new JDBCDataSource();

	public StandInDatabase(String url) {
		dataSource.setUrl(url);
		dataSource.setUser("SA");
		dataSource.setPassword("");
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
	 * Makes what is missing: the tables (with their initial rows), the first user; starts the id counters.
	 */
	public void create(StandInSettings settings) {
		MultiTenantEntryPoint.DatabasePatcher.runWithEmptyClient(() -> {
			try {
				List<ObjectType> createdTypes = createMissingTables(BrabetorTypesRepository.get());
				createMissingTables(formatedDataTypes());
				createMissingTables(SERVER_TYPES);
				insertInitialMos(createdTypes);
				startIdCounters();
				synchronizeDataImportStreams();
				insertFirstUser(settings.getUserLogin(), settings.getUserPassword());
				insertFirstUserProfile(settings.getUserLogin());
			} catch (Exception e) {
				throw new IllegalStateException("Unable to create the stand-in database", e);
			}
		});
	}

	/**
	 * The tables of the data import's formatted data (DIS_&lt;stream&gt;), one per stream of the dictionary
	 * (DictionaryLocatorFromFile), which the metamodel does not hold.
	 */
	private static List<ObjectType> formatedDataTypes() {
		List<ObjectType> types = new ArrayList<>();
		Dictionary dictionary = DictionaryUtils.readDictionary(new DictionaryLocatorFromFile());
		for (String stream : dictionary == null ? new String[0] : dictionary.getStreamNames()) {
			types.add(dictionary.getObjectType(stream));
		}
		return types;
	}

	private List<ObjectType> createMissingTables(Iterable<ObjectType> objectTypes) throws SQLException {
		GeneratorSql generator = new HSqlGeneratorSql();
		List<ObjectType> createdTypes = new ArrayList<>();
		try (Connection connection = dataSource.getConnection()) {
			Set<String> tables = getTables(connection);
			try (Statement statement = connection.createStatement()) {
				for (ObjectType objectType : objectTypes) {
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

	/**
	 * The project's HSQLDB adapter ({@link Hsqldb}) gives the ids from counters kept in the process; each
	 * counter of SYS_KEY_VALUES / SYS_KEY_LONG_VALUES (a table with a single number key) starts it at its
	 * next key value, or after the greatest id of the table when that is higher (a file database
	 * started again).
	 */
	private void startIdCounters() throws SQLException {
		ObjectTypesRepository repository = BrabetorTypesRepository.get();
		try (Connection connection = dataSource.getConnection()) {
			for (boolean longKeys : new boolean[]{false, true}) {
				ObjectType keyValuesType = longKeys ? SysKeyLongValuesType.INSTANCE : SysKeyValuesType.INSTANCE;
				String select = "SELECT " + SysKeyValuesType.TABLE_NAME.getColumnName() + ", " + SysKeyValuesType.COLUMN_NAME.getColumnName() + ", "
						+ SysKeyValuesType.NEXT_KEY_VALUE.getColumnName() + " FROM " + keyValuesType.getTableName();
				try (Statement statement = connection.createStatement(); ResultSet counters = statement.executeQuery(select)) {
					while (counters.next()) {
						ObjectType objectType = repository.findObjectTypeFromTable(counters.getString(1));
						if (objectType == null) {
							continue;
						}
						long next = Math.max(counters.getLong(3), greatestId(connection, objectType.getTableName(), counters.getString(2)) + 1);
						if (longKeys) {
							Hsqldb.useIdByType(objectType, next);
						} else {
							Hsqldb.useIdByType(objectType, (int) next);
						}
					}
				}
			}
		}
	}

	private static long greatestId(Connection connection, String tableName, String columnName) throws SQLException {
		try (Statement statement = connection.createStatement();
			 ResultSet resultSet = statement.executeQuery("SELECT MAX(" + columnName + ") FROM " + tableName)) {
			return resultSet.next() ? resultSet.getLong(1) : 0;
		}
	}

	/**
	 * The data import streams of the dictionary (DI_STREAM), which the server keeps in step with it
	 * (DIStreamsCreator).
	 */
	private static void synchronizeDataImportStreams() {
		try (Db db = DbFactory.getDb()) {
			DIStreamsCreator.init(db, new DictionaryLocatorFromFile()).ensureDIStreamsExistInDb();
			db.commit();
		}
	}

	/**
	 * Row by row, so that a row the database refuses (the metamodel holds a few initial rows twice)
	 * does not keep the others out.
	 */
	private static void insertInitialMos(List<ObjectType> createdTypes) {
		for (ObjectType objectType : createdTypes) {
			// the calendar dimension's days are made by its type rather than held as initial rows
			List<ManagedObject> initialMos = objectType == DTimeType.INSTANCE ? DTimeType.createInitialMos() : objectType.getInitialMos();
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
	 * The first user, its group (a TECH_USER row flagged as group) and its B-One module row, with the
	 * password as the client sends it (base 64, then hashed, see AuthenticationAccess).
	 */
	private static void insertFirstUser(String login, String password) throws Exception {
		try (Db db = DbFactory.getDb()) {
			if (!db.getQueryBuilder(TechUserModuleType.INSTANCE, Constraints.and(
							Constraints.equal(TechUserModuleType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE),
							Constraints.equal(TechUserModuleType.TECH_USER_LOGIN, login)))
					.selectAll().getQuery().executeAsMoList().isEmpty()) {
				return;
			}
			Integer groupId = db.getNextId(TechUserType.INSTANCE, 1);
			Integer userId = db.getNextId(TechUserType.INSTANCE, 1);
			insert(db, TechUserType.INSTANCE,
					TechUserType.ID, groupId,
					TechUserType.CODE, "STANDIN_GROUP",
					TechUserType.NAME, "Stand-in group",
					TechUserType.LONG_NAME, "Group of the stand-in server's first user",
					TechUserType.IS_GROUP, TechUserType.USER_GROUP_FLAG,
					TechUserType.STATUS, TechUserType.ACTIVATED_STATUS,
					TechUserType.LANGUAGE_ISO_CODE, "en",
					TechUserType.TECH_USER_ENTITY_ID, TechEntityType.BRABETOR_SECURED_ENTITY_ID);
			insert(db, TechUserType.INSTANCE,
					TechUserType.ID, userId,
					TechUserType.CODE, FIRST_USER_CODE,
					TechUserType.NAME, "Stand-in user",
					TechUserType.LONG_NAME, "First user of the stand-in server",
					TechUserType.TECH_GROUP_ID, groupId,
					TechUserType.IS_GROUP, TechUserType.SIMPLE_USER_FLAG,
					TechUserType.STATUS, TechUserType.ACTIVATED_STATUS,
					TechUserType.LANGUAGE_ISO_CODE, "en",
					TechUserType.TECH_USER_ENTITY_ID, TechEntityType.BRABETOR_SECURED_ENTITY_ID);
			Date today = DateUtils.removeTimeFromDate(new Date());
			insert(db, TechUserModuleType.INSTANCE,
					TechUserModuleType.TECH_USER_ID, userId,
					TechUserModuleType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE,
					TechUserModuleType.TECH_USER_LOGIN, login,
					TechUserModuleType.TECH_USER_PASSWD, SecurityServiceUtils.encrypt(SecurityServiceUtils.encodeBase64(password)),
					TechUserModuleType.TECH_USER_PASSWD_MODIF_DATE, today,
					TechUserModuleType.TECH_USER_CREATION_DATE, today,
					TechUserModuleType.TECH_USER_MODULE_STATUS, TechUserModuleType.ACTIVATED_STATUS,
					TechUserModuleType.TECH_GROUP_ID, groupId,
					TechUserModuleType.TECH_RETRY_COUNT, 3);
			db.commit();
		}
	}

	/**
	 * The first user's profile, the one of the administrator of a new install: the metamodel's full
	 * access profile ({@link TechProfileType#MO_FULL_ACCESS}, whose initial TechProfileRights rows give
	 * every unit right at full access). The licence check still filters those rights on the client.
	 */
	private static void insertFirstUserProfile(String login) {
		try (Db db = DbFactory.getDb()) {
			ManagedObject userModule = db.getQueryBuilder(TechUserModuleType.INSTANCE, Constraints.and(
							Constraints.equal(TechUserModuleType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE),
							Constraints.equal(TechUserModuleType.TECH_USER_LOGIN, login)))
					.selectAll().getQuery().executeAsMoList().get(0);
			Integer userId = userModule.get(TechUserModuleType.TECH_USER_ID);
			if (!db.getQueryBuilder(TechUserProfileType.INSTANCE, Constraints.and(
							Constraints.equal(TechUserProfileType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE),
							Constraints.equal(TechUserProfileType.TECH_GUID, userId)))
					.selectAll().getQuery().executeAsMoList().isEmpty()) {
				return;
			}
			insert(db, TechUserProfileType.INSTANCE,
					TechUserProfileType.TECH_PROFILE_ID, TechProfileType.MO_FULL_ACCESS.getId(),
					TechUserProfileType.TECH_GUID, userId,
					TechUserProfileType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE);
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
