/*
 * Turns a composite's strategy rules into readable text. The constructor widens the given MoSet
 * with typologies, portfolios and benchmarks, and keeps the rule-XML rows whose TYPE is 3.
 * toString(composite, period) selects the composite's rule associations valid for the period and
 * groups them by GROUP_ID. It parses each rule's XML filter with XmlConditionFilterParser, which
 * calls back into ConditionFilterStringBuilder to collect AND constraints per OR branch and write
 * their display text. Rules within a group are joined by the localized "and", and groups by the
 * localized "or" on its own line.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioPanelMoSetFactory;
import com.brabetor.client.panels.condition.FilterOperationUtils;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.functionaltools.util.xmlFilter.EntityTypeProviderImpl;
import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;
import com.brabetor.gips.strategyfilters.xml.XmlConditionFilterParser;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.filter.AndConstraintsContainer;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.SimpleFilterConstraintFactory;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class StrategyXmlStringParser {
	/**
	 * The localized words are read once at class load and reused by the nested builder as
	 * separators.
	 */
	private static final String or = GUIResource.getGuiString("filter.Or");
	private static final String and = GUIResource.getGuiString("filter.And");
	private static final String SPACE = " ";
	
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Holds the widened set from getMoSet, not the constructor argument; the constraint factories
	 * use it to resolve values.
	 */
	private final MoSet moSet;
	private final MoList criteriaRuleMos;
	
	
	StrategyXmlStringParser(MoAccess moAccess, MoSet moSet) {
		descriptionHandler = moAccess.getDescriptionHandler();
		this.moSet = getMoSet(moSet, moAccess);
		// The moSet parameter shadows the field here, so rule rows come from the caller's set
		// only.
		criteriaRuleMos = moSet.getAll(CompositeStrategyRuleXmlType.INSTANCE, new MoFieldFilter(CompositeStrategyRuleXmlType.TYPE, Integer.valueOf(3)));
	}
	
	/**
	 * A null composite yields an empty string, as does a composite with no accepted associations.
	 */
	String toString(ManagedObject compositeMo, GipsWizardPanel.Period period) {
		if (compositeMo == null) {
			return "";
		}
		Integer compositeId = compositeMo.get(GipsCompositeType.ID);
		// Sorting by association ID sets the order of rules within each group, because groupingBy
		// with a toList downstream keeps encounter order; the order of the groups themselves is
		// not fixed by groupingBy.
		MoList associatedRuleMos = moSet.getAll(CompositeStrategyAssocType.INSTANCE, new MoFieldFilter(CompositeStrategyAssocType.COMPOSITE_ID, compositeId))
				.sort(MoSorter.initWithField(CompositeStrategyAssocType.ID));
		Map<Integer, List<ManagedObject>> ruleXmlMosByGroup = associatedRuleMos.stream()
				.filter(assocMo -> CompositeStrategyAssocType.acceptGroupAndDates(assocMo, period.getBeginDate(), period.getEndDate()))
				.collect(Collectors.groupingBy(assocMo -> assocMo.get(CompositeStrategyAssocType.GROUP_ID),
						Collectors.mapping(assocMo -> {
							Key key = KeyBuilder.createSingle(CompositeStrategyRuleXmlType.INSTANCE, assocMo.get(CompositeStrategyAssocType.RULE_ID));
							// The RULE_ID is turned into a single-field key and looked up among
							// the type-3 rule rows from the constructor.
							return MoUtils.findMo(key, criteriaRuleMos);
						},
								Collectors.toList())));
		List<String> list = new ArrayList<>();
		ruleXmlMosByGroup.forEach((groupId, ruleXmlMos) -> list.add(ruleXmlMos.stream()
				.map(ruleXmlMo -> {
					String strategyXmlFilter = ruleXmlMo.get(CompositeStrategyRuleXmlType.FILTER);
					return toString(strategyXmlFilter);
						}
				).collect(Collectors.joining(SPACE + and + SPACE))));
		// Example: groups {A, B} and {C} give "A and B", line separator, "or", line separator,
		// "C", with the localized words.
		return list.stream().collect(Collectors.joining(StringUtils.LINE_SEPARATOR + or + StringUtils.LINE_SEPARATOR));
	}
	
	private String toString(String strategyXmlFilter) {
		// A fresh builder is needed for each filter because it accumulates text and tracks its
		// first-branch flag.
		final ConditionFilterStringBuilder conditionFilterStringBuilder = new ConditionFilterStringBuilder(descriptionHandler, moSet);
		// The parser drives the builder's callbacks: createOrCondition opens a branch, the newAnd
		// methods add constraints to it, and leaveOr writes it out.
		XmlConditionFilterParser.parse(new StringReader(strategyXmlFilter), conditionFilterStringBuilder, new EntityTypeProviderImpl());
		return conditionFilterStringBuilder.toString();
	}
	
	private MoSet getMoSet(MoSet moSet, MoAccess moAccess) {
		// Union of all MOs from the caller's set, the cached and non-database portfolio
		// typologies, all portfolios, and benchmarks matching getWithoutEQABlankBenchmark.
		return MoSetBuilder.init().addAll(MoSetUtils.getAllMos(moSet))
				.addAll(moAccess.getFromCache(PortfolioPanelMoSetFactory.PORTFOLIO_TYPOLOGIES_IN_DB_TYPE))
				.addAll(PortfolioPanelMoSetFactory.PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB)
				.addAll(moAccess.runQueries(moAccess.startQuery(PortfolioType.INSTANCE).selectAll(),
						moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.getWithoutEQABlankBenchmark()).selectAll()))
				.getMoSet();
	}
				
	private static class ConditionFilterStringBuilder implements XmlConditionFilterParser.ConditionFilterBuilder {
		private final StringBuilder wholeConditionStringBuilder = new StringBuilder();
		private final MoDescriptionHandler descriptionHandler;
		private final MoSet moSet;
		private final TypogenTypeManager typogenTypeManager;
		/**
		 * Stays true until the first branch opens, so the "or" separator is written only between
		 * branches: three branches get two separators.
		 */
		private boolean first = true;
		/**
		 * Null until createOrCondition runs, so any newAnd callback before the first branch would
		 * have no container; each new branch replaces it.
		 */
		private AndConstraintsContainer currentAndConstraintContainer;

		private ConditionFilterStringBuilder(MoDescriptionHandler descriptionHandler, MoSet moSet) {
			this.descriptionHandler = descriptionHandler;
			this.moSet = moSet;
			typogenTypeManager = new TypogenTypeManager(moSet, 1);
		}

		@Override
		public void createOrCondition() {
			if (first) {
				first = false;
			} else {
				wholeConditionStringBuilder.append(StringUtils.LINE_SEPARATOR).append(StrategyXmlStringParser.or).append(StringUtils.LINE_SEPARATOR);
			}
			currentAndConstraintContainer = new AndConstraintsContainer();
		}

		@Override
		public void newAndPtfCondition(Field field, OperandsByOperation operandsByOperation) {
			addAndCondition(field, operandsByOperation);
		}

		@Override
		public void newAndPtfUserCharacCondition(Integer typogenId, OperandsByOperation operandsByOperation) {
			// Scans every typology field the manager knows and adds a constraint for each whose
			// typogen MO ID equals typogenId. No match adds nothing; several matches add several
			// constraints.
			Collection<Field> fieldCollection = typogenTypeManager.getFields();
			for (Field field : fieldCollection) {
				ManagedObject typogenMo = TypogenTypeManager.TYPOGEN_MO.getAdditionalData(field);
				if ( typogenMo.get(TTypogenTypeType.ID).equals(typogenId)) {
					addAndCondition(field, typogenTypeManager.getFieldNameProvider(descriptionHandler), operandsByOperation);
				}
			}
		}

		@Override
		public void newAndBmkPtfConfigCondition(Field field, OperandsByOperation operandsByOperation) {
			addAndCondition(field, operandsByOperation);
		}

		@Override
		public void newAndBmkPtfCharacCondition(Field field, OperandsByOperation operandsByOperation) {
			// The true flag marks a benchmark reached through a portfolio characteristic; it goes
			// to the factory and chooses the label suffix in SimpleFieldNameProvider.
			addAndCondition(field, operandsByOperation, true);
		}

		@Override
		public void leaveOr() {
			// Joins the branch's constraints with the localized "and". An empty branch writes no
			// text, though createOrCondition has already written its "or" separator.
			boolean start = true;
			for(ConstraintFactory constraintFactory : currentAndConstraintContainer.getConstraints()) {
				if (start) {
					start = false;
				} else {
					wholeConditionStringBuilder.append(SPACE).append(StrategyXmlStringParser.and).append(SPACE);
				}
				wholeConditionStringBuilder.append(constraintFactory.display());
			}
		}

		@Override
		public String toString() {
			return wholeConditionStringBuilder.toString();
		}

		private void addAndCondition(Field field, OperandsByOperation operandsByOperation) {
			addAndCondition(field, operandsByOperation, false);
		}

		private void addAndCondition(Field field, OperandsByOperation operandsByOperation, boolean isBenchmarkFromPtfCharac) {
			// The operation is resolved from the operation and the operand, and the field label
			// comes from a SimpleFieldNameProvider carrying the same benchmark flag.
			currentAndConstraintContainer.add(new SimpleFilterConstraintFactory(field, FilterOperationUtils.getOperation(operandsByOperation.getOperation(), operandsByOperation.getOperand()), new SimpleFieldNameProvider(descriptionHandler, isBenchmarkFromPtfCharac), isBenchmarkFromPtfCharac, moSet, SourceProvider.NULL, operandsByOperation.getOperand()));
		}

		private void addAndCondition(Field field, FieldNameProvider fieldNameProvider, OperandsByOperation operandsByOperation) {
			// Used for typology fields: the label comes from the typogen manager's provider, the
			// operation from the whole OperandsByOperation, and the benchmark flag is always
			// false.
			currentAndConstraintContainer.add(new SimpleFilterConstraintFactory(field, FilterOperationUtils.getOperation(operandsByOperation), fieldNameProvider, false, moSet, SourceProvider.NULL, operandsByOperation.getOperand()));
		}
	}

	private static class SimpleFieldNameProvider implements FieldNameProvider {
		private final MoDescriptionHandler descriptionHandler;
		private final boolean isBenchmarkFromPtfCharac;
		
		private SimpleFieldNameProvider(MoDescriptionHandler descriptionHandler, boolean isBenchmarkFromPtfCharac) {
			this.descriptionHandler = descriptionHandler;
			this.isBenchmarkFromPtfCharac = isBenchmarkFromPtfCharac;
		}
		
		@Override
		public String getLocalizedName(Field field, boolean isForCategoryMenu) {
			// Produces "field name (object type name)"; for a benchmark field a "from portfolio
			// charac" or "from portfolio config" resource text goes inside the brackets, e.g.
			// "Name (Benchmark <config text>)".
			StringBuilder localizedNameBuilder = new StringBuilder(descriptionHandler.getName(field));
			localizedNameBuilder.append(SPACE).append("(").append(descriptionHandler.getName(field.getObjectType()));
			if (BenchmarkType.INSTANCE.equals(field.getObjectType())) {
				localizedNameBuilder.append(SPACE).append(ATRResource.getString(isBenchmarkFromPtfCharac ? "from.portfolio.charac" : "from.portfolio.config"));
			}
			localizedNameBuilder.append(")");
			return localizedNameBuilder.toString();
		}
		
		@Override
		public MoStringifier getStringifier(ObjectType objectType, LinkField linkField) {
			// The stringifier depends only on the object type; linkField is ignored.
			return descriptionHandler.getStringifier(objectType);
		}
		
		@Override
		public MoFilter getSpecificFilter(ObjectType objectType, LinkField linkField) {
			// No extra filtering: every MO is accepted for any type or link.
			return MoFilter.ALL;
		}
		
	}
}
