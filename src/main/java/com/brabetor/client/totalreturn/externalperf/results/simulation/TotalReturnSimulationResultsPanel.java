/*
 * Shows the results of a total-return or statistics simulation in a read-only Swing panel. The
 * constructor gathers result rows and lookup data into a local MoSet, builds a
 * TotalReturnResultsPanel over that set, and then lays it out. The table layout is not read from
 * storage. Each time a table model is requested, the inner provider builds the column list from
 * the simulation flags and indicator ids, writes it as XML into a TableModelInstance managed
 * object, and parses it back. Elementary results for a selected row are read from the MoSet given
 * to the constructor, filtered by that row's indicator begin and end dates.
 */
package com.brabetor.client.totalreturn.externalperf.results.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.table.TableInitializer;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.table.TechTableModelInterface;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.totalreturn.externalperf.results.TotalReturnElementaryResultsPanel;
import com.brabetor.client.totalreturn.externalperf.results.TotalReturnResultsPanel;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.table.tablemodel.TableModel;
import com.brabetor.core.table.tablemodel.TableModelBuilder;
import com.brabetor.core.table.tablemodel.xml.parser.XmlTableModelParser;
import com.brabetor.core.table.tablemodel.xml.writer.XmlTableModelWriter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.table.TableInitializerImpl;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfOverPeriodIndicType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnElementaryResultType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TIndicatorCategoryLgType;
import com.brabetor.metamodel.typology.TIndicatorCategoryType;
import com.brabetor.metamodel.typology.TIndicatorInstances;
import com.brabetor.metamodel.typology.TIndicatorLgType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.typology.TNavPriceAssocLgType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeLgType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TShareClassLgType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeLgType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationDayLgType;
import com.brabetor.metamodel.typology.TValuationDayType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TKIIDFundTypeType;
import com.brabetor.metamodel.typology.internaltypology.TMarReferenceType;
import com.brabetor.metamodel.typology.internaltypology.TPerfSettingValuationTypeType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;
import com.brabetor.tablemodel.BrabetorTableModelTypeRepository;
import com.brabetor.tablemodel.DefaultPrecisionVisitor;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.restitution.totalreturn.GrossReturnResultsTableMapping;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultMapping;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;
import com.google.common.primitives.Ints;

import java.awt.BorderLayout;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

/**
 * Nothing shown here edits the displayed data: isModified always returns false and commit returns
 * false without saving anything.
 */
public class TotalReturnSimulationResultsPanel extends AbstractJMoPanel {
	private final TotalReturnResultsPanel totalReturnResultsPanel;
	/**
	 * Caller's set. Its TotalReturnResultsTableType rows are added to localMoSet.
	 * ElementaryResultProviderForSimulation reads its TotalReturnElementaryResultType rows
	 * directly, not through localMoSet.
	 */
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final String language;
	/**
	 * Null until loadData runs. TotalReturnSimulationResultsModelUtils.init and the results panel
	 * both receive it, so loadData has to come first in the constructor.
	 */
	private MoSet localMoSet;

	/**
	 * The order of steps matters: fields, then data, then utils init, then language, then the
	 * results panel, then layout. The panel is built from localMoSet and may ask the provider for
	 * a table model, which reads language.
	 */
	public TotalReturnSimulationResultsPanel(final MoSet moSet, final boolean isTotalReturn, final boolean isStatistics, final boolean withReference, final Integer entityTypeId, final int[] indicatorIds, final MoAccess moAccess) {
		this.moSet = moSet;
		this.moAccess = moAccess;

		// Fills localMoSet. Both the next line and the results panel construction below would
		// otherwise receive null.
		loadData();
		TotalReturnSimulationResultsModelUtils.init(localMoSet, moAccess.getLocale());

		// The provider's addColumn and getGroupBuilder label headers and groups in this language.
		// It is assigned before the results panel is created, so the field is already set if that
		// panel builds its table model straight away.
		this.language = moAccess.getLocale().getLanguage();

		// The flags and indicator ids are stored in the provider. They decide the result table's
		// columns each time a model is requested.
		final TRSimulationResultsModelInstanceProvider simulationResultsModelInstanceProvider = new TRSimulationResultsModelInstanceProvider(isTotalReturn, isStatistics, withReference, entityTypeId, indicatorIds);
		totalReturnResultsPanel = new TotalReturnResultsPanel(localMoSet, moAccess, simulationResultsModelInstanceProvider, new ElementaryResultStrategyForSimulation(), true);

		createLayout();
	}

	/**
	 * Builds one MoSet for the results panel. It holds the simulation result rows, cached lookup
	 * types with their Lg companions, the initial rows of four internal typologies, and four
	 * queries that fetch only the selected columns. The queries are portfolios under the
	 * without-GIPS constraint, share classes with PORTF_SHARE_ID above -1 joined to their
	 * portfolio under the same constraint, benchmarks filtered by getWithoutEQABlankBenchmark, and
	 * composite indexes without a filter.
	 */
	protected void loadData() {
		localMoSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moSet.getAll(TotalReturnResultsTableType.INSTANCE))
				.addAll(moAccess.getFromCache(new ObjectType[] {
						TNavPriceAssocType.INSTANCE, TNavPriceAssocLgType.INSTANCE,
						TSourceHoldingType.INSTANCE, TSourceHoldingLgType.INSTANCE,
						TNavTypeType.INSTANCE, TNavTypeLgType.INSTANCE,
						TValuationPointType.INSTANCE,
						TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE,
						TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE,
						TSharesTypeType.INSTANCE, TSharesTypeLgType.INSTANCE,
						TShareClassType.INSTANCE, TShareClassLgType.INSTANCE,
						TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE,
						TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE,
						TIndicatorCategoryType.INSTANCE, TIndicatorCategoryLgType.INSTANCE,
						TIndicatorType.INSTANCE, TIndicatorLgType.INSTANCE,
						TechUserType.INSTANCE,
						TValuationDayType.INSTANCE, TValuationDayLgType.INSTANCE }))
				.addAll(TKIIDFundTypeType.INSTANCE.getInitialMos())
				.addAll(TMarReferenceType.INSTANCE.getInitialMos())
				.addAll(TPerfSettingValuationTypeType.INSTANCE.getInitialMos())
				.addAll(TStatisticsExcessReturnGeometricType.INSTANCE.getInitialMos())
				.addAll(moAccess.runQueries(new MoQuery[] {
						moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
								.select(PortfolioType.ID).select(PortfolioType.IS_ALIVE).select(PortfolioType.PORTFOLIO_TYPE).select(PortfolioType.APPROVAL_TO_DATE)
								.select(PortfolioType.NAME).select(PortfolioType.CODE),
						moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.and(new Constraint[] { Constraints.strictlyGreaterThan(
								new ValueOperand(-1, PortfolioShareClassType.PORTF_SHARE_ID)),
								Constraints.equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID), PortfolioConstraints.getWithoutGipsConstraint() }))
								.select(PortfolioShareClassType.PSH_CODE).select(PortfolioShareClassType.NAME).select(PortfolioShareClassType.SHARE_CLASS_ID).select(PortfolioShareClassType.SHARE_TYPE_ID)
								.select(PortfolioShareClassType.PORTF_ID).select(PortfolioShareClassType.CURRENCY_ID).select(PortfolioShareClassType.MAR_LEVEL).select(PortfolioShareClassType.RISK_FREE_RATE_ID),
						moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.getWithoutEQABlankBenchmark())
								.select(BenchmarkType.CALC_SETTING_ID).select(BenchmarkType.BENCH_NAME).select(BenchmarkType.BENCH_CODE).select(BenchmarkType.CURRENCY_ID),
						moAccess.startQuery(CompositeIndexType.INSTANCE)
								.select(CompositeIndexType.CALC_SETTING_ID).select(CompositeIndexType.INDEX_NAME).select(CompositeIndexType.INDEX_CODE).select(CompositeIndexType.CURRENCY_ID) }))
				.getMoSet();
	}

	/**
	 * With a BorderLayout, add with no constraint places the results panel in the centre, so it
	 * fills this panel.
	 */
	protected void createLayout() {
		this.setLayout(new BorderLayout());
		add(totalReturnResultsPanel);

		// Refreshes the filter panel with all four arguments null, then clears its filters, before
		// the first tab is selected.
		totalReturnResultsPanel.resultFilterPanel.refresh(null, null, null, null);
		totalReturnResultsPanel.resultFilterPanel.clearFilters();
		totalReturnResultsPanel.selectFirstTab();
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	/**
	 * Supplies the results panel with a single generated table model (id MODEL_ID). Its columns
	 * come from the simulation flags, not from stored instances. Nothing is cached, so every
	 * getTableModel call rebuilds the column list and reparses its XML.
	 */
	private class TRSimulationResultsModelInstanceProvider implements TableModelInstanceProvider {
		/**
		 * The id returned as the default instance and given to the generated TableModelInstance.
		 */
		private final static int MODEL_ID = 0;
		private final static String MODEL_NAME = "Simulation";
		/**
		 * Export precision for every column except the portfolio begin and end value columns,
		 * which get 0.
		 */
		private final static int EXPORT_PRECISION = 12;
		private final boolean isTotalReturn;
		private final boolean isStatistics;
		private final boolean withReference;
		private final Integer entityTypeId;
		/**
		 * Checked with contains for single ids (for example 163, 164, 166, 167, 168) and with
		 * containsAll for the group 169 to 172, so the order of ids does not matter.
		 */
		private final List<Integer> indicatorIds;

		private TRSimulationResultsModelInstanceProvider(final boolean isTotalReturn, final boolean isStatistics, final boolean withReference, final Integer entityTypeId, final int[] indicatorIds) {
			this.isTotalReturn = isTotalReturn;
			this.isStatistics = isStatistics;
			this.withReference = withReference;
			this.entityTypeId = entityTypeId;
			// Ints.asList gives a List view of the int array, so contains(163) compares boxed
			// Integers by value.
			this.indicatorIds = Ints.asList(indicatorIds);
		}

		@Override
		public TableInitializer getInitializer(final ObjectType tableType, final JTable jTable, final MoSet moSet) {
			return new TableInitializerImpl(tableType, jTable, this, BrabetorMoDescriptionHandler.getInstanceForCurrent(moAccess.getLocale()), moSet, moAccess.getLocale());
		}

		@Override
		public InstanceName[] getTableModelInstances(final ObjectType tableType) {
			return null;
		}

		/**
		 * The only instance this provider knows, so the panel always falls back to it.
		 */
		@Override
		public Integer getDefaultTableModelInstance(final ObjectType tableType) {
			return MODEL_ID;
		}

		@Override
		public TechTableModelInterface getTableModel(final ObjectType tableType, final Integer instanceId) {
			final ManagedObject instanceMo = getTableModelInstanceMo();

			final String xml = instanceMo.get(TableModelInstanceType.XML);
			try {
				// The dynamic-columns type depends on extra MOs that TechWrapper loads through
				// moAccess. The parser needs that type to resolve columns outside the static table
				// type.
				final TableModels.DynamicColumnsProvider provider = TableModels.getDynamicColumns(tableType);
				final MoSet myMoSet = TechWrapper.loadAdditionalMos(provider, moAccess);
				final ObjectType dynamicTableType = provider.getDynamicColumnsType(myMoSet);

				final TableModel tableModel = XmlTableModelParser.parse(new StringReader(xml), tableType, dynamicTableType, BrabetorTableModelTypeRepository.get());
				return TechWrapper.getModelInterface(tableModel, instanceMo);
			} catch (MessageException e) {
				// A parse or load failure gives the caller null instead of a model, and the
				// exception is dropped.
				return null;
			}
		}

		@Override
		public TechTableModelInterface getTechTableModelInterface(final ObjectType tableType, final ManagedObject instanceMo) {
			return getTableModel(tableType, -1);
		}

		/**
		 * Turns the chosen field list into a ManagedObject holding the model as XML. Fields go
		 * into the builder in list order, and each field's position idx becomes its column index.
		 * So for fields [ENTITY_TYPE_ID, ENTITY_ID, ...], ENTITY_ID is column 1 whether it lands
		 * in a group or at top level.
		 */
		private ManagedObject getTableModelInstanceMo() {
			final TableModelInstance tableModelInstance = createTableModelInstance();
			// Keyed by group name, so all fields of one group share one GroupBuilder. It is local,
			// so groups are rebuilt on every call.
			final Map<String, TableModelBuilder.GroupBuilder> groupBuilders = new HashMap<String, TableModelBuilder.GroupBuilder>();
			final TableModelBuilder.ModelBuilder tableModelBuilder = TableModelBuilder.createModelInstance(TotalReturnResultsTableType.INSTANCE.getName(), TotalReturnResultsTableType.INSTANCE, null);
			for (int idx = 0; idx < tableModelInstance.getFields().size(); idx++) {
				final Field field = tableModelInstance.getFields().get(idx);
				final TableModelBuilder.GroupBuilder groupBuilder = getGroupBuilder(field, tableModelBuilder, groupBuilders);
				if (groupBuilder != null) {
					addColumn(groupBuilder, idx, field);
				} else {
					addColumn(tableModelBuilder, idx, field);
				}
			}

			// Marked as a system model that is not the default, with the name "Simulation" as both
			// code and description. The XML comes from the builder filled in the loop above.
			return ManagedObjectBuilder.init(TableModelInstanceType.INSTANCE)
					.set(TableModelInstanceType.ID, tableModelInstance.getId())
					.set(TableModelInstanceType.CODE, tableModelInstance.getNameEn())
					.set(TableModelInstanceType.DESCRIPTION, tableModelInstance.getNameEn())
					.set(TableModelInstanceType.IS_DEFAULT, Boolean.FALSE)
					.set(TableModelInstanceType.IS_SYSTEM, Boolean.TRUE)
					.set(TableModelInstanceType.MODEL_NAME, TotalReturnResultsTableType.INSTANCE.getName())
					.set(TableModelInstanceType.XML, XmlTableModelWriter.write(tableModelBuilder.getTableModelInstance()))
					.getMo();
		}

		/**
		 * Accepts either a GroupBuilder or the top-level ModelBuilder, since both are passed in as
		 * ColumnBuilder.
		 */
		private void addColumn(final TableModelBuilder.ColumnBuilder columnBuilder, final int idx, final Field field) {
			final DefaultPrecisionVisitor visitor = new DefaultPrecisionVisitor();
			field.safeVisitField(visitor); //Precision 0 for the portfolio begin and end perf values
			// The begin and end value columns get 0 for both display and export precision. Every
			// other field gets the visitor's precision for display and EXPORT_PRECISION (12) for
			// export. The last argument is true for these two fields; otherwise it is true only
			// for a DoubleField.
			if (TotalReturnResultsTableType.PTF_PERF_VALUE_BEGIN.equals(field) || TotalReturnResultsTableType.PTF_PERF_VALUE_END.equals(field)) {
				columnBuilder.addColumn(field.getName(), idx, true, true, 0, 0, "", "", null, "", "", true);
			} else {
				columnBuilder.addColumn(field.getName(), idx, true, true, visitor.getPrecision(), EXPORT_PRECISION, "", "", null, "", "", field instanceof DoubleField);
			}
			// Starts from the per-field header override in the utils map. If that map has no
			// entry, header is null and the column keeps its default label.
			String header = TotalReturnSimulationResultsModelUtils.FIELDS_I18N_EXCEPTIONS.get(field);
			// For entity types other than portfolio share and portfolio, the two NAV columns take
			// the bench/index headers from ATRResource, replacing any map entry.
			if (!isShareData()) {
				if (TotalReturnResultsTableType.PTF_PERF_NAV_BEGIN.equals(field)) {
					header = ATRResource.getString("totalReturn.simulation.results.field.benchIndex.ptfPerfNavBegin"); //$NON-NLS-1$
				}
				if (TotalReturnResultsTableType.PTF_PERF_NAV_END.equals(field)) {
					header = ATRResource.getString("totalReturn.simulation.results.field.benchIndex.ptfPerfNavEnd"); //$NON-NLS-1$
				}
			}
			if (header != null) {
				columnBuilder.setI18NColumn(language, header);
			}
		}

		/**
		 * Returns null for fields with no group in FIELDS_GROUP_ASSOCIATIONS, which the caller
		 * then adds at top level. A group is created and labelled in the current language the
		 * first time one of its fields appears, and the same builder is returned for later fields
		 * of that group.
		 */
		private TableModelBuilder.GroupBuilder getGroupBuilder(final Field field, final TableModelBuilder.ModelBuilder tableModelBuilder,
				final Map<String, TableModelBuilder.GroupBuilder> groupBuilders) {
			final String groupName = TotalReturnSimulationResultsModelUtils.FIELDS_GROUP_ASSOCIATIONS.get(field);
			if (groupName != null) {
				TableModelBuilder.GroupBuilder groupBuilder = groupBuilders.get(groupName);
				if (groupBuilder != null) {
					return groupBuilder;
				}
				groupBuilder = tableModelBuilder.addGroup(groupName);
				groupBuilder.setI18N(language, TotalReturnSimulationResultsModelUtils.GROUP_TRANSLATIONS.get(groupName));
				groupBuilders.put(groupName, groupBuilder);
				return groupBuilder;
			}
			return null;
		}

		/**
		 * Chooses the result columns in display order. Identifier and currency columns come first,
		 * then date columns, then portfolio, reference and excess-return figures, share-specific
		 * details, cash-flow and benchmark figures tied to indicator ids, risk-free rate, the
		 * per-indicator fields, and last the high-water-mark and capital columns.
		 */
		private TableModelInstance createTableModelInstance() {
			final TableModelInstance tableModelInstance = new TableModelInstance(MODEL_ID, MODEL_NAME, MODEL_NAME);
			// Statistics-only mode swaps the performance dates for indicator dates. With
			// isStatistics true and isTotalReturn false, the date columns are PERF_FREQUENCY_ID,
			// INDIC_BEGIN_DATE and INDIC_END_DATE. With both flags true, they are
			// PERF_FREQUENCY_ID, PERF_BEGIN_DATE, INDIC_BEGIN_DATE and PERF_END_DATE. With both
			// flags false, only PERF_BEGIN_DATE and PERF_END_DATE.
			final boolean isOnlyStatistics = isStatistics && !isTotalReturn;

			tableModelInstance.add(TotalReturnResultsTableType.ENTITY_TYPE_ID);
			tableModelInstance.add(TotalReturnResultsTableType.ENTITY_ID);
			tableModelInstance.add(TotalReturnResultsTableType.REF_ENTITY_TYPE_ID);
			tableModelInstance.add(TotalReturnResultsTableType.REF_ID);
			tableModelInstance.add(TotalReturnResultsTableType.CURRENCY_ID);

			if (isStatistics) {
				tableModelInstance.add(TotalReturnResultsTableType.PERF_FREQUENCY_ID);
			}

			if (!isOnlyStatistics) {
				tableModelInstance.add(TotalReturnResultsTableType.PERF_BEGIN_DATE);
			}
			if (isStatistics) {
				tableModelInstance.add(TotalReturnResultsTableType.INDIC_BEGIN_DATE);
			}
			if (!isOnlyStatistics) {
				tableModelInstance.add(TotalReturnResultsTableType.PERF_END_DATE);
			}
			if (isOnlyStatistics) {
				tableModelInstance.add(TotalReturnResultsTableType.INDIC_END_DATE);
			}

			tableModelInstance.add(TotalReturnResultsTableType.FREQUENCY_ID);
			tableModelInstance.add(TotalReturnResultsTableType.PERF_CURRENCY_ID);
			tableModelInstance.add(TotalReturnResultsTableType.ENTITY_INCEPTION_DATE);

			// Value, average-value and gross columns appear only for share or portfolio entities.
			// Other entity types get just the NAV and net performance columns.
			if (isTotalReturn) {
				if (isShareData()) {
					tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_VALUE_BEGIN);
					tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_VALUE_END);
					tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_VALUE_AVG);
				}
				tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_NAV_BEGIN);
				tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_NAV_END);
				tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_NET);
				tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_ANNUAL_NET);
				if (isShareData()) {
					tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_GROSS);
					tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_ANNUAL_GROSS);
				}
			}

			// Reference columns need withReference, and they also need either share data or a mode
			// that is not statistics-only. For example, a benchmark entity in statistics-only mode
			// gets none, even with withReference true.
			if (withReference && (isShareData() || !isOnlyStatistics)) {
				tableModelInstance.add(TotalReturnResultsTableType.REF_PERF_VALUE_BEGIN);
				tableModelInstance.add(TotalReturnResultsTableType.REF_PERF_VALUE_END);
				tableModelInstance.add(TotalReturnResultsTableType.REF_PERF_NET);
				tableModelInstance.add(TotalReturnResultsTableType.REF_PERF_ANNUAL_NET);
			}

			if (isTotalReturn) {
				tableModelInstance.add(TotalReturnResultsTableType.EXCESS_RETURN_NET);
				tableModelInstance.add(TotalReturnResultsTableType.EXCESS_RETURN_ANNUAL_NET);
				if (isShareData()) {
					tableModelInstance.add(TotalReturnResultsTableType.EXCESS_RETURN_GROSS);
					tableModelInstance.add(TotalReturnResultsTableType.EXCESS_RETURN_ANNUAL_GROSS);
				}
				tableModelInstance.add(TotalReturnResultsTableType.STATS_EXCESS_RETURN_GEOMETRIC);
			}

			tableModelInstance.add(TotalReturnResultsTableType.ANNUALISATION_BASIS);

			// These source, NAV, backfill, B-to-A and period-flag columns apply to share or
			// portfolio entities only. VALUATION_TYPE_ID is added only when statistics are also
			// requested.
			if (isShareData()) {
				tableModelInstance.add(TotalReturnResultsTableType.SOURCE_HOLDING_ID);
				tableModelInstance.add(TotalReturnResultsTableType.NAV_TYPE_ID);
				tableModelInstance.add(TotalReturnResultsTableType.NAV_PRICE_ASSOC_ID);
				tableModelInstance.add(TotalReturnResultsTableType.BACKFILL_USED);
				tableModelInstance.add(TotalReturnResultsTableType.B_TO_A_USED);
				tableModelInstance.add(TotalReturnResultsTableType.B_TO_A_THRESHOLD);
				tableModelInstance.add(TotalReturnResultsTableType.B_TO_A_THRESHOLD_DATE);
				tableModelInstance.add(TotalReturnResultsTableType.A_SHARE_ID);
				if (isStatistics) {
					tableModelInstance.add(TotalReturnResultsTableType.VALUATION_TYPE_ID);
				}
				tableModelInstance.add(TotalReturnResultsTableType.DISCONTINUOUS_LIFE_PERIOD);
				tableModelInstance.add(TotalReturnResultsTableType.PARTIAL_PERIOD);
			}

			// Indicator 163 sets dietz, which adds four DIETZ columns here and a Dietz gross field
			// per gross-return indicator in the loop below. Indicator 164 sets irr. Either one
			// adds the four cash-flow columns.
			final boolean dietz = indicatorIds.contains(163);
			final boolean irr = indicatorIds.contains(164);
			if (isShareData()) {
				if (dietz) {
					tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_NET_DIETZ);
					tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_GROSS_DIETZ);
					tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_ANNUAL_NET_DIETZ);
					tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_ANNUAL_GROSS_DIETZ);
				}
				if (irr) {
					tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_NET_IRR_NOT_ANNUALISED);
					tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_GROSS_IRR_NOT_ANNUALISED);

					tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_NET_IRR);
					tableModelInstance.add(TotalReturnResultsTableType.PTF_PERF_GROSS_IRR);
				}
				if (dietz || irr) {
					tableModelInstance.add(TotalReturnResultsTableType.SUBSCRIPTIONS);
					tableModelInstance.add(TotalReturnResultsTableType.REDEMPTIONS);
					tableModelInstance.add(TotalReturnResultsTableType.NET_TOTAL_CASH_FLOW);
					tableModelInstance.add(TotalReturnResultsTableType.NET_TOTAL_WEIGHTED_CASH_FLOW);
				}
				// Indicators 166 and 167 each add their own three benchmark columns, and only for
				// share or portfolio entities.
				if (indicatorIds.contains(166)) {
					tableModelInstance.add(TotalReturnResultsTableType.BENCH_IRR);
					tableModelInstance.add(TotalReturnResultsTableType.BENCH_IRR_NOT_ANNUALISED);
					tableModelInstance.add(TotalReturnResultsTableType.BENCH_NAV_END);
				}
				if (indicatorIds.contains(167)) {
					tableModelInstance.add(TotalReturnResultsTableType.BENCH_IRR_PLUS);
					tableModelInstance.add(TotalReturnResultsTableType.BENCH_IRR_PLUS_NOT_ANNUALISED);
					tableModelInstance.add(TotalReturnResultsTableType.SCALING_FACTOR);
				}
			}

			if (isStatistics) {
				tableModelInstance.add(TotalReturnResultsTableType.RISK_FREE_RATE_ID);
				tableModelInstance.add(TotalReturnResultsTableType.RISK_FREE_RATE);
			}

			// In total-return mode without statistics, only ids in
			// TOTAL_RETURN_STATISTIC_INDICATORS are kept for this loop. The flag checks above and
			// below still use the full indicatorIds.
			List<Integer> localIndicatorIds = indicatorIds;
			if (isTotalReturn && !isStatistics) {
				localIndicatorIds = getTotalReturnIndicatorIds();
			}
			// Each id is resolved in this order. First, an entry in PERF_INDICATORS_FIELDS adds
			// all of its fields. Next, a gross-return mapping adds the gross field, the Dietz
			// gross field when dietz is set, and the fees amount field. Finally, the indicator key
			// is mapped to a PortfOverPeriodIndic field and then to its result table field. An id
			// with none of these adds nothing.
			for (int indicatorId : localIndicatorIds) {
				if (TotalReturnSimulationResultsModelUtils.PERF_INDICATORS_FIELDS.containsKey(indicatorId)) {
					for (final Field field : TotalReturnSimulationResultsModelUtils.PERF_INDICATORS_FIELDS.get(indicatorId)) {
						tableModelInstance.add(field);
					}
				} else {
					final Field grossReturnField = GrossReturnResultsTableMapping.getGrossReturnField(indicatorId);
					if (grossReturnField != null) {
						tableModelInstance.add(grossReturnField);
						if (dietz) {
							tableModelInstance.add(GrossReturnResultsTableMapping.getDietzGrossReturnField(indicatorId));
						}
						tableModelInstance.add(GrossReturnResultsTableMapping.getFeesAmountField(indicatorId));
					} else {
						// A null from this lookup skips the indicator, so unknown ids are ignored
						// rather than failing.
						final Field resultField = TIndicatorInstances.getFieldFromIndicatorKey(KeyBuilder.createSingle(TIndicatorType.INSTANCE, indicatorId), PortfOverPeriodIndicType.INSTANCE);
						if (resultField != null) {
							tableModelInstance.add(TotalReturnResultMapping.findTableField(resultField));
						}
					}
				}
			}
			// Indicator 168 adds the four crystallization and high-water-mark columns, and only
			// for share or portfolio entities.
			final boolean highWaterMark = indicatorIds.contains(168);
			if (isShareData() && highWaterMark) {
				tableModelInstance.add(TotalReturnResultsTableType.CRYSTALLIZATION_FREQUENCY_ID);
				tableModelInstance.add(TotalReturnResultsTableType.CRYSTALLIZATION_VAL_DAY_ID);
				tableModelInstance.add(TotalReturnResultsTableType.HIGH_WATER_MARK);
				tableModelInstance.add(TotalReturnResultsTableType.HIGH_WATER_MARK_DATE);
			}

			// All four ids 169, 170, 171 and 172 must be present. With only three of them, for
			// example 169, 170 and 171, none of these eleven capital columns is added.
			final boolean illiquidAsset = indicatorIds.containsAll(Arrays.asList(169, 170, 171, 172));
			if (isShareData() && illiquidAsset) {
				tableModelInstance.add(TotalReturnResultsTableType.PAID_IN_CAPITAL);
				tableModelInstance.add(TotalReturnResultsTableType.PAID_IN_CAPITAL_FEE_EXCLUDED);
				tableModelInstance.add(TotalReturnResultsTableType.DPI);
				tableModelInstance.add(TotalReturnResultsTableType.RVPI);
				tableModelInstance.add(TotalReturnResultsTableType.TVPI);
				tableModelInstance.add(TotalReturnResultsTableType.PIC_MULTIPLE);
				tableModelInstance.add(TotalReturnResultsTableType.COMMITTED_CAPITAL);
				tableModelInstance.add(TotalReturnResultsTableType.UNCALLED_COMMITMENT);
				tableModelInstance.add(TotalReturnResultsTableType.CUMULATED_DISTRIBUTIONS);
				tableModelInstance.add(TotalReturnResultsTableType.CUMULATED_RECALLABLE_ROC);
				tableModelInstance.add(TotalReturnResultsTableType.CUMULATED_NON_RECALLABLE_ROC);
			}
			return tableModelInstance;
		}

		/**
		 * Keeps the caller's order and any repeated ids, and drops every id not in
		 * TOTAL_RETURN_STATISTIC_INDICATORS. An empty result means the indicator loop adds no
		 * columns.
		 */
		private List<Integer> getTotalReturnIndicatorIds() {
			final List<Integer> totalReturnIndicatorIds = new ArrayList<Integer>();
			for (int indicatorId : indicatorIds) {
				if (TotalReturnSimulationResultsModelUtils.TOTAL_RETURN_STATISTIC_INDICATORS.contains(indicatorId)) {
					totalReturnIndicatorIds.add(indicatorId);
				}
			}
			return totalReturnIndicatorIds;
		}

		/**
		 * True only for entity types PORTF_SHARE and PORTFOLIO. A null entityTypeId gives false, assuming
		 * IntegerUtils.equals compares the values.
		 */
		private boolean isShareData() {
			return IntegerUtils.equals(TEntityTypeType.PORTF_SHARE, entityTypeId) || IntegerUtils.equals(TEntityTypeType.PORTFOLIO, entityTypeId);
		}
	}

	/**
	 * Gives the results panel a simulation-backed provider for total-return elementary results,
	 * and the NULL provider for KIID.
	 */
	public class ElementaryResultStrategyForSimulation
			implements TotalReturnElementaryResultsPanel.ElementaryResultStrategy {
		@Override
		public TotalReturnElementaryResultsPanel.ElementaryResultProvider getTotalReturnProvider() {
			return new ElementaryResultProviderForSimulation();
		}

		@Override
		public TotalReturnElementaryResultsPanel.ElementaryResultProvider getKIIDProvider() {
			// The shared NULL provider, so the KIID side gets no simulation data.
			return TotalReturnElementaryResultsPanel.ElementaryResultProvider.NULL;
		}
	}

	/**
	 * Serves elementary results from the caller's moSet instead of querying storage.
	 */
	private class ElementaryResultProviderForSimulation
			implements TotalReturnElementaryResultsPanel.ElementaryResultProvider {
		@Override
		public List<ManagedObject> load(final ManagedObject selectedMo) {
			return moSet.getAll(TotalReturnElementaryResultType.INSTANCE, TotalReturnElementaryResultsPanel.getElementaryResultFilter(selectedMo,
					selectedMo.get(TotalReturnResultsTableType.INDIC_BEGIN_DATE), selectedMo.get(TotalReturnResultsTableType.INDIC_END_DATE)));
		}

		@Override
		public void reset(final MoSet moSet, final List<ManagedObject> managedObjects) {
			moSet.reset(new ObjectType[] { TotalReturnElementaryResultType.INSTANCE }, managedObjects);
		}

		@Override
		public int getFirstTabIndex() {
			return 0;
		}
	}
}
