/*
 * Shows the per-security decomposition of a multi-factor ex-ante risk audit. The table has columns
 * for the period dates, portfolio and benchmark weights, returns, and exposures, with the exposure
 * columns grouped by risk factor type. A side panel names the instrument's government, swap and
 * spread curves, each with a button that opens the curve. The overridden hooks supply the title,
 * the result object type, Excel export, the column layout and the curve panel. The column loop
 * walks the same risk factor list that built the result object type. The period bounds come from
 * the context's sorted dates and are passed to the curve view frame when a curve is opened.
 */
package com.brabetor.client.risk.multifactor.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.YieldCurveFrameType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.risk.operations.multifactor.MultiFactorAuditOperationContext;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.risk.RiskFactorType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TRiskFactorTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RiskExAnteMultiFactorSecurityAuditResultPanel extends AbstractRiskExAnteMultiFactorAuditResultPanel {
    private static final String TITLE = ATRResource.getString("riskExAnteMultiFactor.audit.securitiesDecomposition");
    private static final int NON_RISK_FACTOR_FIELDS_COUNT = 7;

    /**
     * First and last entries of the context's sorted dates. Both stay null when that list is null
     * or empty, and they are passed to the curve view frame as its period.
     */
    private Date beginDate;
    private Date endDate;

    public RiskExAnteMultiFactorSecurityAuditResultPanel(MoAccess moAccess, MultiFactorAuditOperationContext operationContext,
            Date calculDate) {
        super(moAccess, operationContext, calculDate);
        // Runs after the super constructor; the dates are only read when a curve view action
        // fires.
        initDates(operationContext);
    }

    private void initDates(MultiFactorAuditOperationContext operationContext) {
        final List<Date> sortedDates = operationContext.getAllSortedDates();
        if (sortedDates != null && !sortedDates.isEmpty()) {
            // Relies on ascending order: index 0 is the earliest date and the last index the
            // latest.
            beginDate = sortedDates.get(0);
            endDate = sortedDates.get(sortedDates.size() - 1);
        }
    }

    @Override
    protected String getTitle() {
        return TITLE;
    }

    @Override
    protected RiskExAnteMultiFactorAuditResultTypeBuilder createAuditResultObjectType() {
        // Built from the same risk factor list that addColumnsAndSubGroups walks to name its
        // exposure columns.
        return RiskExAnteMultiFactorAuditResultTypeBuilder.initForSecurityAudit(operationContext.getRiskFactorMos());
    }

    @Override
    protected void setExcelExportSupport(final JMoTable table) {
        // Starts from the default table popup and adds the Excel export entry bound to moSet
        // before installing the popup on the table.
        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(table);
        // export excel
        ExcelSupportBuilder.addExcelSupportToJMo(table, popupMenu, moSet);
        table.setPopupMenu(popupMenu);
    }

    @Override
    protected void addColumnsAndSubGroups(final JMoTableBuilder moTableBuilder) {
        moTableBuilder.sortOnNextColumn().addColumn(objectTypeBuilder.getField("beginDate"));
        moTableBuilder.addColumn(objectTypeBuilder.getField("endDate"));

        // 1) Groupe Pondérations
        int weightsGroupId = 10000;
        // A column joins a header group through addCurrentColumnToGroup called right after its
        // addColumn with the group's id, so the two calls must stay paired and in this order.
        moTableBuilder.addHeaderGroup(weightsGroupId, ATRResource.getString("weights"));
        moTableBuilder.addColumn(objectTypeBuilder.getField("ptfWeight"));
        moTableBuilder.addCurrentColumnToGroup(weightsGroupId);
        moTableBuilder.addColumn(objectTypeBuilder.getField("bmkWeight"));
        moTableBuilder.addCurrentColumnToGroup(weightsGroupId);
        // 2) Groupe Rendements
        int returnsGroupId = 10001;
        moTableBuilder.addHeaderGroup(returnsGroupId, ATRResource.getString("Restitution.Returns"));
        moTableBuilder.addColumn(objectTypeBuilder.getField("baseReturn"));
        moTableBuilder.addCurrentColumnToGroup(returnsGroupId);
        moTableBuilder.addColumn(objectTypeBuilder.getField("totalInstrSystematicReturn"));
        moTableBuilder.addCurrentColumnToGroup(returnsGroupId);
        moTableBuilder.addColumn(objectTypeBuilder.getField("specificReturn"));
        moTableBuilder.addCurrentColumnToGroup(returnsGroupId);
        // 3) Colonnes des expositions
        Map<String, ManagedObject> riskFactorSerieFieldsByLabel = new LinkedHashMap<>();
        // Index into the full risk factor list, specific factors included, so the factor at
        // position n always gets the name fieldName followed by n.
        int addedFieldsNumber = 0;
        ManagedObject lastRiskFactorMo = null;
        final ObjectType auditResultObjectType = objectTypeBuilder.getObjectType();
        for (ManagedObject riskFactorMo : operationContext.getRiskFactorMos()) {
            final Integer riskFactorTypeId = riskFactorMo.get(RiskFactorType.TYPE_ID);
            // Specific factors get no exposure column but still advance the index. They do not
            // update lastRiskFactorMo, so a specific factor between two factors of the same type
            // does not split their group.
            if (TRiskFactorTypeType.isSpecificRiskFactorType(riskFactorTypeId)) {
                addedFieldsNumber++;
                // pas d'expo sur les facteurs specifiques
                continue;
            }
            // A change of type from the previous kept factor closes the pending group: the visitor
            // adds columns for the previous type from the map, and the map is cleared before the
            // current factor starts a new group. Example: factors A (type X), S (specific), B
            // (type X), C (type Y) give fieldName0 for A and fieldName2 for B. X is flushed with
            // both when C arrives, and C then becomes fieldName3.
            if (lastRiskFactorMo != null) {
                final Integer lastRiskFactorTypeId = lastRiskFactorMo.get(RiskFactorType.TYPE_ID);
                if (!riskFactorMo.get(RiskFactorType.TYPE_ID).equals(lastRiskFactorTypeId)) {
                    // ajout des colonnes du groupe précédent
                    final ColumnRiskFactorVisitor columnVisitor = new ColumnRiskFactorVisitor(moTableBuilder, auditResultObjectType,
                            riskFactorSerieFieldsByLabel);
                    TRiskFactorTypeType.visit(lastRiskFactorTypeId, columnVisitor);
                    riskFactorSerieFieldsByLabel.clear();
                }
            }
            riskFactorSerieFieldsByLabel.put("fieldName" + addedFieldsNumber, riskFactorMo);
            addedFieldsNumber++;
            lastRiskFactorMo = riskFactorMo;
        }
        // Flushes the last group, which no type change closes; skipped when every factor was
        // specific or the list was empty.
        if (lastRiskFactorMo != null && !riskFactorSerieFieldsByLabel.isEmpty()) {
            // ajout des colonnes du groupe précédent
            final ColumnRiskFactorVisitor columnVisitor = new ColumnRiskFactorVisitor(moTableBuilder, auditResultObjectType,
                    riskFactorSerieFieldsByLabel);
            TRiskFactorTypeType.visit(lastRiskFactorMo.get(RiskFactorType.TYPE_ID), columnVisitor);
            riskFactorSerieFieldsByLabel.clear();
        }
    }

    @Override
    protected JPanel createCurveFields() {
        // Indexes the instrument curves found in moSet by curve type id. Ids with no loaded curve
        // are skipped, and when two curves share a type, the later one in the set's iteration
        // order replaces the earlier.
        final Set<Integer> instrCurveIds = operationContext.getInstrCurveIds();
        final Map<Integer, ManagedObject> curvesByType = new HashMap<Integer, ManagedObject>();
        for (Integer instrCurveId : instrCurveIds) {
            final ManagedObject curveMo = moSet.findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, instrCurveId));
            if (curveMo == null) {
                continue;
            }
            curvesByType.put(curveMo.get(YieldCurveType.CURVE_TYPE_ID), curveMo);
        }

        // Curve type ids 1, 2 and 3 are paired with the government, swap and spread rows. A type
        // with no curve yields an empty text field and a disabled button.
        JTextField govCurveTextField = createCurveTextField(1, curvesByType, "govCurve");
        JTextField swapCurveTextField = createCurveTextField(2, curvesByType, "swapCurve");
        JTextField spreadCurveTextField = createCurveTextField(3, curvesByType, "spreadCurve");

        JButton govCurveButton = createViewCurveButton(1, curvesByType, "govCurve");
        JButton swapCurveButton = createViewCurveButton(2, curvesByType, "swapCurve");
        JButton spreadCurveButton = createViewCurveButton(3, curvesByType, "spreadCurve");

        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
        builder.newRow().add(ATRResource.getString("government.curve"), govCurveTextField).add(govCurveButton) //
                .newRow().add(ATRResource.getString("swap.curve"), swapCurveTextField).add(swapCurveButton) //
                .newRow().add(ATRResource.getString("spread.curve"), spreadCurveTextField).add(spreadCurveButton)//
                .insertGlue();
        return builder.getFilledPanel();

    }

    /**
     * Read-only grey field holding the curve name, empty when the type has no curve; its component
     * name is curveName followed by TextField.
     */
    private JTextField createCurveTextField(Integer curveTypeId, Map<Integer, ManagedObject> curvesByType, String curveName) {
        JTextField curvesTextField = new JTextField();
        final ManagedObject curveMo = curvesByType.get(curveTypeId);
        if (curveMo != null) {
            curvesTextField.setText(curveMo.get(YieldCurveType.NAME));
        }
        curvesTextField.setEditable(false);
        curvesTextField.setBackground(Color.LIGHT_GRAY);
        curvesTextField.setName(curveName + "TextField");
        return curvesTextField;
    }

    /**
     * Returns a disabled plain button when the type has no curve. Otherwise the button is replaced
     * by a frame button whose action gets its own selection handler preselected with this curve,
     * and the action reads that handler when clicked.
     */
    private JButton createViewCurveButton(Integer curveTypeId, Map<Integer, ManagedObject> curvesByType, String curveName) {
        final ManagedObject curveMo = curvesByType.get(curveTypeId);
        JButton viewButton = new JButton();
        viewButton.setEnabled(false);
        if (curveMo != null) {
            final MoSelectionHandler moSelectionHandler = new MoSelectionHandler();
            moSelectionHandler.select(curveMo);
            YieldCurveViewAction yieldCurveViewAction = new YieldCurveViewAction(moAccess, moSelectionHandler);
            viewButton = new JMoFrameButton(yieldCurveViewAction, YieldCurveType.INSTANCE, selectionHandler);
            viewButton.setEnabled(true);
        }
        // Icon, name and tooltip are set on whichever button is returned, enabled or not.
        viewButton.setIcon(IconsResource.getImageIcon("courbe"));
        viewButton.setName(curveName + "Button");
        viewButton.setToolTipText(ATRResource.getString("view.button") + "...");
        return viewButton;
    }

    /**
     * Inner, non-static class, so the opened view uses the enclosing panel's beginDate and endDate
     * as they are when the action fires; the action is enabled according to the yield curve view
     * right.
     */
    public class YieldCurveViewAction extends MoOpenFrameAction {
        private final MoSelectionHandler selectionHandler;

        public YieldCurveViewAction(MoAccess moAccess, final MoSelectionHandler selectionHandler) {
            this.selectionHandler = selectionHandler;
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("courbe"));
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.YIELD_CURVE_VIEW));
        }

        public void actionPerformed() {
            // Takes the last yield curve selected in the handler given at construction, which
            // createViewCurveButton preselects with one curve.
            final ManagedObject yieldCurveMo = selectionHandler.getLastSelectedMo(YieldCurveType.INSTANCE);
            showViewYieldCurveIFrame(yieldCurveMo);
        }

        public void showViewYieldCurveIFrame(ManagedObject yieldCurveMo) {
            FrameManager.open(YieldCurveFrameType.view(yieldCurveMo, beginDate, endDate));
        }
    }

}
