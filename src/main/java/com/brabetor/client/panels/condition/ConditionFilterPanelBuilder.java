/*
 * Builds a filter panel for conditions and turns the panel's filter-building callbacks into an XML
 * string. Options are set through chained setters, then getFilterPanel registers groups of fields
 * (portfolio, benchmark twice, typology and, when enabled, share class) with MoFilterPanelBuilder,
 * and passes it a FilterChange as the listener. FilterChange collects XML in a buffer that starts
 * with "<strategy>". And/or callbacks open and close group elements, each condition callback
 * appends one self-closing element, and end closes the root and hands the text to the
 * FilterChangeFunctor. MoFilterPanelDecorator pairs the created panel with its FilterChange so
 * both can be reset together.
 */
package com.brabetor.client.panels.condition;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.functionaltools.util.xmlFilter.XmlFilterFields;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.MoFilterPanelBuilder;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.resources.IconsResource;

import javax.swing.JButton;

public class ConditionFilterPanelBuilder {

    private final TypogenTypeManager typogenTypeManager;

    private final MoAccess moAccess;

    private JButton editionButton;

    private JMoButton wizardButton;

    /**
     * When true, getFilterPanel adds the two share class field groups; it is false unless
     * withShareConditions(true) is called.
     */
    private boolean supportShareConditions;

    /**
     * Callback told either the finished XML filter text (end) or that the filter was cleared
     * (empty).
     */
    public interface FilterChangeFunctor {
        void end(String currentXmlFilter);

        void empty();

        /**
         * No-op instance, so FilterChange can always call its functor without a null check.
         */
        FilterChangeFunctor NULL = new FilterChangeFunctor() {

            @Override
            public void end(String currentXmlFilter) {
            }

            @Override
            public void empty() {
            }

        };
    }

    /**
     * Defaults to the no-op functor, so getFilterPanel works even if withFilterChangeFunctor is
     * never called.
     */
    private FilterChangeFunctor filterChangeFunctor = FilterChangeFunctor.NULL;

    /**
     * Passed to MoFilterPanelBuilder.init and also used as the read-only answer when no
     * ReadOnlyFunctor is supplied.
     */
    private boolean rightReadOnly = false;

    /**
     * Stays null unless setFilterType is called, and is handed as is to createFilterPanel.
     */
    private MoFilterPanel.Type filterType;

    private ReadOnlyFunctor readOnlyFunctor;

    /**
     * The only way to obtain a builder, since the constructor is private.
     */
    public static ConditionFilterPanelBuilder init(TypogenTypeManager typogenTypeManager, MoAccess moAccess) {
        return new ConditionFilterPanelBuilder(typogenTypeManager, moAccess);
    }

    public ConditionFilterPanelBuilder setRightReadOnly(boolean rightReadOnly) {
        this.rightReadOnly = rightReadOnly;
        return this;
    }

    public ConditionFilterPanelBuilder withReadOnlyFunctor(ReadOnlyFunctor readOnlyFunctor) {
        this.readOnlyFunctor = readOnlyFunctor;
        return this;
    }

    public ConditionFilterPanelBuilder setFilterType(MoFilterPanel.Type filterType) {
        this.filterType = filterType;
        return this;
    }

    public ConditionFilterPanelBuilder withFilterChangeFunctor(FilterChangeFunctor filterChangeFunctor) {
        this.filterChangeFunctor = filterChangeFunctor;
        return this;
    }

    /**
     * Each call creates a new FilterChange and a new panel; the same FilterChange is given both to
     * the panel builder as its listener and to the returned decorator, so callbacks from the panel
     * land in the object the caller can reset.
     */
    public MoFilterPanelDecorator getFilterPanel() {

        MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();

        FilterChange filterChange = new FilterChange(filterChangeFunctor);

        // The two benchmark groups use the same field list and differ only in label, icon and the
        // boolean flag; the typology group takes its field names from typogenTypeManager instead
        // of a fixed field array.
        MoFilterPanelBuilder builder = MoFilterPanelBuilder.init(filterChange, moAccess, rightReadOnly)
                .enterAddAndLeave(ATRResource.getString("portfolio.main.characteristics"),
                        IconsResource.getImageIcon("tree.Portfolio"), XmlFilterFields.PORTFOLIO_MAIN_CHARAC_FIELDS)

                .enterAddAndLeave(ATRResource.getString("portfolio.other.characteristics"),
                        IconsResource.getImageIcon("tree.Portfolio"), XmlFilterFields.PORTFOLIO_OTHER_CHARAC_FIELDS)

                .enterAddAndLeave(ATRResource.getString("benchmark.from.configuration"),
                        IconsResource.getImageIcon("action.bench-config"), false, XmlFilterFields.BENCHMARK_CHARAC_FIELDS)
                .enterAddAndLeave(ATRResource.getString("benchmark.from.portfolio"),
                        IconsResource.getImageIcon("action.bench-portfolio"), true, XmlFilterFields.BENCHMARK_CHARAC_FIELDS)

                .enterAddAndLeave(descriptionHandler.getName(TTypogenTypeType.INSTANCE),
                        IconsResource.getImageIcon("typology16"),
                        typogenTypeManager.getFieldNameProvider(descriptionHandler), typogenTypeManager.getTypogenCharac());

        if (supportShareConditions) {
            builder.enterAddAndLeave(ATRResource.getString("share.main.characteristics"), IconsResource.getImageIcon("action.portfShare"), getShareCharac());
            builder.enterAddAndLeave(ATRResource.getString("share.other.characteristics"), IconsResource.getImageIcon("action.portfShare"), getShareOtherCharac());
        }

        if (editionButton != null) {
            builder.addActionInMenu(editionButton);
        }

        if (wizardButton != null) {
            builder.addActionInMenu(wizardButton);
        }

        // Fallback read-only check; the lambda reads the rightReadOnly field each time it runs,
        // and because it is stored in the field, later calls to getFilterPanel reuse it.
        if (readOnlyFunctor == null) {
            readOnlyFunctor = () -> rightReadOnly;
        }
        builder.withReadOnlyFunctor(readOnlyFunctor);

        MoFilterPanel filterPanel = builder.createFilterPanel(BrabetorTypesRepository.get(), filterType);

        filterPanel.setName("filterPanel");

        return new MoFilterPanelDecorator(filterPanel, filterChange);
    }

    /**
     * Package-private chained setters used by panels in this package; each returns this.
     */
    ConditionFilterPanelBuilder withShareConditions(boolean supportShareConditions) {
        this.supportShareConditions = supportShareConditions;
        return this;
    }

    ConditionFilterPanelBuilder withEditionButton(JButton editionButton) {
        this.editionButton = editionButton;
        return this;
    }

    ConditionFilterPanelBuilder withWizardButton(JMoButton button) {
        this.wizardButton = button;
        return this;
    }

    private ConditionFilterPanelBuilder(TypogenTypeManager typogenTypeManager, MoAccess moAccess) {
        this.typogenTypeManager = typogenTypeManager;
        this.moAccess = moAccess;
    }

    /**
     * Returns a new array on each call holding the nine main share class fields shown in the first
     * share group.
     */
    private static Field[] getShareCharac() {
        return new Field[]{PortfolioShareClassType.SHARE_TYPE_ID, PortfolioShareClassType.SHARE_CLASS_ID, PortfolioShareClassType.SHARE_CATEGORY_ID,
                PortfolioShareClassType.CURRENCY_ID, PortfolioShareClassType.PSH_CODE, PortfolioShareClassType.NAME, PortfolioShareClassType.PSH_ISIN_CODE,
                PortfolioShareClassType.IS_DEFAULT, PortfolioShareClassType.IS_GIPS};
    }

    /**
     * Free characteristic, free date and free value fields of the share class, shown in the second
     * share group.
     */
    private static Field[] getShareOtherCharac() {
        return new Field[]{PortfolioShareClassType.FREE_CARAC_1, PortfolioShareClassType.FREE_CARAC_2, PortfolioShareClassType.FREE_CARAC_3, PortfolioShareClassType.FREE_CARAC_4, PortfolioShareClassType.FREE_CARAC_5,
                PortfolioShareClassType.FREE_DATE_1, PortfolioShareClassType.FREE_DATE_2, PortfolioShareClassType.FREE_DATE_3,
                PortfolioShareClassType.FREE_VALUE_1, PortfolioShareClassType.FREE_VALUE_2, PortfolioShareClassType.FREE_VALUE_3};
    }

    /**
     * Listener that serialises the conditions reported by the filter panel into XML and keeps
     * whether any condition has been written.
     */
    public static class FilterChange extends XmlFilterChange {

        /**
         * Not final because reset and init replace it; after construction, reset, or init with
         * null or empty text it holds just "<strategy>".
         */
        private StringBuffer currentXmlFilter;

        /**
         * Cleared only by appendFieldAttribute, so and/or tags alone leave the filter counted as
         * empty; init with non-empty text does not change it.
         */
        private boolean isXmlFilterEmpty = true;

        private final FilterChangeFunctor filterChangeFunctor;

        private FilterChange(FilterChangeFunctor filterChangeFunctor) {
            this.filterChangeFunctor = filterChangeFunctor;
            this.currentXmlFilter = new StringBuffer("<strategy>");
        }

        public void reset() {
            this.currentXmlFilter = new StringBuffer("<strategy>");
            this.isXmlFilterEmpty = true;
        }

        @Override
        public void enterAnd() {
            this.currentXmlFilter.append("<and>");
        }

        @Override
        public void leaveAnd() {
            this.currentXmlFilter.append("</and>");
        }

        @Override
        public void enterOr() {
            this.currentXmlFilter.append("<or>");
        }

        @Override
        public void leaveOr() {
            this.currentXmlFilter.append("</or>");
        }

        @Override
        public void addEquals(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
            // Example: a portfolio field named X with an operand rendered by stringify as 5
            // appends "<field name='X' equals='5'/>"; the other comparison methods below differ
            // only in the attribute name.
            appendFieldAttribute(field, isBenchmarkFromPtfCharac).append("' equals='").append(stringify(operand, field)).append("'/>");
        }

        @Override
        public void addNotEquals(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
            appendFieldAttribute(field, isBenchmarkFromPtfCharac).append("' notEquals='").append(stringify(operand, field)).append("'/>");
        }

        @Override
        public void addLike(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
            appendFieldAttribute(field, isBenchmarkFromPtfCharac).append("' like='").append(stringify(operand, field)).append("'/>");
        }

        @Override
        public void addNotLike(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
            appendFieldAttribute(field, isBenchmarkFromPtfCharac).append("' notLike='").append(stringify(operand, field)).append("'/>");
        }

        @Override
        public void addGreater(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
            appendFieldAttribute(field, isBenchmarkFromPtfCharac).append("' greater='").append(stringify(operand, field)).append("'/>");
        }

        @Override
        public void addStrictlyGreater(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
            appendFieldAttribute(field, isBenchmarkFromPtfCharac).append("' strictlyGreater='").append(stringify(operand, field)).append("'/>");
        }

        @Override
        public void addLesser(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
            appendFieldAttribute(field, isBenchmarkFromPtfCharac).append("' lesser='").append(stringify(operand, field)).append("'/>");
        }

        @Override
        public void addStrictlyLesser(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
            appendFieldAttribute(field, isBenchmarkFromPtfCharac).append("' strictlyLesser='").append(stringify(operand, field)).append("'/>");
        }

        @Override
        public void addIsNull(Field field, boolean isBenchmarkFromPtfCharac) {
            // Null tests are written as equals or notEquals with the literal text null as operand.
            appendFieldAttribute(field, isBenchmarkFromPtfCharac).append("' equals='null'/>");
        }

        @Override
        public void addIsNotNull(Field field, boolean isBenchmarkFromPtfCharac) {
            appendFieldAttribute(field, isBenchmarkFromPtfCharac).append("' notEquals='null'/>");
        }

        @Override
        public void addBetween(Field field, Object firstOperand, Object secondOperand, boolean isBenchmarkFromPtfCharac) {
            // Writes both bounds as two attributes on one element, the lower under between and the
            // upper under and.
            appendFieldAttribute(field, isBenchmarkFromPtfCharac).append("' between='").append(stringify(firstOperand, field)).append("' and='")
                    .append(stringify(secondOperand, field)).append("'/>");
        }

        @Override
        public void addDateIs(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
            appendFieldAttribute(field, isBenchmarkFromPtfCharac).append("' dateIs='").append(stringify(operand, field)).append("'/>");
        }

        @Override
        public void addInAggregated(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
            appendFieldAttribute(field, isBenchmarkFromPtfCharac).append("' inAggregated='").append(stringify(operand, field)).append("'/>");
        }

        @Override
        public void addIn(Field field, Object[] operands, boolean isBenchmarkFromPtfCharac) {
            // Only the first operand is written, so an empty array throws
            // ArrayIndexOutOfBoundsException; notIn below behaves the same.
            appendFieldAttribute(field, isBenchmarkFromPtfCharac).append("' in='").append(stringify(operands[0], field)).append("'/>");
        }

        @Override
        public void addNotIn(Field field, Object[] operands, boolean isBenchmarkFromPtfCharac) {
            appendFieldAttribute(field, isBenchmarkFromPtfCharac).append("' notIn='").append(stringify(operands[0], field)).append("'/>");
        }

        /**
         * This operation and the ones below write nothing to the XML.
         */
        @Override
        public void addChangeOperation(Field field, Object operand) {

        }

        @Override
        public void addGroupByOperation(Field field, Object[] clusteredOrExcludedValues) {

        }

        @Override
        public void addConditionOperation(String conditionIsSelected) {

        }

        @Override
        public void addRatioOperation(String ratioIsSelected) {

        }

        @Override
        public void addCheckDate() {

        }

        @Override
        public void addMultiSourcesOperation(Field field, Object[] singleOrMultiIdsSelected) {

        }

        @Override
        public void end() {
            // The closing tag is appended to the buffer itself, so get afterwards includes it, and
            // a second end without reset or init appends another.
            filterChangeFunctor.end(this.currentXmlFilter.append("</strategy>").toString());
        }

        @Override
        public void empty() {
            // Clears the buffer and empty flag before telling the functor, so the listener starts
            // from a fresh "<strategy>" afterwards.
            this.reset();
            filterChangeFunctor.empty();
        }

        @Override
        public String get() {
            // Returns the text so far, which has no closing "</strategy>" until end has run.
            return currentXmlFilter.toString();
        }

        @Override
        public boolean isEmpty() {
            return this.isXmlFilterEmpty;
        }

        /**
         * Null or empty text resets; any other text becomes the buffer as is, and the empty flag
         * keeps its previous value.
         */
        @Override
        public void init(String filter) {
            if (filter == null || filter.isEmpty()) {
                this.reset();
            } else {
                this.currentXmlFilter = new StringBuffer(filter);
            }
        }

        /**
         * Chooses the element by the field's object type: portfolio first, then benchmark split by
         * the flag, then share class, and anything else is taken as a typology field whose
         * typology object comes from TYPOGEN_MO additional data and whose element carries that
         * object's ID instead of a field name. The buffer is returned still inside the opening
         * quote, so callers append "' op='value'/>"; for example a typology with ID 7 and equals A
         * gives "<unlimitedId typogenTypeId='7' equals='A'/>". Every call marks the filter as not
         * empty.
         */
        private StringBuffer appendFieldAttribute(Field field, boolean isBenchmarkFromPtfCharac) {
            if (PortfolioType.INSTANCE.equals(field.getObjectType())) {
                currentXmlFilter.append("<field name='").append(field.getName());
            } else if (BenchmarkType.INSTANCE.equals(field.getObjectType()) && !isBenchmarkFromPtfCharac) {
                currentXmlFilter.append("<benchmarkField name='").append(field.getName());
            } else if (BenchmarkType.INSTANCE.equals(field.getObjectType()) && isBenchmarkFromPtfCharac) {
                currentXmlFilter.append("<benchmarkFromCharacField name='").append(field.getName());
            } else if (PortfolioShareClassType.INSTANCE.equals(field.getObjectType())) {
                currentXmlFilter.append("<shareField name='").append(field.getName());
            } else {
                ManagedObject typogenMo = TypogenTypeManager.TYPOGEN_MO.getAdditionalData(field);
                currentXmlFilter.append("<unlimitedId typogenTypeId='").append(typogenMo.get(TTypogenTypeType.ID));
            }
            isXmlFilterEmpty = false;
            return currentXmlFilter;
        }
    }

    /**
     * Holds a built panel and the FilterChange wired to it.
     */
    public static class MoFilterPanelDecorator {

        private final MoFilterPanel moFilterPanel;

        private final FilterChange filterChange;

        private MoFilterPanelDecorator(MoFilterPanel moFilterPanel, FilterChange filterChange) {
            this.moFilterPanel = moFilterPanel;
            this.filterChange = filterChange;
        }

        public MoFilterPanel getMoFilterPanel() {
            return moFilterPanel;
        }

        public FilterChange getFilterChange() {
            return filterChange;
        }

        /**
         * Clears the XML first, then the panel's own state, then refreshes the panel's display.
         */
        public void reset() {
            filterChange.reset();
            moFilterPanel.reset();
            moFilterPanel.refresh();
        }

    }

}
