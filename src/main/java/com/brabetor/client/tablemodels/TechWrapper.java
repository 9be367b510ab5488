/*
 * Finds table model instances for a table type and turns their stored XML into column descriptions
 * for tables. Instances come from queries through a MoAccess, and for listing and id lookups also
 * from the initial managed objects held by the instance types. getInstance creates one shared
 * wrapper lazily, while the test hooks replace it or build one with a given access and repository.
 * getDefaultTableModelInstance picks the id a table starts with, getTableModel resolves an id to a
 * column interface, and getInitializer passes the wrapper itself as the instance provider.
 */
package com.brabetor.client.tablemodels;

import com.brabetor.client.access.MoAccessFactory;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.table.TableInitializer;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.table.TechColumnInterface;
import com.brabetor.client.table.TechTableModelInterface;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.table.tablemodel.TableModel;
import com.brabetor.core.table.tablemodel.xml.parser.XmlTableModelParser;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.gui.table.TableInitializerImpl;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.misc.EntityFavoriteType;
import com.brabetor.tablemodel.BrabetorTableModelTypeRepository;
import com.brabetor.tablemodel.TableModelInstanceLgType;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;

public final class TechWrapper implements TableModelInstanceProvider {
	/**
	 * Created on the first getInstance call and replaced by resetInstanceJustForTest.
	 */
	private static TechWrapper instance = null;

	private final MoAccess moAccess;
	private final ObjectTypesRepository tableRepository;

	private TechWrapper() {
		moAccess = MoAccessFactory.create(ATRInternalFrame.getBOneContext());
		tableRepository = BrabetorTableModelTypeRepository.get();
	}

	private TechWrapper(MoAccess moAccess, ObjectTypesRepository tableRepository) {
		this.tableRepository = tableRepository;
		this.moAccess = moAccess;
	}

	public static TechWrapper getInstance() {
		if (null == instance) {
			instance = new TechWrapper();
		}
		return instance;
	}

	public static void resetInstanceJustForTest(TechWrapper techWrapper) {
		instance = techWrapper;
	}

	public static TechWrapper getInstanceForTest(MoAccess moAccess,
			ObjectTypesRepository tableRepository) {
		return new TechWrapper(moAccess, tableRepository);
	}

	/**
	 * The constraint equating TABLE_MODEL_ID with ID ties each language row to its instance row,
	 * and the query keeps only rows for this model name and the access locale's language.
	 */
	public InstanceName[] getTableModelInstances(ObjectType tableType) {
		List<ManagedObject> mos = moAccess.runQueries(moAccess
				.startQuery(
						TableModelInstanceLgType.INSTANCE,
						Constraints.and(new Constraint[] {
								Constraints.equal(TableModelInstanceLgType.TABLE_MODEL_ID,
										TableModelInstanceType.ID),
								Constraints.equal(
										TableModelInstanceType.MODEL_NAME,
										tableType.getName()),
								Constraints.equal(
										TableModelInstanceLgType.LANGUAGE_ISO_CODE,
										moAccess.getLocale().getLanguage()) })).selectAll());
		// look for mos in initialMos
		List<ManagedObject> initialMos = TableModelInstanceType.INSTANCE
				.getInitialMos();
		// Initial instances are matched by model name, then their language rows by instance id and
		// by language, and these rows are appended to the query results.
		List<ManagedObject> instanceMos = MoUtils.filter(initialMos,
				TableModelInstanceType.MODEL_NAME, tableType.getName());
		List<ManagedObject> initialLgMos = TableModelInstanceLgType.INSTANCE
				.getInitialMos();
		for (ManagedObject instanceMo : instanceMos) {
			List<ManagedObject> lgMos = MoUtils.filter(initialLgMos,
					TableModelInstanceLgType.TABLE_MODEL_ID,
					instanceMo.get(TableModelInstanceType.ID));
			// filter with language
			lgMos = MoUtils.filter(lgMos,
					TableModelInstanceLgType.LANGUAGE_ISO_CODE,
					moAccess.getLocale().getLanguage());
			mos.addAll(lgMos);
		}
		// Case-insensitive order on the localized name, so "alpha", "Beta", "gamma" stay in that
		// order.
		Collections.sort(mos, new Comparator<ManagedObject>() {
			@Override
			public int compare(ManagedObject lgMo1, ManagedObject lgMo2) {
				return lgMo1.get(TableModelInstanceLgType.NAME)
						.compareToIgnoreCase(lgMo2
								.get(TableModelInstanceLgType.NAME));
			}
		});
		// convert to name
		int i = 0;
		// Each language row becomes an InstanceName that wraps it, keeping the sorted order.
		InstanceName[] instanceNames = new InstanceName[mos.size()];
		for (ManagedObject lgMo : mos) {
			instanceNames[i++] = new InstanceNameImpl(lgMo);
		}
		return instanceNames;
	}

	@Override
	public Integer getDefaultTableModelInstance(ObjectType tableType) {
		// Result order: the first queried instance, in query order, that the current user has as a
		// favorite; otherwise the last one flagged IS_DEFAULT; otherwise the static default.
		// Example: instances 4 (default) and 9 (favorite) give 9, while 4 (default) and 7
		// (default) with no favorites give 7.
		int userId = moAccess.getUserId();
		List<ManagedObject> tableModelInstanceMos = moAccess.runQueries(moAccess
				.startQuery(
						TableModelInstanceType.INSTANCE,
						Constraints.equal(TableModelInstanceType.MODEL_NAME,
								tableType.getName())).select(
						TableModelInstanceType.ID).select(
						TableModelInstanceType.IS_DEFAULT));

		// Favorite rows of the current user with entity type id 113; their ENTITY_ID values are
		// compared with the instance ids below.
		List<ManagedObject> entityFavoriteMos = moAccess.runQueries(moAccess
				.startQuery(
						EntityFavoriteType.INSTANCE,
						Constraints.and(Constraints.equal(EntityFavoriteType.USER_ID, userId),
								Constraints.equal(
								EntityFavoriteType.ENTITY_TYPE_ID,
								113))));

		Set<Integer> favoriteTableModelIds = MoUtils.getDistinctValues(
				entityFavoriteMos, EntityFavoriteType.ENTITY_ID);

		// Returned as is when no queried instance is a favorite or flagged default.
		Integer defaultModelId = TableModelInstanceUtils
				.getStaticDefaultModelId(tableType);
		for (ManagedObject tableModelInstanceMo : tableModelInstanceMos) {
			Integer currentModelId = tableModelInstanceMo
					.get(TableModelInstanceType.ID);

			if (favoriteTableModelIds.contains(currentModelId)) {
				return currentModelId;
			}

			if (BooleanUtils.getBoolean(tableModelInstanceMo
					.get(TableModelInstanceType.IS_DEFAULT))) {
				defaultModelId = currentModelId;
			}
		}
		return defaultModelId;
	}

	@Override
	public TechTableModelInterface getTableModel(ObjectType tableType,
			Integer instanceId) {
		// Looks up the instance by type name and id in the database first; if none matches, it
		// falls back to initial objects with that id, not checked against the type name, and
		// returns null if neither has it. Only the first match is used.
		List<ManagedObject> mos = getInstanceMos(tableType, instanceId);
		if (mos.isEmpty()) {
			List<ManagedObject> matchingInstanceMos = getMatchingInstanceMos(instanceId);
			if (matchingInstanceMos.isEmpty()) {
				return null;
			}
			mos.addAll(matchingInstanceMos);
		}
		ManagedObject instanceMo = mos.get(0);
		return getTechTableModelInterface(tableType, instanceMo);
	}

	@Override
	public TechTableModelInterface getTechTableModelInterface(
			ObjectType tableType, final ManagedObject instanceMo) {
		// The dynamic-columns provider for the type names the object types to load, and they are
		// queried on every call; the XML is then parsed against the table type, the dynamic
		// columns type built from them, and the repository.
		String xml = instanceMo.get(TableModelInstanceType.XML);
		try {
			TableModels.DynamicColumnsProvider provider = TableModels
					.getDynamicColumns(tableType);
			MoSet moSet = loadAdditionalMos(provider, moAccess);
			ObjectType dynamicTableType = provider.getDynamicColumnsType(moSet);
			final TableModel tableModel = XmlTableModelParser.parse(
					new StringReader(xml), tableType, dynamicTableType,
					tableRepository);
			return getModelInterface(tableModel, instanceMo);
		} catch (MessageException e) {
			// an unparsable table model yields no model
			return null;
		}
	}

	/**
	 * Builds one select-all query per requested type and runs them in a single runQueries call,
	 * adding every result to a MoSet built for the access's locale; with no requested types an
	 * empty query array is passed.
	 */
	public static MoSet loadAdditionalMos(TableModels.DynamicColumnsProvider provider,
			MoAccess moAccess) {
		List<ObjectType> objectTypeList = provider.getRequestedTypesToLoad();
		List<MoQuery> queries = new ArrayList<MoQuery>();
		for (ObjectType objectType : objectTypeList) {
			queries.add(moAccess.startQuery(objectType).selectAll());
		}
		return MoSetBuilder
				.init(moAccess.getLocale())
				.addAll(moAccess.runQueries(queries
						.toArray(new MoQuery[queries.size()])))
				.getMoSet();
	}

	/**
	 * Searches initial instance objects by id alone, with no model name filter.
	 */
	private List<ManagedObject> getMatchingInstanceMos(Integer instanceId) {
		List<ManagedObject> initialMos = TableModelInstanceType.INSTANCE
				.getInitialMos();
		return MoUtils.filter(initialMos, TableModelInstanceType.ID, instanceId);
	}

	private List<ManagedObject> getInstanceMos(ObjectType tableType,
			Integer instanceId) {
		return moAccess.runQueries(moAccess.startQuery(
				TableModelInstanceType.INSTANCE,
				Constraints.and(Constraints.equal(TableModelInstanceType.MODEL_NAME,
						tableType.getName()), Constraints.equal(TableModelInstanceType.ID,
						instanceId))).selectAll());
	}

	/**
	 * Wraps a parsed model and its instance object: getColumns builds new column wrappers on each
	 * call in the model's column order, and getModelId unboxes the instance's ID into an int.
	 */
	public static TechTableModelInterface getModelInterface(
			final TableModel tableModel, final ManagedObject instanceMo) {
		return new TechTableModelInterface() {
			@Override
			public Collection<TechColumnInterface> getColumns() {
				List<TechColumnInterface> techModelColumns = new ArrayList<TechColumnInterface>();
				for (TableModel.Column column : tableModel.getColumns()) {
					techModelColumns.add(new TechColumnInterfaceImpl(column,
							tableModel));
				}
				return techModelColumns;
			}

			@Override
			public int getModelId() {
				Integer id = instanceMo.get(TableModelInstanceType.ID);
				return id;
			}

			// Returns an empty string both for an unknown group code and for a group with no name
			// in that language.
			public String getLocalizedGroupName(String groupCode, String lgCode) {
				TableModel.Group group = tableModel.getGroup(groupCode);
				if (null == group) {
					return "";
				}
				String localizedName = group.getLocalizedName(lgCode);
				return localizedName == null ? "" : localizedName;
			}
		};
	}

	/**
	 * Passes this wrapper as the TableModelInstanceProvider, with a description handler and locale
	 * taken from the access.
	 */
	public TableInitializer getInitializer(ObjectType tableType,
			JTable jTable, MoSet moSet) {
		return new TableInitializerImpl(tableType, jTable, this,
				BrabetorMoDescriptionHandler.getInstanceForCurrent(moAccess
						.getLocale()), moSet, moAccess.getLocale());
	}

	/**
	 * Presents one language row as a display name plus the id of the instance it belongs to.
	 */
	private static class InstanceNameImpl implements InstanceName {
		private final ManagedObject lgMo;

		private InstanceNameImpl(ManagedObject lgMo) {
			this.lgMo = lgMo;
		}

		public String getName() {
			return lgMo.get(TableModelInstanceLgType.NAME);
		}

		public Integer getInstanceId() {
			return lgMo.get(TableModelInstanceLgType.TABLE_MODEL_ID);
		}

	}

	/**
	 * Adapts one parsed column and keeps its model so the column's group can be looked up.
	 */
	private static class TechColumnInterfaceImpl implements
			TechColumnInterface {
		private final TableModel.Column column;
		private final TableModel tableModel;

		private TechColumnInterfaceImpl(TableModel.Column column, TableModel tableModel) {
			this.column = column;
			this.tableModel = tableModel;
		}

		@Override
		public Field getColumnField() {
			return column.getField();
		}

		@Override
		public TableModels.Accessor getColumnAccessor() {
			return column.getAccessor();
		}

		@Override
		public String getGroupCode() {
			return column.getGroupName();
		}

		@Override
		public String getGroupLocalizedName(String lgCode) {
			// An unknown group gives an empty string, but for a known group the localized name is
			// returned unchanged, even when absent, unlike getLocalizedGroupName in
			// getModelInterface.
			TableModel.Group group = tableModel.getGroup(column.getGroupName());
			if (group == null) {
				return "";
			}
			return group.getLocalizedName(lgCode);
		}

		@Override
		public boolean isVisible() {
			return column.isVisible();
		}

		@Override
		public boolean isExport() {
			return column.isExportable();
		}

		@Override
		public int getVisibleFormat() {
			// The visible and export formats are the column's precision and export precision.
			return column.getPrecision();
		}

		@Override
		public int getExportFormat() {
			return column.getExportPrecision();
		}

		public int getOrder() {
			return column.getOrder();
		}

		@Override
		public String getUserColumnName() {
			return column.getUserName();
		}

		@Override
		public String getUserLocalizedColumnName(String lgCode) {
			return column.getLocalizedUserName(lgCode);
		}

	}

}
