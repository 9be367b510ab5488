/*
 * Builds a tabbed Swing panel that shows the audit history of one benchmark. The constructor reads
 * the benchmark id and loads everything the tabs need into one local MoSet. That set holds cached
 * typology and user objects, the audit-linked rows, the benchmark, its definitions, its
 * free-characteristic audit rows and calculation-setting names. When audit comments are enabled it
 * also holds the matching comment associations and comments. createLayout then looks only at that
 * set to decide which tabs to add, so loadData must run before it. Every tab panel gets the same
 * MoSet and MoAccess.
 */
package com.brabetor.client.datamgt.benchmark.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.AuditTablePanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.benchmark.BenchmarkTypogenAuditType;
import com.brabetor.metamodel.benchmark.BenchmarkTypogenType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

public class BenchmarkAuditPanel extends JPanel {

	private final MoAccess moAccess;

	static final String TAB_CHARAC = ATRResource.getString("characteristics.label");
	static final String TAB_DEFINITION = ATRResource.getString("bmkWeight.def");
	static final String TAB_REBALANCING = ATRResource.getString("benchmark.rebalancing");
	static final String FREE_TYPO_HISTORY_TITLE = ATRResource.getString("typogen.title");

	/**
	 * Filled once by loadData and null before that; hasAudit, hasFreeTypo and every tab panel read
	 * from it.
	 */
	private MoSet localMoSet;

	public BenchmarkAuditPanel(MoAccess moAccess, ManagedObject benchMo) {
		this.moAccess = moAccess;

		Integer benchId = benchMo.get(BenchmarkType.BENCH_ID);

		// Seeded with the benchmark and benchmark-definition types and processed against the types
		// repository; loadData fetches its typo types from the cache.
		LinkedTypesProvider typesProvider = LinkedTypesProvider
				.initialise(BenchmarkType.INSTANCE,BenchmarkDefinitionType.INSTANCE)
				.process(BrabetorTypesRepository.get());

		loadData(moAccess, benchId, typesProvider);
		createLayout();
	}

	private void loadData(MoAccess moAccess, Integer benchId, LinkedTypesProvider typesProvider) {
		MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale());

		// Audit-linked rows are matched on parent id plus the benchmark parent entity type. The
		// same constraint is passed into the benchmark comment queries so that comments follow the
		// same rows.
		Constraint constraint = Constraints.and(
				Constraints.equal(AuditLinkedType.PARENT_ID, benchId),
				Constraints.equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK)
		);

		builder
				.addAll(moAccess.getFromCache(typesProvider.getTypoTypes()))
				.addAll(moAccess.getFromCache(TTypogenTypeType.INSTANCE, TTypogenTypeLgType.INSTANCE, TTypogenValueType.INSTANCE, TTypogenValueLgType.INSTANCE, TechUserType.INSTANCE))
				.addAll(moAccess.runQueries(
						moAccess.startQuery(AuditLinkedType.INSTANCE, constraint)
								.selectAll(),
						moAccess.startQuery(BenchmarkType.INSTANCE, Constraints.equal(BenchmarkType.BENCH_ID, benchId)).selectAll(),
						moAccess.startQuery(BenchmarkDefinitionType.INSTANCE, Constraints.equal(BenchmarkDefinitionType.BENCHMARK_ID, benchId)).selectAll(),
						moAccess.startQuery(BenchmarkTypogenAuditType.INSTANCE, Constraints.equal(BenchmarkTypogenAuditType.BENCH_ID, benchId)).selectAll(),
						moAccess.startQuery(CalcSettingType.INSTANCE).<Field>select(CalcSettingType.NAME)
				));

		// Comments come in two batches: those attached to benchmark-level audit rows and those
		// attached to free-characteristic audit rows.
		if (moAccess.isWithAuditComment()) {
			builder.addAll(moAccess.runQueries(getAuditCommentForBenchQueries(constraint)));
			builder.addAll(moAccess.runQueries(getAuditCommentForFreeCharacQueries(benchId)));
		}

		localMoSet = builder.getMoSet();
	}

	/**
	 * Returns the association query first and the comment query second. Both filter on the audit
	 * id and audit type id from the benchmark type's AuditInfo, plus the given parent constraint.
	 */
	private MoQuery[] getAuditCommentForBenchQueries(Constraint constraint) {
		AuditInfo auditInfo = AuditUtils.getAuditInfo(BenchmarkType.INSTANCE);
		MoQuery auditCommentAssocMoQuery = moAccess.startQuery(AuditCommentAssocType.INSTANCE, and(
				equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
				constraint,
				equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())
		)).selectAll();

		MoQuery auditCommentMoQuery = moAccess.startQuery(AuditCommentType.INSTANCE, and(
				equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
				equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
				constraint,
				equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())
		)).selectAll();
		return new MoQuery[]{auditCommentAssocMoQuery, auditCommentMoQuery};
	}

	private MoQuery[] getAuditCommentForFreeCharacQueries(Integer benchId) {
		// Free-characteristic comments are keyed on the typogen audit row's bench id rather than
		// the parent constraint, and they use the AuditInfo of the typogen type.
		Constraint constraint = equal(BenchmarkTypogenAuditType.BENCH_ID, benchId);
		AuditInfo auditInfo = AuditUtils.getAuditInfo(BenchmarkTypogenType.INSTANCE);
		MoQuery auditCommentAssocMoQuery = moAccess.startQuery(AuditCommentAssocType.INSTANCE, and(
				equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
				constraint,
				equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())
		)).selectAll();

		MoQuery auditCommentMoQuery = moAccess.startQuery(AuditCommentType.INSTANCE, and(
				equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
				equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
				constraint,
				equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())
		)).selectAll();
		return new MoQuery[]{auditCommentAssocMoQuery, auditCommentMoQuery};
	}

	/**
	 * True when at least one audit-linked row in the local set has the given entity type id.
	 */
	private boolean hasAudit(Integer entityTypeId) {
		return localMoSet.hasObjects(AuditLinkedType.INSTANCE, AuditLinkedType.ENTITY_TYPE_ID, entityTypeId);
	}

	private boolean hasFreeTypo() {
		return localMoSet.getAll(BenchmarkTypogenAuditType.INSTANCE).isNotEmpty();
	}

	private void createLayout() {
		GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();

		// Each tab is added only when its data is present, so a benchmark with no matching audit
		// rows ends up with an empty tabbed pane.
		if (hasAudit(2)) {
			builder.add(TAB_CHARAC, IconsResource.getImageIcon("audit.blue.16"), AuditTablePanel.init(moAccess, localMoSet, 2).complete());
		}

		if (hasAudit(75)) {
			createBenchmarkSubTab(builder, TAB_DEFINITION, 75);
		}

		if (hasAudit(91)) {
			createBenchmarkSubTab(builder, TAB_REBALANCING, 91);
		}

		if (hasFreeTypo()) {
			builder.add(FREE_TYPO_HISTORY_TITLE, IconsResource.getImageIcon("audit.green.16"),
					new BenchmarkFreeCharacAuditTablePanel(localMoSet, moAccess));
		}

		JTabbedPane tabbedPane = builder.getPanel();
		tabbedPane.setName("tabbedPane");

		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Adds an audit table for one entity type id. Its entity column turns each audit row's parent
	 * id into a benchmark name.
	 */
	private void createBenchmarkSubTab(GuiTabbedPanelBuilder builder, String tabLabel, int benchmarkSubEntityTypeId) {
		builder.add(tabLabel, IconsResource.getImageIcon("audit.blue.16"),
				AuditTablePanel.initWithEntityStringifier(moAccess, localMoSet, benchmarkSubEntityTypeId, (auditMo, moSet) -> {
					Integer benchId = auditMo.get(AuditLinkedType.PARENT_ID);
					// The benchmark loaded by loadData is normally found here; if the key is
					// absent, the id's text is shown instead.
					ManagedObject benchMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId));
					if (null == benchMo) {
						return benchId.toString();
					}
					return benchMo.get(BenchmarkType.BENCH_NAME);
				}).complete());
	}
}
