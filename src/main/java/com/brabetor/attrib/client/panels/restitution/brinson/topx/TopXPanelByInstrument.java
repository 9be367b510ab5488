/*
 * Lists the best and worst attribution results per instrument, while the include and exclude
 * choices are made on instrument types rather than on single instruments. getResultMos builds one
 * AND filter over the result records: a non-null instrument, a non-null criterion value where the
 * result type has that field, an instrument restriction from getInstrIdsFilter, and a head-stock
 * filter. The type choices come from valuesOfFieldToIncludeExcludeOn, which maps the instruments
 * that appear in the results to their distinct instrument type records. createResultTable draws
 * the rows through a shared style that marks head-stock rows and offers an action that opens the
 * selected row's instrument.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.eqafia.operations.SysInstrFilterOperationContext;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.typology.TInstrumentTypeType;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Supplies the by-instrument object type, its fields and its stringifiers to RestitutionTopXPanel,
 * which receives all constructor arguments unchanged.
 */
class TopXPanelByInstrument extends RestitutionTopXPanel {
    TopXPanelByInstrument(Integer portfId, AttrResult attrResult, Constraint resultConstraint, ManagedObject rootResult,
                          MoFilter additionalFilter, boolean simulation, MoPanelContext moPanelContext) {
        super(portfId, attrResult, resultConstraint, rootResult, additionalFilter, simulation, moPanelContext);
    }

    @Override
    public Field getFieldToIncludeExcludeOn() {
        // Candidates for include and exclude are TInstrumentTypeType records, matched and shown
        // through this field.
        return TInstrumentTypeType.EXT_NAME;
    }

    @Override
    void addSpecificCriteria(GUIGridPanelBuilder guiGridPanelBuilder, CriteriaProviderBuilder criteriaProviderBuilder) {
        // The head-stock checkbox exists only when the result type defines a head-stock id field;
        // otherwise the criteria builder never receives one. The checkbox sits in its own small
        // panel that spans two grid columns.
        if (attrResult.getHeadStockIdField() != null) {
            JCheckBox headStockCheckBox = new JCheckBox(ATRResource.getString("topx.showHeadStock"));
            headStockCheckBox.setName("showHeadStock");
            criteriaProviderBuilder.setHeadStockCheckBox(headStockCheckBox);
            guiGridPanelBuilder.add(GUIGridPanelBuilder.init().add(headStockCheckBox, new Insets(5, 5, 5, 2)).getFilledPanel(),2,new Insets(5, 1, 5, 5));
        }
    }

    @Override
    public JMoTable createResultTable(MoFieldFilter moFieldFilter) {
        // One renderer parameter serves every column, so a head-stock row gets the same style
        // across all of its cells.
        HeadStockRendererParameter headStockRendererParameter = new HeadStockRendererParameter();
        // The table writes into this handler, and the open-instrument action below reads the last
        // selected row from it.
        MoSelectionHandler bestWorstSelectionHandler = new MoSelectionHandler();

        JMoTableBuilder tableBuilder = JMoTableBuilder.init(getObjectType(), moSet, bestWorstSelectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
                .addColorColumn(getOrderField(), headStockRendererParameter);
        // The portfolio column is only added for aggregated portfolios, which moves every later
        // column one place to the right; the order column stays first either way.
        if (isAggregatedPtf) {
            tableBuilder.addColorColumn(getPortfolioField(), headStockRendererParameter);
        }

        JMoTable table = tableBuilder
                .addColorColumn(getEntityNameField(), headStockRendererParameter)
                .addColorColumn(getEntityCodeField(), headStockRendererParameter)
                .addColorColumn(descriptionHandler.getName(getPtfValueField()), new PtfBmkValueMoStringifier(resultValueCriteriaProvider, getPtfValueField(), attrResult, precisionFromPropertiesManager), headStockRendererParameter).setCurrentColumnAlign(4)
                .addColorColumn(descriptionHandler.getName(getBmkValueField()), new PtfBmkValueMoStringifier(resultValueCriteriaProvider, getBmkValueField(), attrResult, precisionFromPropertiesManager), headStockRendererParameter).setCurrentColumnAlign(4)
                .setFilter(moFieldFilter).getTable();

        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(table);
        // The supplier runs when the action fires, not now, so it returns the instrument id of
        // whatever row was selected last, or null when no row is selected.
        OpenInstrumentAction openInstrumentAction = new OpenInstrumentAction(moAccess, () -> {
            ManagedObject bestWorstResultMo = bestWorstSelectionHandler.getLastSelectedMo(getObjectType());
            if (bestWorstResultMo == null) return null;
            return bestWorstResultMo.get(BestWorstResultByInstrumentType.INSTR_ID);
        });
        menu.add(openInstrumentAction);
        table.setPopupMenu(menu);

        // Column 0 is always the order column, so it gets a fixed width of 45.
        TableUtils.fixSizeColumn(table, 0, 45);
        return table;
    }

    @Override
    public boolean acceptMoToIncludeExclude(ManagedObject mo) {
        // The type list is rebuilt from moSet on every call, so a type is only accepted while some
        // current result still references one of its instruments.
        return valuesOfFieldToIncludeExcludeOn(moSet).contains(mo);
    }

    @Override
    public List<ManagedObject> getResultMos(CriteriaProvider criteriaProvider) {
        // This defaults to ALL, so a result type that has no field named like the criterion is not
        // filtered on it.
        MoFilter notNullFilter = MoFilter.ALL;
        ObjectType resultObjectType = attrResult.getInstrumentField().getObjectType();
        DoubleField field = criteriaProvider.getField();
        // For example, when the criterion is a field the result type lacks, only the other three
        // filters apply.
        if (resultObjectType.hasField(field.getName())) {
            notNullFilter = new IsNotNullFilter(field);
        }
        AndFilter filter = new AndFilter(new MoFilter[]{
                new IsNotNullFilter(attrResult.getInstrumentField()),
                notNullFilter,
                getInstrIdsFilter(moSet, criteriaProvider, this, moAccess),
                new HeadStockFilter(criteriaProvider, attrResult)});
        return moSet.getAll(resultObjectType, filter);
    }

    @Override
    public MoStringifier getEntityNameStringifier(boolean withPath) {
        // withPath is ignored; the name always comes from the instrument reference record.
        return new SecurityStringifier(ATTRInstrRefType.NAME, attrResult);
    }

    @Override
    public MoStringifier getEntityCodeStringifier() {
        return new SecurityStringifier(ATTRInstrRefType.CODE, attrResult);
    }

    @Override
    public StringField getEntityNameField() {
        return BestWorstResultByInstrumentType.SECURITY_NAME;
    }

    @Override
    public StringField getEntityCodeField() {
        return BestWorstResultByInstrumentType.SECURITY_CODE;
    }

    @Override
    public LinkField getEntityIdField() {
        return BestWorstResultByInstrumentType.INSTR_ID;
    }

    @Override
    public ObjectType getObjectType() {
        return BestWorstResultByInstrumentType.INSTANCE;
    }

    @Override
    public IntegerField getOrderField() {
        return BestWorstResultByInstrumentType.ORDER;
    }

    @Override
    public BooleanField getIsBestField() {
        return BestWorstResultByInstrumentType.IS_BEST;
    }

    @Override
    public LinkField getPortfolioField() {
        return BestWorstResultByInstrumentType.PORTF_ID;
    }

    @Override
    public DoubleField getPtfValueField() {
        return BestWorstResultByInstrumentType.PTF_VALUE;
    }

    @Override
    public DoubleField getBmkValueField() {
        return BestWorstResultByInstrumentType.BMK_VALUE;
    }

    @Override
    public BooleanField getIsHeadStockField() {
        return BestWorstResultByInstrumentType.IS_HEAD_STOCK;
    }

    @Override
    public LinkField getResultEntityField() {
        return attrResult.getInstrumentField();
    }

    private List<ManagedObject> valuesOfFieldToIncludeExcludeOn(MoSet moSet) {
        // These are the distinct instrument ids referenced by any result record.
        Set<Integer> allInstruments = moSet.getAll(attrResult.getObjectType()).getUniqueValues(attrResult.getInstrumentField());
        
        MoList instrMos = moSet.getAll(ATTRInstrumentType.INSTANCE, mo -> {
            return allInstruments.contains(mo.get(ATTRInstrumentType.ID));
        });
        // The set removes duplicates, so three instruments spread over two types yield two type
        // records.
        Set<Integer> sysInstrTypeIds = new HashSet<>();
        for (ManagedObject instrumentMo : instrMos) {
            Integer sysInstrTypeId = instrumentMo.get(ATTRInstrumentType.INSTR_TYPE_ID);
            sysInstrTypeIds.add(sysInstrTypeId);
        }
        List<ManagedObject> mos = new ArrayList<ManagedObject>();
        for (Integer sysInstrTypeId : sysInstrTypeIds) {
            // Each type record is fetched by key from moSet, and whatever getMo returns is added
            // as it is.
            mos.add(moSet.getMo(KeyBuilder.init(TInstrumentTypeType.INSTANCE).set(TInstrumentTypeType.ID, sysInstrTypeId).getKey()));
        }

        return mos;
    }

    private MoFilter getInstrIdsFilter(MoSet moSet, CriteriaProvider criteriaProvider, JPanel parentPanel, MoAccess moAccess) {
        List<ManagedObject> allInstrTypeMos = moSet.getAll(TInstrumentTypeType.INSTANCE);
        List<ManagedObject> selectedInstrTypeMos = criteriaProvider.getSelectedMos();

        // Exclude-all is tested first, so it wins when include-all is also set.
        if (criteriaProvider.isExcludeAll()) {
            return MoFilter.NONE;
        } else if ((selectedInstrTypeMos.size() == allInstrTypeMos.size()) || criteriaProvider.isIncludeAll()) {
            return MoFilter.ALL;
        }

        Set<Integer> autorisedInstrIds;

        // In simulation the allowed ids are worked out locally from the instrument records in
        // moSet. Otherwise a server operation receives the selected type ids, the result
        // constraint and the date range, and reports errors in a dialog on the parent panel.
        if (criteriaProvider.isSimulation()) {
            List<Integer> acceptedInstrTypeIds = MoUtils.getValues(selectedInstrTypeMos, TInstrumentTypeType.ID);
            MoList instrumentMos = moSet.getAll(ATTRInstrumentType.INSTANCE);
            MoList filter = instrumentMos.filter(new InMoFilter(ATTRInstrumentType.INSTR_TYPE_ID, acceptedInstrTypeIds));
            autorisedInstrIds = filter.getUniqueValues(ATTRInstrumentType.ID);
        } else {
            SysInstrFilterOperationContext sysInstrFilterOperationContext =
                    new SysInstrFilterOperationContext(MoUtils.getValues(selectedInstrTypeMos, TInstrumentTypeType.ID),
                            new ArrayList<>(), criteriaProvider.getResultConstraint(),
                            criteriaProvider.getBeginDate(), criteriaProvider.getEndDate(), attrResult.getInstrumentField(),
                            new MoOperationErrorCallbackDialog(parentPanel));
            moAccess.runOperation(sysInstrFilterOperationContext);
            autorisedInstrIds = new HashSet<>(sysInstrFilterOperationContext.getInstrIds());
        }
        // The lambda needs an effectively final copy of the set.
        Set<Integer> finalAutorisedInstrIds = autorisedInstrIds;
        return mo -> {
            // Null rows are rejected; other rows pass only if their instrument id is in the
            // allowed set.
            if (mo == null) return false;
            return finalAutorisedInstrIds.contains(mo.get(attrResult.getInstrumentField()));
        };
    }

    /**
     * Looks up the instrument reference record keyed by the result's instrument id and returns the
     * chosen string field, name or code.
     */
    private static class SecurityStringifier implements MoStringifier {
        private final StringField instrField;
        private final AttrResult attrResult;

        SecurityStringifier(StringField instrField, AttrResult attrResult) {
            this.instrField = instrField;
            this.attrResult = attrResult;
        }

        @Override
        public String toString(ManagedObject resultMo, ReadOnlyMoSet moSet) {
            ManagedObject instrMo = moSet.findMo(KeyBuilder.createSingle(ATTRInstrRefType.INSTANCE, resultMo.get(attrResult.getInstrumentField())));
            return instrMo.get(instrField);
        }
    }

    /**
     * Head-stock rows get a bold blue foreground and no background override; null rows and all
     * other rows get Style.NULL.
     */
    private static class HeadStockRendererParameter implements RendererParameters {

        @Override
        public Style getStyle(ManagedObject mo) {
            if (mo == null) {
                return Style.NULL;
            }
            // Boolean.TRUE.equals counts a null flag as not head stock.
            if (Boolean.TRUE.equals(mo.get(BestWorstResultByInstrumentType.IS_HEAD_STOCK))) {
                return new Style() {
                    @Override
                    public Color getForegroundColor(boolean isSelected) {
                        return Color.BLUE;
                    }

                    @Override
                    public Color getBackgroundColor() {
                        return null;
                    }

                    @Override
                    public int getFontStyle() {
                        return Font.BOLD;
                    }

                    @Override
                    public Color getSelectedBackgroundColor() {
                        return null;
                    }

                    @Override
                    public Border getCellSelectionBorder() {
                        return null;
                    }

                    @Override
                    public boolean isFullyFilled() {
                        return true;
                    }
                };
            }
            return Style.NULL;
        }
    }
}
