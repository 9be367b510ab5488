/*
 * Visitor that builds the entity selector combo for the audit entity type it is dispatched on and
 * leaves the result for getFilteredCombo. Most types get a plain filterable combo on the naming
 * field through createDefaultEntityCombo. Portfolio, composite and benchmark use their own
 * builders, while classification, index and share adjust the stringifier, sort order or
 * stringification switch. Each combo gets a component name made of a fixed prefix and a number.
 * The sort providers keep the "all" row first and order the rest by their displayed text.
 */
package com.brabetor.client.tech.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.components.composite.CompositeComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboCellIconProvider;
import com.brabetor.metamodel.audit.TAuditEntityTypeType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.segmentation.UdSegmentType;

class CreateEntityComboVisitor implements TAuditEntityTypeType.Visitor {
	private static final String PREFIX_ENTITY_COMBO_BOX_NAME = "entityComboBox_";

	/**
	 * Null until a visit builds a combo; a visit that returns early because namingField is null
	 * leaves it unchanged.
	 */
	private JMoFilterableCombo entityfilteredCombo;

	private final JMoEditorFactory editorFactory;

	/**
	 * May be null. In that case only the portfolio, composite and benchmark visits still build a
	 * combo.
	 */
	private final StringField namingField;

	CreateEntityComboVisitor(JMoEditorFactory editorFactory, StringField namingField) {
		this.editorFactory = editorFactory;
		this.namingField = namingField;
	}

	@Override
	public void visitDisclosure() {
		createDefaultEntityCombo(65, false);
	}

	@Override
	public void visitComposite() {
		entityfilteredCombo = CompositeComboBoxBuilder.init(editorFactory).get();
		entityfilteredCombo.setName(PREFIX_ENTITY_COMBO_BOX_NAME + TAuditEntityTypeType.COMPOSITE);
	}

	@Override
	public void visitCompositeGroup() {
		createDefaultEntityCombo(73, false);
	}

	@Override
	public void visitFirm() {
		createDefaultEntityCombo(58, false);
	}

	@Override
	public void visitPortfolio() {
		entityfilteredCombo = PortfolioComboBoxBuilder.init(editorFactory)
				.withNameStringifier(TypeStringifiers.getStringifier(PortfolioType.INSTANCE))
				.withCodeStringifier((portfolioMo, moSet) -> {
					if (portfolioMo == null) {
						return "";
					}
					if (PortfolioType.ALL_PORTFOLIOS_ID.equals(portfolioMo.get(PortfolioType.ID))) {
						return ModelStringifier.getAllPortfoliosName(moSet.getCurrentLocale());
					}
					return portfolioMo.get(PortfolioType.CODE);
				})
				.withComparableProvider(new EntityMoComparable(PortfolioType.ALL_PORTFOLIOS_ID, PortfolioType.ID))
				.get();
		entityfilteredCombo.setName(PREFIX_ENTITY_COMBO_BOX_NAME + TAuditEntityTypeType.PORTFOLIO);
	}

	@Override
	public void visitPortfolioGroup() {
		createDefaultEntityCombo(13, false);
	}

	@Override
	public void visitBenchmark() {
		entityfilteredCombo = BenchmarkComboBoxBuilder.init(editorFactory)
				.withNameStringifier(TypeStringifiers.getStringifier(BenchmarkType.INSTANCE))
				.withCodeStringifier((benchMo, moSet) -> {
					if (benchMo == null) {
						return "";
					}
					if (BenchmarkType.ALL_BENCHMARKS_ID.equals(benchMo.get(BenchmarkType.BENCH_ID))) {
						return ModelStringifier.getAllBenchmarksName(moSet.getCurrentLocale());
					}
					return benchMo.get(BenchmarkType.BENCH_CODE);
				})
				.withComparableProvider(new EntityMoComparable(BenchmarkType.ALL_BENCHMARKS_ID, BenchmarkType.BENCH_ID))
				.get();
		entityfilteredCombo.setName(PREFIX_ENTITY_COMBO_BOX_NAME + 2);
	}

	@Override
	public void visitBenchmarkGroup() {
		createDefaultEntityCombo(15, false);
	}

	@Override
	public void visitDisclosuresFootnotes() {
		createDefaultEntityCombo(21, false);
	}

	@Override
	public void visitManagementComment() {
		createDefaultEntityCombo(650, false);
	}

	@Override
	public void visitInstrument() {
		// The only call that passes doNotSort as true, so the instrument combo keeps its source
		// order.
		createDefaultEntityCombo(TAuditEntityTypeType.INSTRUMENT, true);
	}

	@Override
	public void visitTCurrency() {
		createDefaultEntityCombo(19, false);
	}

	@Override
	public void visitYieldCurve() {
		createDefaultEntityCombo(48, false);
	}

	@Override
	public void visitYieldCurveGroup() {
		createDefaultEntityCombo(49, false);
	}

	@Override
	public void visitClassification() {
		// Without a naming field there is nothing to build the combo on, so the visit is skipped.
		if (namingField == null) {
			return;
		}

		JMoFilterableComboBuilder builder = JMoFilterableComboBuilder.initWith(namingField)
				.withIconProvider(getIconProvider(42))
				.withStringifier(new MoStringifier() {
					@Override
					public String toString(ManagedObject segmentMo, ReadOnlyMoSet moSet) {
						if (segmentMo == null) {
							return "";
						}
						// The default classification row shows the localized "all classifications"
						// label; other segments use the segment type's stringifier.
						if (UdSegmentType.DEFAULT_CLASSIF_ID.equals(segmentMo.get(UdSegmentType.ID))) {
							return ATRResource.getString("all.classifications");
						}
						return TypeStringifiers.getStringifier(UdSegmentType.INSTANCE).toString(segmentMo, moSet);
					}
				})
				.withMoComparableProvider(new EntityMoComparable(UdSegmentType.DEFAULT_CLASSIF_ID, UdSegmentType.ID));

		entityfilteredCombo = editorFactory.getFilterableComboBox(builder);
		entityfilteredCombo.setName(PREFIX_ENTITY_COMBO_BOX_NAME + 42);
	}

	@Override
	public void visitIndex() {
		if (namingField == null) {
			return;
		}

		JMoFilterableComboBuilder builder = JMoFilterableComboBuilder.initWith(namingField)
				.withIconProvider(getIconProvider(4))
				.withStringifier(TypeStringifiers.getStringifier(CompositeIndexType.INSTANCE))
				.withMoComparableProvider(new EntityMoComparable(CompositeIndexType.ALL_INDICES_ID_5, CompositeIndexType.ID));

		entityfilteredCombo = editorFactory.getFilterableComboBox(builder);
		entityfilteredCombo.setName(PREFIX_ENTITY_COMBO_BOX_NAME + 4);
	}

	@Override
	public void visitIndexGroup() {
		createDefaultEntityCombo(52, false);
	}

	@Override
	public void visitFee() {
		createDefaultEntityCombo(69, false);
	}

	@Override
	public void visitPortfShare() {
		if (namingField == null) {
			return;
		}

		JMoFilterableComboBuilder builder = JMoFilterableComboBuilder.initWith(namingField)
				.withStringificationSwitch(EntityStringificationSwitchListener.forShare())
				.withIconProvider(getIconProvider(11));

		entityfilteredCombo = editorFactory.getFilterableComboBox(builder);
		entityfilteredCombo.setName(PREFIX_ENTITY_COMBO_BOX_NAME + 11);
	}

	@Override
	public void visitPortfolioManager() {
		createDefaultEntityCombo(94, false);
	}

	@Override
	public void visitInstrumentCheckRule() {
		createDefaultEntityCombo(106, false);
	}

	@Override
	public void visitInstrumentCheckTemplate() {
		createDefaultEntityCombo(107, false);
	}

	@Override
	public void visitCompositeStrategyRule() {
		createDefaultEntityCombo(110, false);
	}

	public JMoFilterableCombo getFilteredCombo() {
		return entityfilteredCombo;
	}

	/**
	 * Builds the plain combo on the naming field with the icon provider for the id and an optional
	 * doNotSort. The id also becomes the name suffix, so 65 gives entityComboBox_65. Does nothing
	 * when namingField is null.
	 */
	private void createDefaultEntityCombo(int auditEntityId, boolean doNotSort) {
		if (namingField == null) {
			return;
		}

		JMoFilterableComboBuilder builder = JMoFilterableComboBuilder.initWith(namingField).withIconProvider(getIconProvider(auditEntityId));

		if (doNotSort) {
			builder.doNotSort();
		}

		entityfilteredCombo = editorFactory.getFilterableComboBox(builder);
		entityfilteredCombo.setName(PREFIX_ENTITY_COMBO_BOX_NAME + auditEntityId);
	}

	/**
	 * Only PORTFOLIO and COMPOSITE get portfolio icons; every other id returns the NULL provider rather than
	 * null.
	 */
	private JMoFilterableComboCellIconProvider getIconProvider(int entityTypeId) {
		if (TAuditEntityTypeType.PORTFOLIO == entityTypeId
				|| TAuditEntityTypeType.COMPOSITE == entityTypeId) {
			return new PortfolioComboBoxBuilder.PortfolioIconProvider();
		}

		return JMoFilterableComboCellIconProvider.NULL;
	}

	/**
	 * Sort-key provider that puts the row whose idField equals allEntityId before all others and
	 * orders the remaining rows by the text from their type's stringifier.
	 */
	private static class EntityMoComparable implements MoComparableProvider {
		private final Integer allEntityId;

		private final IntegerField idField;

		private EntityMoComparable(Integer allEntityId, IntegerField idField) {
			this.allEntityId = allEntityId;
			this.idField = idField;
		}

		@Override
		public Comparable get(ManagedObject resultMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
			return new MoComparable(resultMo, (entityMo1, entityMo2) -> {
				// Same key compares as equal first, so comparing the "all" row with itself gives 0
				// rather than -1.
				if (entityMo1.getKey().equals(entityMo2.getKey())) {
					return 0;
				}

				// If the first row is the "all" row it sorts first (-1); if only the second one
				// is, it sorts second (1).
				if (allEntityId.equals(entityMo1.get(idField))) {
					return -1;
				}

				if (allEntityId.equals(entityMo2.get(idField))) {
					return 1;
				}

				// The stringifier is looked up on each comparison from the object type of the id
				// field, so rows are ordered by that type's standard text.
				MoStringifier stringifier = TypeStringifiers.getStringifier(idField.getObjectType());

				return StringUtils.compare(stringifier.toString(entityMo1, moSet),
						stringifier.toString(entityMo2, moSet));
			});
		}
	}
}
