/*
 * Builds a Swing panel where the user picks how currencies are chosen for a simulation, and turns
 * that choice into an array of currency ids. A mode combo box drives a CardLayout, so each mode
 * shows its own card: nothing, a custom-selection button, a single-currency combo or a
 * currency-group combo. Both currency combos share one MoSelectionHandler. The inner retriever
 * reads the current mode and that handler's last selection to compute the ids. It also reads the
 * functor of the custom-selection action.
 */
package com.brabetor.client.totalreturn.externalperf.launch.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.EntityGroupCharacteristicsAction;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.client.totalreturn.externalperf.launch.TotalReturnLauncherPanel;
import com.brabetor.client.totalreturn.externalperf.launch.simulation.action.CurrencySelectionFunctor;
import com.brabetor.client.totalreturn.externalperf.launch.simulation.action.SelectCustomCurrenciesAction;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.util.collections.ArrayUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.param.CurrencyLotCompoType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Everything is built in the constructor, so both getters return non-null values once construction
 * completes.
 */
public class CurrenciesChoicePanel extends JPanel {

    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Shared by both currency combos and the group-characteristics button; the retriever reads the
     * last selected currency or currency lot from it.
     */
    private final MoSelectionHandler selectionHandler;
    private final Component parent;

    private final CurrencySelectionMode defaultSelectionMode;
    /**
     * May hold either a currency or a currency lot; it is set on whichever combos exist and forced
     * into the selection handler.
     */
    private final ManagedObject defaultCurrencyMoOrCurrencyLotMo;

    private final List<CurrencySelectionMode> currencySelectionModes;

    private CurrencySelectionFunctor selectionFunctor;
    private CurrencyParamRetrieverImpl paramRetriever;

    public CurrenciesChoicePanel(MoSet moSet, MoAccess moAccess, Component parent,
                                 CurrencySelectionMode defaultSelectionMode, ManagedObject defaultCurrencyMoOrCurrencyLotMo,
                                 List<CurrencySelectionMode> currencySelectionModes) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.parent = parent;
        this.defaultSelectionMode = defaultSelectionMode;
        this.defaultCurrencyMoOrCurrencyLotMo = defaultCurrencyMoOrCurrencyLotMo;
        this.currencySelectionModes = currencySelectionModes;
        // Must run last, because it reads every field assigned above.
        createLayout();
    }

    public CurrencyParamRetriever getParamRetriever() {
        return paramRetriever;
    }

    public CurrencySelectionFunctor getSelectionFunctor() {
        return selectionFunctor;
    }

    private void createLayout() {
        // Items appear in the order of currencySelectionModes, and each one renders through the
        // mode's translated toString.
        final JComboBox currencySelectionModeComboBox =
                new JComboBox(new DefaultComboBoxModel(currencySelectionModes.toArray(new Object[currencySelectionModes.size()])));
        currencySelectionModeComboBox.setName("currencySelectionModeComboBox");
        final CardLayout currencySelectionPanelLayout = new CardLayout();
        final JPanel currencySelectionPanel = new JPanel(currencySelectionPanelLayout);
        // Cards are keyed by the mode's translated label, the same string the item listener and
        // the final show call use. The base-currency and custom-currency cards are added whatever
        // modes were passed in.
        currencySelectionPanel.add(CurrencySelectionMode.BASE_CURRENCY.toString(), new JPanel());

        final SelectCustomCurrenciesAction action = new SelectCustomCurrenciesAction(moAccess, moSet, parent);
        // Kept so that getCurrencyIds can read the currencies chosen through this action's dialog
        // in custom mode.
        this.selectionFunctor = action.getSelectionFunctor();
        final JButton selectCustomCurrenciesButton = new JButton(action);

        final JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(selectCustomCurrenciesButton, BorderLayout.WEST);
        currencySelectionPanel.add(CurrencySelectionMode.CUSTOM_CURRENCIES.toString(), buttonPanel);

        // One factory, bound to the shared selection handler, builds the group combo; the
        // single-currency combo builder also starts from it.
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet,
                selectionHandler,
                moAccess.getDescriptionHandler(),
                false);

        // Currency combos are built only for the modes that were requested, so a panel made by the
        // plain init factory has no combo at all.
        if (currencySelectionModes.contains(CurrencySelectionMode.SINGLE_CURRENCY)) {
            final JMoComboBox singleCurrencyComboBox =
                    CurrencyComboBuilder.init(editorFactory)
                            .withSelectionChange(selectionHandler)
                            .withFilter(new NotInMoFilter(TCurrencyType.ID, TCurrencyType.UNDEFINED_CURRENCY))
                            .getSelectionComboBox();
            singleCurrencyComboBox.setName("singleCurrencyComboBox");
            if (defaultCurrencyMoOrCurrencyLotMo != null) {
                singleCurrencyComboBox.setSelectedItem(defaultCurrencyMoOrCurrencyLotMo);
            }
            addSingleCurrencyPanel(CurrencySelectionMode.SINGLE_CURRENCY, currencySelectionPanel, singleCurrencyComboBox);
        }
        // The same default object is offered to this combo as well; it is applied only when it is
        // non-null.
        if (currencySelectionModes.contains(CurrencySelectionMode.CURRENCY_GROUP)) {
            final JMoFilterableCombo currencyGroupCombo = editorFactory.getFilterableComboBox(
                    JMoFilterableComboBuilder.initWith(CurrencyLotType.ID)
                            .withSelectionHandler(selectionHandler)
                            .withName("multipleCurrenciesComboBox")
                            .withMaximumWidth(400));
            if (defaultCurrencyMoOrCurrencyLotMo != null) {
                currencyGroupCombo.setSelectedItem(defaultCurrencyMoOrCurrencyLotMo);
            }
            addMultipleCurrencyPanel(CurrencySelectionMode.CURRENCY_GROUP, currencySelectionPanel, currencyGroupCombo);
        }
        add(currencySelectionModeComboBox);
        add(currencySelectionPanel);

        // A JComboBox fires DESELECTED for the old item and then SELECTED for the new one. Each
        // event shows that item's card, so the new mode's card ends up visible.
        currencySelectionModeComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                CurrencySelectionMode modeSelected = (CurrencySelectionMode) e.getItem();
                currencySelectionPanelLayout.show(currencySelectionPanel, modeSelected.toString());
            }
        });
        // Created before the default mode is selected, so it is ready by the time any listener or
        // caller can read it.
        this.paramRetriever = new CurrencyParamRetrieverImpl(currencySelectionModeComboBox);
        // The listener is already attached, so switching away from the first item shows the right
        // card through it. No event fires when the default already is the first item, and the
        // explicit show on the next line covers that case.
        currencySelectionModeComboBox.setSelectedItem(defaultSelectionMode);
        currencySelectionPanelLayout.show(currencySelectionPanel, defaultSelectionMode.toString());
        if (defaultCurrencyMoOrCurrencyLotMo != null) {
            // Registers the default with the handler, so getCurrencyIds finds it as the last
            // selected object even if the user never touches a combo.
            selectionHandler.forceSelect(defaultCurrencyMoOrCurrencyLotMo);
        }
    }

    private void addSingleCurrencyPanel(CurrencySelectionMode currencySelectionMode, JPanel currencySelectionPanel,
                                        JMoComboBox currencyComboBox) {
        // Sizing the combo and placing it at WEST lets it keep its preferred width instead of
        // stretching across the card.
        JComboUtils.resize(currencyComboBox);
        final JPanel currencyPanel = new JPanel(new BorderLayout());
        currencyPanel.add(currencyComboBox, BorderLayout.WEST);
        currencySelectionPanel.add(currencySelectionMode.toString(), currencyPanel);
    }

    private void addMultipleCurrencyPanel(CurrencySelectionMode currencySelectionMode, JPanel currencySelectionPanel,
                                          JMoFilterableCombo currencyComboBox) {
        // Puts the group combo beside an icon button, with 5-pixel gaps on its left and right.
        final JPanel selectionPanel = GUIGridPanelBuilder.init()
                .add(currencyComboBox)
                .add(createViewCurrencyGroupCharacteristicsButton(), new Insets(0, 5, 0, 5))
                .getFilledPanel();
        currencySelectionPanel.add(currencySelectionMode.toString(), selectionPanel);
    }

    private JMoFrameButton createViewCurrencyGroupCharacteristicsButton() {
        EntityGroupCharacteristicsAction currencyGroupAction =
                new EntityGroupCharacteristicsAction(moAccess, IconsResource.getImageIcon("Icon.currency.lots"));
        // Tied to CurrencyLotType and the shared handler, so it works on the currency lot selected
        // in the group combo.
        final JMoFrameButton viewCurrencyGroupBtn =
                new JMoFrameButton(currencyGroupAction, CurrencyLotType.INSTANCE, selectionHandler);
        viewCurrencyGroupBtn.setName("viewCurrencyGroupBtn");
        // The text is cleared, so only the action's currency-lot icon shows. The button starts
        // disabled.
        viewCurrencyGroupBtn.setText("");
        viewCurrencyGroupBtn.setSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        viewCurrencyGroupBtn.setEnabled(false);
        return viewCurrencyGroupBtn;
    }

    /**
     * Inner class, so it reads the outer panel's selection functor, selection handler and MoSet at
     * call time rather than copying them.
     */
    private class CurrencyParamRetrieverImpl implements CurrencyParamRetriever {

        private final JComboBox currencySelectionModeComboBox;

        private CurrencyParamRetrieverImpl(JComboBox currencySelectionModeComboBox) {
            this.currencySelectionModeComboBox = currencySelectionModeComboBox;
        }

        @Override
        public int[] getCurrencyIds() {
            // A null selection falls through every branch to the empty array.
            final CurrencySelectionMode modeSelected = (CurrencySelectionMode) currencySelectionModeComboBox.getSelectedItem();
            if (CurrencySelectionMode.CUSTOM_CURRENCIES == modeSelected) {
                // Duplicates collapse because ids are gathered into a Set. Picks with ids 3, 5 and
                // 3 give a two-element array {3, 5}, in the set's iteration order.
                final MoList currencyMos = new MoList(selectionFunctor.getSelectedCurrencyMos());
                final Set<Integer> uniqueValues = currencyMos.getUniqueValues(TCurrencyType.ID);
                return ArrayUtils.toPrimitive(uniqueValues);
            } else if (CurrencySelectionMode.SINGLE_CURRENCY == modeSelected) {
                final ManagedObject currencyMo = selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
                if (currencyMo == null) {
                    // Throws instead of returning an empty array. With no currency chosen, this
                    // mode would otherwise look like the base-currency case.
                    throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("Message.NoCurrency"));
                }
                final Integer currencyId = currencyMo.get(TCurrencyType.ID);
                return new int[]{currencyId};
            } else if (CurrencySelectionMode.CURRENCY_GROUP == modeSelected) {
                final ManagedObject currencyLotMo = selectionHandler.getLastSelectedMo(CurrencyLotType.INSTANCE);
                if (currencyLotMo == null) {
                    throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("Message.NoCurrency"));
                }

                // The ids come from the composition rows whose lot id matches. Rows (lot 7,
                // currency 2), (lot 7, currency 4) and (lot 9, currency 2) give {2, 4} when lot 7
                // is selected.
                final Integer currencyLotId = currencyLotMo.get(CurrencyLotType.ID);
                final Set<Integer> uniqueValues = moSet.getAll(CurrencyLotCompoType.INSTANCE,
                        new MoFieldFilter(CurrencyLotCompoType.CURRENCY_LOT_ID, currencyLotId))
                        .getUniqueValues(CurrencyLotCompoType.CURRENCY_ID);
                return ArrayUtils.toPrimitive(uniqueValues);
            } else {
                // Reached for BASE_CURRENCY, which has no selection widget, and for a null mode.
                return new int[0];
            }
        }
    }
}
