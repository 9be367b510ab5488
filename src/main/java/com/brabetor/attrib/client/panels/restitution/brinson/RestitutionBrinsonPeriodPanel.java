/*
 * Shows one Brinson attribution result over its periods as two tables that share this panel's
 * object set, with a header line for the result's sector or security path. The constructor stores
 * the parameters, derives the result key, gives both tables the default model, sets up the model
 * listeners and loads data, then creates the layout. Choosing another sector with the "..." button
 * replaces the key, reloads the results, rewrites the path and rebuilds both tables. Results are
 * loaded through a third currency conversion operation, and the table menu opens a detail frame
 * for the selected row.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.panels.restitution.brinson.data.BrinsonResultKey;
import com.brabetor.attrib.client.panels.restitution.brinson.utils.HierarchyStringifier;
import com.brabetor.attrib.client.panels.restitution.brinson.utils.RestitutionBrinsonUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.GuiOperationErrorFunctor;
import com.brabetor.client.eqafia.restitution.AbstractRestitutionPeriodPanel;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.RestitutionBrinsonFrameType;
import com.brabetor.client.tablemodels.BeforeAddingTableModelColumnFunctor;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.eqafia.operations.equity.ThirdCurrencyConversionOpeContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RestitutionBrinsonPeriodPanel extends AbstractRestitutionPeriodPanel {
    private final AttributionParameters parameters;
    private final TechWrapper techWrapper;
    private final ObjectType equityTableType;
    private final MessageParamStringifier paramStringifier;

    /**
     * Identifies the selected group, child portfolio, instrument and head stock; it feeds
     * getAdditionalBucketConstraints and is replaced when the user picks another sector.
     */
    private BrinsonResultKey resultKey;
    /**
     * Table model ids for the top and bottom tables; both start at the default model for
     * equityTableType and then change on their own through their listeners.
     */
    private Integer topModelId;
    private Integer bottomModelId;

    private TableModelChangesListener topListener;
    private TableModelChangesListener bottomListener;

    RestitutionBrinsonPeriodPanel(final ManagedObject resultMo, final AttributionParameters parameters, final ObjectType equityTableType, final ObjectType equityResultType, final TechWrapper techWrapper, final MoAccess moAccess) {
        super(resultMo, parameters.getSegmentId(), equityResultType, moAccess);

        this.parameters = parameters;
        this.techWrapper = techWrapper;
        this.equityTableType = equityTableType;
        resultKey = new BrinsonResultKey(resultMo, attrResult);
        topModelId = techWrapper.getDefaultTableModelInstance(equityTableType);
        bottomModelId = topModelId;
        // The listeners must exist before createLayout, because createTable hands them to the
        // table builder.
        registerListeners();
        loadData();
        // update of config  mos on currency id
        List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE);
        // Patches each portfolio/benchmark link config in moSet: it sets the third currency when
        // one is given, and clears the valuation point when a third currency conversion is
        // requested.
        for (ManagedObject configMo : configMos) {
            if (parameters.getThirdCurrencyId() != null) {
                moSet.update(configMo.getKey(), ATTRLinkAttrPtfBenchType.CURRENCY_ID, parameters.getThirdCurrencyId());
            }
            if (parameters.hasThirdConversion()) {
                moSet.update(configMo.getKey(), ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID, null);
            }
        }
        paramStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, BrabetorObjectTypeProvider.get(), moAccess.getLocale());
        createLayout();
    }


    /**
     * Each listener reports its own table's current model id, and on a new model it stores the id
     * and rebuilds only that table before revalidating the panel.
     */
    private void registerListeners() {
        topListener = new TableModelChangesListener() {
            @Override
            public Integer getCurrentModelId() {
                return topModelId;
            }

            @Override
            public void newModelSelected(final ObjectType tableType, final Integer modelId) {
                topModelId = modelId;
                createTopTable();
                revalidate();
            }
        };
        bottomListener = new TableModelChangesListener() {

            @Override
            public Integer getCurrentModelId() {
                return bottomModelId;
            }

            @Override
            public void newModelSelected(final ObjectType tableType, final Integer modelId) {
                bottomModelId = modelId;
                createBottomTable();
                revalidate();
            }
        };
    }

    @Override
    protected MoFunctor createDetailsFunctor() {
        // The returned functor builds a classification view frame for the given result with the
        // equity attribution results right, then opens it.
        return given -> {
            final ManagedObject resultMo = given;
            ManagedObject frameMo = RestitutionBrinsonFrameType.classifView(resultMo, parameters, TechUnitRightType.EQUITY_ATTRIBUTION_RESULTS);
            FrameManager.open(frameMo);
        };
    }

    @Override
    protected JMoTable createTable(final MoFilter filter, final boolean isTop, final MoSelectionHandler selectionHandler) {
        final BeforeAddingTableModelColumnFunctor columnFunctor = createAddingColumnFunctor(filter);

        JMoTable table = TableModelBuilderFactory.initTable(equityTableType, techWrapper, isTop ? topModelId : bottomModelId, isTop ? topListener : bottomListener, selectionHandler, moSet, moAccess)
                .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                .addMenuItem(new OpenDetailAction(selectionHandler))
                .setMoStatusProvider(MoStatusProvider.NULL)
                .setBeforeAddingColumnFunctor(columnFunctor)
                .setRendererParameters(mo -> Style.NULL)
                .getJMoTable();
        TableUtils.resizeColumns(table, 80);
        return table;
    }

    private BeforeAddingTableModelColumnFunctor createAddingColumnFunctor(final MoFilter filter) {
        // Runs before the model's columns are added: it applies the caller's filter, sorts on the
        // next added column and puts the begin and end dates first.
        return jMoTableBuilder -> jMoTableBuilder
                .setFilter(filter)
                .sortOnNextColumn()
                .addColumn(attrResult.getBeginDateField())
                .addColumn(attrResult.getEndDateField())
                .setScrollable(true);
    }

    @Override
    protected Constraint getAdditionalBucketConstraints() {
        // Result types without a child portfolio field get no constraint on it, so the AND below
        // keeps only the group, instrument and head stock terms.
        Constraint childPtfConstraints = Constraint.NULL_CONSTRAINT;
        if (attrResult.getChildPortfolioField() != null) {
            childPtfConstraints = Constraints.equalOrNull(attrResult.getChildPortfolioField(), resultKey.getChildPtfId());
        }
        return Constraints.and(
                Constraints.equalOrNull(attrResult.getUserDefinedGroupField(), resultKey.getGroupId()),
                childPtfConstraints,
                Constraints.equalOrNull(attrResult.getInstrumentField(), resultKey.getInstrId()),
                Constraints.equalOrNull(attrResult.getHeadStockIdField(), resultKey.getHeadStockId()));
    }

    @Override
    protected void createAdditionalHeaderContent(final GUIGridPanelBuilder panelBuilder, final ManagedObject resultMo) {
        // The path is built only from results of the current frequency.
        final JTextField classifPathField = JMoEditorFactory.getJTextFieldReadOnly("sectorOrSecurity");
        List<ManagedObject> resultMos = moSet.getAll(objectType, new MoFieldFilter(attrResult.getFrequencyField(), frequencyId));
        updateClassifPath(resultMo, MoSetBuilder.createFromList(resultMos), moSet, classifPathField);
        panelBuilder.add(ATRResource.getString("Restitution.sectorOrSecurity"), classifPathField, 3);
        // The field is made wider when the result type has a configuration field.
        setMinimumPrefferedSize(classifPathField, (attrResult.getConfigurationField() == null) ? 470 : 647);

        final JButton groupButton = new JButton("...");
        groupButton.setName("changeSectorButton");
        groupButton.setMargin(new Insets(0, 2, 0, 2));
        groupButton.addActionListener(new GroupChooserAction(resultMo, segmentId, attrResult, moAccess, new GroupChooserAction.Functor() {
            @Override
            public JComponent getParentComponent() {
                return RestitutionBrinsonPeriodPanel.this;
            }

            @Override
            public void applySelectedSector(final BrinsonResultKey resultKey, MoSet localMoSet) {
                // The key is set before the reload and the rebuild, so the steps that read
                // resultKey, such as getAdditionalBucketConstraints, see the new selection.
                RestitutionBrinsonPeriodPanel.this.resultKey = resultKey;

                reloadResultMos();

                // The new path comes from the chooser's own set. If no result there matches the
                // key and frequency, the field keeps its old text.
                List<ManagedObject> resultMos = localMoSet.getAll(attrResult.getId().getObjectType(), new SelectedGroupMoFilter(resultKey, frequencyId, attrResult));
                if (!resultMos.isEmpty()) {
                    updateClassifPathAfterChangingSector(resultMos.get(0), localMoSet, localMoSet, classifPathField);
                }
                createTopTable();
                createBottomTable();

                revalidate();
            }
        }));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(groupButton, BorderLayout.WEST);
        panelBuilder.add(panel, 2);
        panelBuilder.newRow();
    }

    @Override
    protected Collection<ManagedObject> loadResultMos(Constraint fullPeriodConstraint, Constraint elementaryPeriodConstraint, Constraint defaultChainedPeriodConstraint) {
        final ThirdCurrencyConversionOpeContext currencyConversionOpeContext = ThirdCurrencyConversionOpeContext
                .init(parameters.getThirdCurrencyId(),
                        objectType, parameters.isMixedMode(),
                        parameters.isGeometric(), parameters.isOfficialNumberEnabled())
                .addConstraint(fullPeriodConstraint)
                .addConstraint(elementaryPeriodConstraint)
                .addConstraint(defaultChainedPeriodConstraint)
                .withOperationErrorFunctor(new GuiOperationErrorFunctor(this, paramStringifier)).get();
        moAccess.runOperation(currencyConversionOpeContext);
        return currencyConversionOpeContext.getResults();
    }

    private void updateClassifPath(final ManagedObject resultMo, MoSet hierarchyMoSet, final MoSet moSet, final JTextField classifPathField) {
        // The hierarchy is narrowed to the current frequency and calculation date, and the root is
        // looked up with that date. The set used to resolve the path is narrowed by frequency
        // only.
        MoSet filteredHierarchyMoSet = filterFrequencyAndCalculDate(hierarchyMoSet, resultMo.getObjectType());
        MoSet filteredMoSet = filterFrequency(moSet, resultMo.getObjectType());
        ManagedObject rootResultMo = RestitutionBrinsonUtils.getRootResultMoWithCalculDate(attrResult, filteredHierarchyMoSet, frequencyId, parameters.getSegmentId(), calculDate);
        final HierarchyStringifier hierarchyStringifier = HierarchyStringifier.initialise(rootResultMo, attrResult, descriptionHandler, filteredHierarchyMoSet);
        classifPathField.setText(hierarchyStringifier.toString(resultMo, filteredMoSet));
    }

    private void updateClassifPathAfterChangingSector(final ManagedObject resultMo, MoSet hierarchyMoSet, final MoSet moSet, final JTextField classifPathField) {
        // Unlike updateClassifPath, this narrows the hierarchy by frequency only and looks up the
        // root without a calculation date.
        MoSet filteredHierarchyMoSet = filterFrequency(hierarchyMoSet, resultMo.getObjectType());
        MoSet filteredMoSet = filterFrequency(moSet, resultMo.getObjectType());
        ManagedObject rootResultMo = RestitutionBrinsonUtils.getRootResultMo(attrResult, filteredHierarchyMoSet, frequencyId, parameters.getSegmentId());
        final HierarchyStringifier hierarchyStringifier = HierarchyStringifier.initialise(rootResultMo, attrResult, descriptionHandler, filteredHierarchyMoSet);
        classifPathField.setText(hierarchyStringifier.toString(resultMo, filteredMoSet));
    }

    private MoSet filterFrequency(MoSet nonFilteredMoSet, ObjectType objectType) {
        // Copies every object of the source set into a new set with the same locale, then resets
        // only the given type to the rows of the current frequency. Other types stay whole, and
        // the source set itself is not reset.
        MoSet filteredMoSet = MoSetBuilder.init(nonFilteredMoSet.getCurrentLocale()).addAll(MoSetUtils.getAllMos(nonFilteredMoSet)).getMoSet();
        filteredMoSet.reset(new ObjectType[]{objectType}, nonFilteredMoSet.getAll(objectType, new MoFieldFilter(attrResult.getFrequencyField(), frequencyId)));
        return filteredMoSet;
    }

    private MoSet filterFrequencyAndCalculDate(MoSet nonFilteredMoSet, ObjectType objectType) {
        // Same copy and reset as filterFrequency, except that a row is kept only when both its
        // frequency and its calculation date match.
        MoSet filteredMoSet = MoSetBuilder.init(nonFilteredMoSet.getCurrentLocale()).addAll(MoSetUtils.getAllMos(nonFilteredMoSet)).getMoSet();
        filteredMoSet.reset(new ObjectType[]{objectType}, nonFilteredMoSet.getAll(objectType, new AndFilter(
                new MoFieldFilter(attrResult.getFrequencyField(), frequencyId),
                new MoFieldFilter(attrResult.getCalculDateField(), calculDate))));
        return filteredMoSet;
    }

    /**
     * Table menu action that passes the last selected row of objectType to the details functor,
     * which is created once per action.
     */
    private class OpenDetailAction extends CustomAbstractAction {
        private final ImageIcon brinsonIcon = IconsResource.getImageIcon("action.restitution-action");

        private final MoSelectionHandler selectionHandler;
        private final MoFunctor detailsFunctor;

        private OpenDetailAction(MoSelectionHandler selectionHandler) {
            this.selectionHandler = selectionHandler;
            this.detailsFunctor = createDetailsFunctor();
            putValue(Action.NAME, ATRResource.getString("Restitution.btPoches") + "...");
            putValue(Action.SMALL_ICON, brinsonIcon);
        }

        @Override
        public void actionPerformed() {
            detailsFunctor.accept(selectionHandler.getLastSelectedMo(objectType));
        }
    }

}
