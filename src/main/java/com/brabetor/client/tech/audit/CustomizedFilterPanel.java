/*
 * Builds a Swing panel where a user composes an audit filter, and serializes that filter to an XML
 * string. The factory builds the panel, which creates a MoFilterPanelBuilder wired to an inner
 * XmlFilterChange subclass. A visitor dispatched on the audit entity type decides whether the
 * builder's panel or an empty placeholder is shown. The change object's callbacks (enterAnd, the
 * add methods, end and so on) append elements to one shared StringBuffer, and getXml reads that
 * buffer back. Fields without a known object type are written as typogen fields, whose tag follows
 * the audit entity type.
 */
package com.brabetor.client.tech.audit;

import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.exception.NotYetImplementedException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.filter.MoFilterPanelBuilder;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.TAuditEntityTypeType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

public class CustomizedFilterPanel extends JPanel {
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * May be null; null skips the visitor dispatch, and getEntityTypeId then maps it to the
	 * instrument entity type.
	 */
	private final Integer auditEntityTypeId;
	private final MoAccess moAccess;
	private final MoSet moSet;
	/**
	 * Assigned in createFilterPanel during construction, so getXml can rely on it being non-null
	 * once the factory returns.
	 */
	private FilterChangeImpl filterChange;

	/**
	 * The only way to create the panel, since the constructor is private; the layout is fully
	 * built before this returns.
	 */
	public static CustomizedFilterPanel init(Integer auditEntityTypeId, MoAccess moAccess, MoSet moSet) {
		return new CustomizedFilterPanel(auditEntityTypeId, moAccess, moSet);
	}

	private CustomizedFilterPanel(final Integer auditEntityTypeId, final MoAccess moAccess, final MoSet moSet) {
		super();
		this.auditEntityTypeId = auditEntityTypeId;
		this.moAccess = moAccess;
		this.moSet = moSet;
		// Every field must be set before createLayout runs, because createFilterPanel reads moSet,
		// moAccess, auditEntityTypeId and descriptionHandler.
		this.descriptionHandler = moAccess.getDescriptionHandler();

		createLayout();
	}

	public String getXml() {
		// Delegates to the change object, so the result reflects every callback since the last
		// reset or empty.
		return filterChange.get();
	}

	private void createLayout() {
		setLayout(new BorderLayout());
		add(createFilterPanel(), BorderLayout.CENTER);

		// The same 500x140 size is used as both minimum and preferred size, so the layout does not
		// shrink the filter area below it.
		final Dimension filterDim = new Dimension(500, 140);
		this.setMinimumSize(filterDim);
		this.setPreferredSize(filterDim);
	}

	private JPanel createFilterPanel() {
		// The typogen manager is scoped to the entity type derived from the audit entity type, for
		// example PORTFOLIO to TEntityTypeType.PORTFOLIO.
		final TypogenTypeManager typogenTypeManager = new TypogenTypeManager(moSet, getEntityTypeId());
		// A fresh change object per panel; the builder and getXml share this one instance.
		filterChange = new FilterChangeImpl();

		final MoFilterPanelBuilder builder = MoFilterPanelBuilder.init(filterChange, moAccess, false);
		final CustomizedFilterVisitor visitor = new CustomizedFilterVisitor(builder, descriptionHandler,
				typogenTypeManager);
		// TAuditEntityTypeType.visit takes an int, so a null id cannot be dispatched and the
		// visitor keeps its initial state.
		if (auditEntityTypeId != null) {
			TAuditEntityTypeType.visit(auditEntityTypeId, visitor);
		}

		final JPanel result;
		// Only a customizable entity type gets the builder's real filter panel; otherwise a blank
		// JPanel takes the CENTER slot.
		if (visitor.isCustomizable()) {
			result = builder.createFilterPanel(BrabetorTypesRepository.get());
		} else {
			result = new JPanel();
		}

		// The name is set on whichever panel was chosen, so lookups by name work in both branches.
		result.setName("filterPanel");

		return result;
	}

	/** Maps the audit entity type to the typogen entity type (portfolio, gips composite, or instrument by default). */
	private int getEntityTypeId() {
		// The null check comes first because intValue() on a null id would throw; null and any
		// unmatched id fall through to INSTRUMENT.
		if (auditEntityTypeId != null && TAuditEntityTypeType.PORTFOLIO == auditEntityTypeId.intValue()) {
			return TEntityTypeType.PORTFOLIO;
		}

		if (auditEntityTypeId != null && TAuditEntityTypeType.COMPOSITE == auditEntityTypeId.intValue()) {
			return TEntityTypeType.COMPOSITE;
		}

		return TEntityTypeType.INSTRUMENT;
	}

	/**
	 * Non-static so that appendFieldAttribute can read the outer auditEntityTypeId when it writes
	 * typogen fields.
	 */
	private class FilterChangeImpl extends XmlFilterChange {

		/** XML filter root open tag */
		private static final String INITIAL_VALUE = "<filter>";

		/**
		 * Always starts with the opening root tag, so it is never empty after reset.
		 */
		private StringBuffer currentXmlFilter;

		private FilterChangeImpl() {
			// The buffer must exist before any callback appends to it.
			reset();
		}

		@Override
		public void reset() {
			currentXmlFilter = new StringBuffer(INITIAL_VALUE);
		}

		@Override
		public void enterAnd() {
			// Nothing here checks that enterAnd and leaveAnd calls are balanced; the caller must
			// pair them for the XML to nest correctly.
			currentXmlFilter.append("<and>");
		}

		@Override
		public void leaveAnd() {
			currentXmlFilter.append("</and>");
		}

		@Override
		public void enterOr() {
			currentXmlFilter.append("<or>");
		}

		@Override
		public void leaveOr() {
			currentXmlFilter.append("</or>");
		}

		@Override
		public void addEquals(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
			// For a PortfolioType field named x with operand v this gives <portfolioField name='x'
			// equals='v'/>; the isBenchmarkFromPtfCharac flag is not used by any add method here.
			appendFieldAttribute(field).append("' equals='").append(stringify(operand, field)).append("'/>");

		}

		@Override
		public void addNotEquals(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).append("' notEquals='").append(stringify(operand, field)).append("'/>");
		}

		@Override
		public void addLike(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).append("' like='").append(stringify(operand, field)).append("'/>");
		}

		@Override
		public void addNotLike(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).append("' notLike='").append(stringify(operand, field)).append("'/>");
		}

		@Override
		public void addGreater(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).append("' greater='").append(stringify(operand, field)).append("'/>");
		}

		@Override
		public void addStrictlyGreater(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).append("' strictlyGreater='").append(stringify(operand, field)).append("'/>");
		}

		@Override
		public void addLesser(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).append("' lesser='").append(stringify(operand, field)).append("'/>");
		}

		@Override
		public void addStrictlyLesser(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).append("' strictlyLesser='").append(stringify(operand, field)).append("'/>");
		}

		@Override
		public void addIsNull(final Field field, final boolean isBenchmarkFromPtfCharac) {
			// Null tests reuse the equals and notEquals attributes with the literal text null
			// instead of a separate operator.
			appendFieldAttribute(field).append("' equals='null'/>");
		}

		@Override
		public void addIsNotNull(final Field field, final boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).append("' notEquals='null'/>");
		}

		@Override
		public void addBetween(final Field field, final Object firstOperand, final Object secondOperand,
				final boolean isBenchmarkFromPtfCharac) {
			// Between writes two attributes on one element, for example between='1' and='5'.
			appendFieldAttribute(field).append("' between='").append(stringify(firstOperand, field)).append("' and='")
					.append(stringify(secondOperand, field)).append("'/>");
		}

		@Override
		public void addDateIs(final Field field, final Object operand, final boolean benchmarkFromPtfCharac) {
			appendFieldAttribute(field).append("' dateIs='").append(stringify(operand, field)).append("'/>");
		}

		@Override
		public void addInAggregated(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).append("' inAggregated='").append(stringify(operand, field)).append("'/>");
		}

		@Override
		public void addIn(final Field field, final Object[] operands, final boolean isBenchmarkFromPtfCharac) {
			// List membership is not supported here, so a filter using in or notIn fails at build
			// time with this exception.
			throw new NotYetImplementedException("addIn");
		}

		@Override
		public void addNotIn(final Field field, final Object[] operands, final boolean isBenchmarkFromPtfCharac) {
			throw new NotYetImplementedException("addNotIn");
		}

		@Override
		public void addChangeOperation(final Field field, final Object operand) {
		}

		@Override
		public void addMultiSourcesOperation(final Field field, final Object[] operand) {
		}

		@Override
		public void addGroupByOperation(final Field field, final Object[] operand) {
		}

		@Override
		public void addConditionOperation(final String conditionIsSelected) {
		}

		@Override
		public void addRatioOperation(final String ratio) {
		}

		@Override
		public void addCheckDate() {
		}

		@Override
		public void end() {
			// Because the buffer always holds at least the opening tag, this check always passes
			// and the closing tag is appended.
			if (StringUtils.isNotEmpty(currentXmlFilter.toString())) {
				currentXmlFilter.append("</filter>");
			}
		}

		@Override
		public void empty() {
			// Discards all appended conditions and starts again from the bare opening tag.
			reset();
		}

		@Override
		public boolean isEmpty() {
			// Always reports non-empty, whatever the buffer holds.
			return false;
		}

		@Override
		public String get() {
			final String value = currentXmlFilter.toString();
			// Only the untouched buffer collapses to a self-closed root; after end with no
			// conditions, get returns <filter></filter>.
			if (INITIAL_VALUE.equals(value)) {
				return "<filter />";
			} else {
				return value;
			}
		}

		/**
		 * Opens one field element and leaves its first attribute quote open; every caller closes
		 * it with "' op='value'/>". The tag is picked by the field's object type, first match
		 * wins. Fields of any other type are treated as typogen fields: the tag then depends on
		 * the audit entity type (PORTFOLIO, COMPOSITE or INSTRUMENT), and for any other value nothing is opened, so the
		 * caller's suffix is appended bare.
		 */
		private StringBuffer appendFieldAttribute(final Field field) {
			if (PortfolioType.INSTANCE.equals(field.getObjectType())) {
				currentXmlFilter.append("<portfolioField name='").append(field.getName());
			} else if (BenchmarkType.INSTANCE.equals(field.getObjectType())) {
				currentXmlFilter.append("<benchmarkField name='").append(field.getName());
			} else if (PortfolioShareClassType.INSTANCE.equals(field.getObjectType())) {
				currentXmlFilter.append("<shareField name='").append(field.getName());
			} else if (InstrumentType.INSTANCE.equals(field.getObjectType())) {
				currentXmlFilter.append("<instrumentField name='").append(field.getName());
			} else if (CompositeIndexType.INSTANCE.equals(field.getObjectType())) {
				currentXmlFilter.append("<indexField name='").append(field.getName());
			} else if (GipsFirmType.INSTANCE.equals(field.getObjectType())) {
				currentXmlFilter.append("<firmField name='").append(field.getName());
			} else if (GipsCompositeType.INSTANCE.equals(field.getObjectType())) {
				currentXmlFilter.append("<gipsCompositeField name='").append(field.getName());
			} else {
				if (TAuditEntityTypeType.PORTFOLIO == auditEntityTypeId.intValue()) {
					// The typogen managed object is read from the field's additional data, and its
					// ID fills typogenTypeId; for example, ID 7 gives <portfolioUnlimitedId
					// typogenTypeId='7' followed by the caller's suffix.
					final ManagedObject typogenMo = TypogenTypeManager.TYPOGEN_MO
							.getAdditionalData(field);
					currentXmlFilter.append("<portfolioUnlimitedId typogenTypeId='").append(
							typogenMo.get(TTypogenTypeType.ID));
				}
				if (TAuditEntityTypeType.COMPOSITE == auditEntityTypeId.intValue()) {
					final ManagedObject typogenMo = TypogenTypeManager.TYPOGEN_MO
							.getAdditionalData(field);
					currentXmlFilter.append("<gipsCompositeUnlimitedId typogenTypeId='").append(
							typogenMo.get(TTypogenTypeType.ID));
				}
				if (TAuditEntityTypeType.INSTRUMENT == auditEntityTypeId.intValue()) {
					final ManagedObject typogenMo = TypogenTypeManager.TYPOGEN_MO
							.getAdditionalData(field);
					currentXmlFilter.append("<instrumentUnlimitedId typogenTypeId='").append(
							typogenMo.get(TTypogenTypeType.ID));
				}
			}

			// The same shared buffer is returned, so each caller chains its operator suffix
			// directly onto the open element.
			return currentXmlFilter;
		}
	}
}
