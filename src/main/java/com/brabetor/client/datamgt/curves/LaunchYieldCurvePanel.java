/*
 * Builds the form that submits yield-curve generation: a selection box with three radio choices
 * (all curves filtered by curve type, a curve group, or one curve) above a period box with start
 * and end dates. The constructor loads reference data into moSet before building the layout,
 * because the editor factory, the combos, the check-box labels and the date locales all read it.
 * The radio listeners set isAll and isGroup, and the combos pick from moSet through the shared
 * selectionHandler. commit reads the flags and the handler, checks the input and calls one
 * ActionHandler method.
 */
package com.brabetor.client.datamgt.curves;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.or;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.param.YieldCurveLotType;
import com.brabetor.metamodel.typology.TYieldCurveTypeLgType;
import com.brabetor.metamodel.typology.TYieldCurveTypeType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * IHM de soumission de la génération des courbes de taux
 * Classe LaunchYieldCurvePanel.
 */
public class LaunchYieldCurvePanel extends AbstractJMoPanel {
    /**
     * Shared 5-pixel padding for every grid cell except the one holding the label To.
     */
    private static final Insets INSETS = new Insets(5, 5, 5, 5);

    private final MoAccess moAccess;

    private final ActionHandler actionHandler;

    /**
     * Filled by loadData with the cached curve-type typologies, the live curves and the curve
     * lots.
     */
    private MoSet moSet;

    /**
     * Passed to editorFactory, which builds the curve and lot combos; commit reads the chosen lot
     * or curve back from it.
     */
    private final MoSelectionHandler selectionHandler;

    /* Zone 1 : dates de debut et fin de la periode de calcul */
    private GUIDateComboBox fromDateCombo;

    /*
     * Date borne sup (endDate) de la periode de calcul
     */
    private GUIDateComboBox toDateCombo;

    private JCheckBox govFilterBox;

    private JCheckBox swapFilterBox;

    private JCheckBox spreadFilterBox;

    private JCheckBox realFilterBox;

    /**
     * Set by the radio listeners. commit tests isGroup first, then isAll, and takes the
     * single-curve path when neither is true.
     */
    private boolean isAll;

    private boolean isGroup;

    private JRadioButton yieldCurveRadioButton;

    /**
     * Kept as a field so that setCurveMo can preselect a curve in it.
     */
    private JMoFilterableCombo yieldCurveCombo;

    private JMoEditorFactory editorFactory;

    public LaunchYieldCurvePanel(MoAccess moAccess_, ActionHandler handler_) {
        moAccess = moAccess_;
        actionHandler = handler_;

        selectionHandler = new MoSelectionHandler();

        loadData();
        createLayout();
    }

    protected void createLayout() {
        // editorFactory must exist before getApplyPanel runs, because both combos are created from
        // it.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);

        add(getApplyPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS, 0, 0));
        add(createDatePanel(), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS, 0, 0));

        // Glue in row 2 has vertical weight 1 and takes the spare height, which keeps the two
        // boxes at the top.
        add(Box.createGlue(), new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS, 0, 0));
    }

    /**
     * Ignores null. Otherwise it selects the single-curve radio and puts the curve in its combo.
     * It relies on createLayout having set both fields, which the constructor always does first.
     */
    void setCurveMo(ManagedObject curveMo) {
        if (curveMo != null) {
            yieldCurveRadioButton.setSelected(true);
            yieldCurveCombo.setSelectedItem(curveMo);
        }
    }

    private JPanel createDatePanel() {
        final JPanel datePanel = new JPanel(new GridBagLayout());

        Locale locale = moSet.getCurrentLocale();
        fromDateCombo = new GUIDateComboBox(locale);
        fromDateCombo.setName("beginDate");

        // Both date combos use the current locale of moSet.
        locale = moSet.getCurrentLocale();
        toDateCombo = new GUIDateComboBox(locale);
        toDateCombo.setName("endDate");

        datePanel.add(new JLabel(ATRResource.getString("From")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS, 0, 0));
        datePanel.add(fromDateCombo, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS, 0, 0));
        // A left inset of 20 instead of 5 separates the To pair from the From pair.
        datePanel.add(new JLabel(ATRResource.getString("To")), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 20, 5, 5), 0, 0));
        datePanel.add(toDateCombo, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS, 0, 0));
        // Column 4 has horizontal weight 1 and takes the spare width, so the date fields stay on
        // the left.
        datePanel.add(Box.createGlue(), new GridBagConstraints(4, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS, 0, 0));

        datePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("periods")));

        return datePanel;
    }

    private JPanel getApplyPanel() {
        final GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder =
                GUIGridRadioButtonPanelBuilder.init(editorFactory)
                        .addRadioButton(ATRResource.getString("yieldCurve.AllYieldCurves"), createCurveTypeSelectionPanel(), isSelected -> {
                            isAll = isSelected;
                            enableCurveTypeComponents(isSelected);
                        }, true)
                        .newRow()
                        .addRadioButton(ATRResource.getString("yieldCurve.YieldCurveGroup"), createYieldCurveLotCombo(), isSelected -> isGroup = isSelected)
                        .newRow()
                        .addRadioButton(ATRResource.getString("yieldCurve.SelectedYieldCurve"), createYieldCurveCombo(), GUIGridRadioButtonPanelBuilder.RadioSelection.NULL)
                        .newRow();

        // The button at index 2 is the one setCurveMo selects.
        yieldCurveRadioButton = guiGridRadioButtonPanelBuilder.getRadioButton(2);

        final JPanel panel = guiGridRadioButtonPanelBuilder.getPanel(0);
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));

        return panel;
    }

    private JPanel createCurveTypeSelectionPanel() {
        // The labels come from the curve-type typology, which loadData put into moSet from the
        // cache. The swap label gets the extra text yieldCurve.onlyZC.
        final MoStringifier stringifier = moAccess.getDescriptionHandler().getStringifier(TYieldCurveTypeType.INSTANCE);

        govFilterBox = createFilteringCheckBox("govt", stringifier.toString(TYieldCurveTypeType.MO_GOV_CURVE_TYPE, moSet), true);
        swapFilterBox = createFilteringCheckBox("swap", stringifier.toString(TYieldCurveTypeType.MO_SWAP_CURVE_TYPE, moSet) + " " + ATRResource.getString("yieldCurve.onlyZC"), true);
        spreadFilterBox = createFilteringCheckBox("spread", stringifier.toString(TYieldCurveTypeType.MO_SPREAD_CURVE_TYPE, moSet), true);
        realFilterBox = createFilteringCheckBox("real", stringifier.toString(TYieldCurveTypeType.MO_REAL_CURVE_TYPE, moSet), true);

        // One box per row in the order gov, swap, spread, real, all created checked.
        return GUIGridPanelBuilder
                .init()
                .add(govFilterBox)
                .newRow()
                .add(swapFilterBox)
                .newRow()
                .add(spreadFilterBox)
                .newRow()
                .add(realFilterBox)
                .getFilledPanel();
    }

    private void enableCurveTypeComponents(boolean enable) {
        govFilterBox.setEnabled(enable);
        swapFilterBox.setEnabled(enable);
        spreadFilterBox.setEnabled(enable);
        realFilterBox.setEnabled(enable);
    }

    private JCheckBox createFilteringCheckBox(String checkBoxName, String label_, boolean selected) {
        final JCheckBox checkBox = new JCheckBox();
        checkBox.setSelected(selected);
        checkBox.setText(label_);
        // Fixes the width at 200 and keeps the natural height, so the four boxes line up.
        checkBox.setPreferredSize(new Dimension(200, (int) checkBox.getPreferredSize().getHeight()));
        checkBox.setName(checkBoxName);
        return checkBox;
    }

    private JMoFilterableCombo createYieldCurveCombo() {
        // Combo over YieldCurveType by ID, fed from the live curves that loadData put in moSet.
        yieldCurveCombo = editorFactory.getFilterableComboBox((JMoFilterableComboBuilder.initWith(YieldCurveType.ID)));
        yieldCurveCombo.resize();
        return yieldCurveCombo;
    }

    private JMoFilterableCombo createYieldCurveLotCombo() {
        final JMoFilterableCombo yieldCurveLotCombo = editorFactory.getFilterableComboBox((JMoFilterableComboBuilder.initWith(YieldCurveLotType.ID)));
        yieldCurveLotCombo.resize();
        return yieldCurveLotCombo;
    }


    @Override
    protected void loadData() {
        // Merges the cached curve-type typologies with two query results. The first holds live
        // curves whose management mode is calculated, or integrated with zero-coupon computation
        // turned on, and reads only their name and curve type id. The second holds all curve lots
        // with every field.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(new ObjectType[]{TYieldCurveTypeType.INSTANCE, TYieldCurveTypeLgType.INSTANCE}))
                .addAll(moAccess.runQueries(new MoQuery[]{
                        // YieldCurveType
                        moAccess.startQuery(YieldCurveType.INSTANCE, and(
                                equal(YieldCurveType.IS_ALIVE, Boolean.TRUE),
                                or(
                                        equal(YieldCurveType.MANAGEMENT_MODE, YieldCurveType.MANAGEMENT_CALCULATED_CURVE),
                                        and(
                                                equal(YieldCurveType.MANAGEMENT_MODE, YieldCurveType.MANAGEMENT_INTEGRATED_CURVE),
                                                equal(YieldCurveType.COMPUTE_ZERO_COUPON, Boolean.TRUE)))))
                                .select(YieldCurveType.NAME)
                                .select(YieldCurveType.CURVE_TYPE_ID),
                        // YieldCurveLotType
                        moAccess.startQuery(YieldCurveLotType.INSTANCE).selectAll(),
                })).getMoSet();
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        // The checks run in order: start date, end date, date order, then the scope. Each failure
        // shows a message and returns false without launching anything.
        final Date fromDate = fromDateCombo.getDate();
        final Date toDate = toDateCombo.getDate();

        if (fromDate == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownBeginDate"));
            return false;
        }

        if (toDate == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownEndDate"));
            return false;
        }

        // The request is rejected when DateUtils.compare of the start date against the end date is
        // negative.
        if (DateUtils.compare(fromDate, toDate) < 0) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.InvalidBeginOrEndDate"));
            return false;
        } else {
            if (isGroup) {
                // Reads the lot recorded in selectionHandler; if none is recorded, it asks for one
                // and stops.
                final ManagedObject yieldCurveGroup = selectionHandler.getLastSelectedMo(YieldCurveLotType.INSTANCE);
                if (yieldCurveGroup == null) {
                    JOptionPane.showMessageDialog(this, ATRResource.getString("yieldCurve.noYieldCurveLotSelected"));
                    return false;
                }
                // Only the lot's ID is passed, together with the two dates.
                actionHandler.launchOnLotCurves(yieldCurveGroup.get(YieldCurveLotType.ID), fromDate, toDate);
            } else if (isAll) {
                final int[] selectedCurveTypes = getSelectedCurveTypes();
                // This check covers a null result and the empty array produced when no type box is
                // checked.
                if (selectedCurveTypes == null || selectedCurveTypes.length == 0) {
                    JOptionPane.showMessageDialog(this, ATRResource.getString("yieldCurve.noYieldCurveTypeSelected"));
                    return false;
                }
                actionHandler.launchOnCurveType(selectedCurveTypes, fromDate, toDate);
            } else {
                // Single-curve path: reads the curve recorded in selectionHandler, which
                // setCurveMo may have filled.
                final ManagedObject yieldCurveMo = selectionHandler.getLastSelectedMo(YieldCurveType.INSTANCE);
                if (yieldCurveMo == null) {
                    JOptionPane.showMessageDialog(this, ATRResource.getString("yieldCurve.noYieldCurveSelected"));
                    return false;
                }
                actionHandler.launchOnCurve(yieldCurveMo.get(YieldCurveType.ID), fromDate, toDate);
            }

            // Reached only after a launch call returns. CurveActionHandler catches its own
            // exceptions, so with that handler a failed batch call still ends here with true.
            return true;
        }
    }

    /**
     * Adds ids 1 to 4 in box order for each checked box; for example, with gov and spread checked
     * the result is [1, 3].
     */
    private int[] getSelectedCurveTypes() {
        final ArrayList<Integer> curveTypeIds = new ArrayList<>();
        if (govFilterBox.isSelected()) {
            curveTypeIds.add(Integer.valueOf(1));
        }

        if (swapFilterBox.isSelected()) {
            curveTypeIds.add(Integer.valueOf(2));
        }

        if (spreadFilterBox.isSelected()) {
            curveTypeIds.add(Integer.valueOf(3));
        }

        if (realFilterBox.isSelected()) {
            curveTypeIds.add(Integer.valueOf(4));
        }

        return IntegerUtils.convert(curveTypeIds);
    }


    /**
     * Each call returns a new help context for the precalculation module.
     */
    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName());
    }

    /**
     * Callbacks used by commit. It calls exactly one of them after its checks pass, and none when
     * a check fails.
     */
    public interface ActionHandler {
        void launchOnCurveType(final int[] curveTypes, final Date fromDate, final Date toDate);

        void launchOnLotCurves(final Integer entityId, final Date fromDate, final Date toDate);

        void launchOnCurve(final Integer entityId, final Date fromDate, final Date toDate);
    }
}
