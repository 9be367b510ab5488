/*
 * Lets the user pick a target currency for a third-currency conversion through a modal dialog,
 * then hands the chosen currency ID to an Action. Each call to accept builds a fresh dialog whose
 * currency combo only offers the IDs returned by Action.getAvailableCurrencyIds, which gathers the
 * currencies quoted at the begin and end dates of the selected result. The combo writes into the
 * same MoSelectionHandler that OkAction later reads. Because the dialog is modal, accept returns
 * only after OK or Cancel has closed it, and subclasses of Action do the conversion in convert.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.CollectionUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiApplicationMainFrame;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.CurrencyQuoteType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class CurrencySelectionMoFunctor implements MoFunctor {
    private final MoSet moSet;
    private final Action action;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Created once per functor and given both to the editor factory behind the combo and to
     * OkAction, so OK reads exactly what the combo selected; the same instance is reused across
     * accept calls.
     */
    private final MoSelectionHandler selectionHandler;

    CurrencySelectionMoFunctor(MoDescriptionHandler descriptionHandler, MoSet moSet, Action action) {
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        this.action = action;
        this.selectionHandler = new MoSelectionHandler();
    }

    /**
     * mo is the currency to preselect in the combo, or null to open with no selection.
     */
    @Override
    public void accept(ManagedObject mo) {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        // The available currencies are recomputed on every opening, which runs the Action's two
        // count queries each time.
        CurrencyMoFilter currencyFilter = new CurrencyMoFilter(action.getAvailableCurrencyIds());
        JMoFilterableCombo currencyCombo = CurrencyComboBuilder.init(editorFactory).withIsoCodeOnlyStringifier()
            .getFilteredComboBox(currencyFilter);

        if (mo == null) {
            currencyCombo.clearSelection();
        }
        else {
            currencyCombo.setSelectedItem(mo);
        }

        // The third argument makes the dialog modal over the main frame, so setVisible(true) below
        // blocks until the dialog is hidden.
        JDialog dialog = new JDialog(GuiApplicationMainFrame.getMainApplication().getMainFrame(),
            ATRResource.getString("thirdCurrencyConversion"), true);

        JPanel buttonPanel = GUIGridPanelBuilder.initAnchorRight()
            .add(new JButton(new OkAction(selectionHandler, action, dialog)))
            .add(new JButton(new CancelAction(dialog))).getPanel();

        AlertLabel warningLabel = new AlertLabel();
        warningLabel.setName("thirdCurrencyLabelWarning");
        warningLabel.info(ATRResource.getString("thirdCurrencyConversion.warning"),
            IconsResource.getImageIcon("warning.icon"));

        // Row one pairs the currency type's display name with the combo; row two holds the warning
        // label spanning both columns.
        JPanel currencyPanel =
            GUIGridPanelBuilder.init().add(descriptionHandler.getName(TCurrencyType.INSTANCE), currencyCombo)
                .newRow().add(warningLabel, 2).getPanel();
        MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{currencyCombo});

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(currencyPanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        // A fixed 350 by 100 preferred size together with setResizable(false) keeps the layout
        // stable whatever the label lengths.
        panel.setPreferredSize(new Dimension(350, 100));
        dialog.getContentPane().add(panel);
        dialog.setResizable(false);
        dialog.pack();
        GUIUtils.centerWindow(dialog);
        dialog.setVisible(true);
    }


    /**
     * Supplies the data for the currency filter and performs the conversion. Its selectionHandler
     * is separate from the functor's: it holds the selected attribution result row whose dates
     * drive getAvailableCurrencyIds.
     */
    public static abstract class Action {
        private final AttrResult attrResult;
        private final MoSelectionHandler selectionHandler;
        private final MoSet moSet;
        private final MoAccess moAccess;

        protected Action(AttrResult attrResult, MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess) {
            this.attrResult = attrResult;
            this.moSet = moSet;
            this.selectionHandler = selectionHandler;
            this.moAccess = moAccess;
        }

        /**
         * Receives the TCurrencyType.ID of the chosen currency; OkAction calls it only when a
         * currency is selected.
         */
        public abstract void convert(Integer id);


        /**
         * Returns a raw List holding Integer currency IDs, which CurrencyMoFilter matches against
         * each currency's ID.
         */
        List getAvailableCurrencyIds() {
            // The last selected row of the result's object type provides the begin and end dates
            // that bound the conversion.
            ManagedObject resultMo = selectionHandler.getLastSelectedMo(attrResult.getObjectType());
            ManagedObject paramMo = moSet.findMo(KeyBuilder.createSingle(ATTRParamType.INSTANCE,
                ATTRParamType.MO_CURRENCY_LAPS.getParamName()));

            // laps stays null when the currency laps parameter is absent, which makes
            // getConstraints match quotes on the exact date only.
            Integer laps = null;
            if (paramMo != null) {
                laps = IntegerUtils.getInteger(paramMo.get(ATTRParamType.ATTR_VALUE));
            }

            List<Integer> beginCurrencyIds = loadCurrencyIds(laps, resultMo.get(attrResult.getBeginDateField()));
            List<Integer> endCurrencyIds = loadCurrencyIds(laps, resultMo.get(attrResult.getEndDateField()));

            // The begin-date and end-date lists are combined with CollectionUtils.intersection,
            // and that combined list becomes the filter's set of allowed IDs.
            return CollectionUtils.intersection(beginCurrencyIds, endCurrencyIds);
        }


        /**
         * Used for both the begin and the end date; the parameter name does not restrict it to the
         * begin date.
         */
        private List<Integer> loadCurrencyIds(Integer laps, Date beginDate) {
            Constraint constraint = getConstraints(laps, beginDate);
            // Counts quotes grouped by currency ID; only the group keys are read and the counts
            // are ignored, so each currency with at least one matching quote appears once.
            AggregateQuery.AggregateValue<Integer>[] values = moAccess.getCount(CurrencyQuoteType.INSTANCE,
                constraint, CurrencyQuoteType.CURRENCY_ID);
            List<Integer> currenctIds = new ArrayList<Integer>();

            for (AggregateQuery.AggregateValue<Integer> value : values) {
                // Index 0 of the group key is the single grouping field, CURRENCY_ID.
                Integer currencyId = (Integer) value.getGroupKey().getKey(0);
                currenctIds.add(currencyId);
            }

            return currenctIds;
        }


        // Without a laps, quotes must exist on the exact date; otherwise within the laps days before it.
        private Constraint getConstraints(Integer laps, Date date) {
            if (laps == null) {
                return Constraints.equal(CurrencyQuoteType.DATE, date);
            }
            else {
                // Both bounds are inclusive. For example, with laps 3 and date the 10th, quotes
                // dated the 7th to the 10th match.
                return Constraints.and(Constraints.greaterThan(CurrencyQuoteType.DATE,
                    DateUtils.addDays(date, -laps)), Constraints.lesserThan(CurrencyQuoteType.DATE, date));
            }
        }
    }


    /**
     * Closes the dialog in every case; when nothing is selected in the combo, convert is skipped
     * and the dialog simply closes.
     */
    private static class OkAction extends AbstractAction {
        private final MoSelectionHandler selectionHandler;
        private final JDialog dialog;
        private final Action action;

        private OkAction(MoSelectionHandler selectionHandler, Action action, JDialog dialog) {
            super(ATRResource.getString("button.OK"), IconsResource.getImageIcon("button.ok.icon"));
            this.selectionHandler = selectionHandler;
            this.dialog = dialog;
            this.action = action;
        }

        public void actionPerformed(ActionEvent e) {
            ManagedObject selectedCurrencyMo = selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);

            if (selectedCurrencyMo != null) {
                action.convert(selectedCurrencyMo.get(TCurrencyType.ID));
            }

            // Hiding ends the modal wait in accept, and dispose releases the window, since a new
            // dialog is built on each opening.
            dialog.setVisible(false);
            dialog.dispose();
        }
    }


    /**
     * Closes the dialog without calling convert, leaving the current currency unchanged.
     */
    private static class CancelAction extends AbstractAction {
        private final JDialog dialog;

        private CancelAction(JDialog dialog) {
            super(ATRResource.getString("button.Cancel"), IconsResource.getImageIcon("cancelButton"));
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent e) {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }


    /**
     * A currency passes only when its ID is in the list; List.contains compares with equals, so
     * Integer IDs match by value.
     */
    private static class CurrencyMoFilter implements MoFilter {
        private final List availableCurrencyIds;

        private CurrencyMoFilter(List availableCurrencyIds) {
            this.availableCurrencyIds = availableCurrencyIds;
        }

        public boolean accept(ManagedObject mo) {
            return (availableCurrencyIds.contains(mo.get(TCurrencyType.ID)));
        }
    }
}
