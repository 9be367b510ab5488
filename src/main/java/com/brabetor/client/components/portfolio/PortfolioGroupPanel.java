/*
 * Lays out a portfolio lot combo beside an optional characteristics shortcut button and an
 * optional "at date" picker panel. The constructor stores its flags, builds the layout, and
 * attaches an item listener to the combo only when the date display is enabled. The listener
 * records whether the selected lot has lot type id 2 and shows the date panel only in that case.
 * setVisible applies the same rule again, so showing the whole panel does not reveal the date
 * picker for other lots. getDateComboBox lets callers read the chosen date.
 */
package com.brabetor.client.components.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.EntityGroupCharacteristicsAction;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.param.PortfolioLotType;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PortfolioGroupPanel extends AbstractEntityPanel {

    private final boolean withShortcut;
    private final boolean displayAtDate;
    private final boolean endOfMonth;
    private JPanel portfolioGroupAtDatePanel;
    /**
     * The listener and setVisible share this flag. It stays false when the date display is off,
     * because no listener is installed then.
     */
    private boolean itemSelectedIsDynamic = false;
    private DateComponent dateComboBox;
    private static final String PORTFOLIO_GROUP_AT_DATE_COMBO_BOX_NAME = "portfolioGroupAtDateComboBox";

    PortfolioGroupPanel(final JMoFilterableCombo portfolioLotCombo, final MoAccess moAccess,
            final MoSelectionHandler selectionHandler, final boolean withShortcut, final boolean displayAtDate,
            final boolean endOfMonth) {
        super(portfolioLotCombo, moAccess, selectionHandler);
        this.withShortcut = withShortcut;
        this.displayAtDate = displayAtDate;
        this.endOfMonth = endOfMonth;
        // The layout must be built before the listener is added, because the listener uses
        // portfolioGroupAtDatePanel, which is created in createLayout.
        createLayout();
        if (displayAtDate) {
            this.addListener();
        }
    }

    @Override
    public void setVisible(final boolean b) {
        super.setVisible(b);
        if (portfolioGroupAtDatePanel != null) {
            // For example, setVisible(true) while a non-dynamic lot is selected shows the panel
            // but keeps the date picker hidden.
            portfolioGroupAtDatePanel.setVisible(b && itemSelectedIsDynamic);
        }
    }

    @Override
    public void createLayout() {
        this.setLayout(new BorderLayout());

        // The picker is created even when the date display is off, so getDateComboBox returns a
        // component after construction rather than null.
        if (endOfMonth) {
            dateComboBox = new GUIMonthComboBox(moAccess.getLocale());
        } else {
            dateComboBox = new GUIDateComboBox(moAccess.getLocale());
        }
        // The initial date is derived from the current time by DateUtils.getPreviousEndMonth, so
        // it changes with the day the panel is built.
        dateComboBox.setDate(DateUtils.getPreviousEndMonth(new Date()));
        dateComboBox.setName(PORTFOLIO_GROUP_AT_DATE_COMBO_BOX_NAME);
        portfolioGroupAtDatePanel = GUIGridPanelBuilder.init()
                                                       .add(new JLabel(ATRResource.getString("Portfolio.filter.atDate")))
                                                       .add(dateComboBox)
                                                       .getFilledPanel();
        // Java evaluates every argument before the call, so the characteristics button is always
        // constructed. The condition only decides whether it is added to the grid.
        this.add(GUIGridPanelBuilder.init(0)
                                    .add(combo, new Insets(0, 5, 0, 5))
                                    .addWithCondition(withShortcut, createViewPortfolioGroupCharacteristicsButton(),
                                            new Insets(0, 5, 0, 5))
                                    .addWithCondition(this.displayAtDate, portfolioGroupAtDatePanel,
                                            new Insets(0, 5, 0, 5))
                                    .getFilledPanel(),
                BorderLayout.CENTER);
        // The date panel starts hidden and only appears once a dynamic lot is selected.
        portfolioGroupAtDatePanel.setVisible(false);
        portfolioGroupAtDatePanel.setName("portfolioGroupAtDatePanel");
    }

    private void addListener() {
        final ItemListener listener = itemEvent -> {
            // The flag is reset on every event, so any event that is not SELECTED leaves it false
            // and hides the date panel.
            itemSelectedIsDynamic = false;
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                final ManagedObject portfolioLotMo = (ManagedObject) itemEvent.getItem();
                // lot type 2 is a dynamic group
                if (portfolioLotMo.get(PortfolioLotType.LOT_TYPE_ID).equals(2)) {
                    itemSelectedIsDynamic = true;
                }
            }
            portfolioGroupAtDatePanel.setVisible(itemSelectedIsDynamic);
        };
        combo.addItemListener(listener);
    }

    private JMoFrameButton createViewPortfolioGroupCharacteristicsButton() {
        // The button starts disabled. Nothing in this class enables it, so that must come from the
        // selection machinery.
        final JMoFrameButton viewPortfolioGroupBtn = new JMoFrameButton(
                new EntityGroupCharacteristicsAction(moAccess, Integer.valueOf(13)),
                PortfolioLotType.INSTANCE, selectionHandler);
        viewPortfolioGroupBtn.setName("viewPortfolioGroupBtn");
        viewPortfolioGroupBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        viewPortfolioGroupBtn.setEnabled(false);
        return viewPortfolioGroupBtn;
    }

    public DateComponent getDateComboBox() {
        return dateComboBox;
    }

}
