package com.brabetor.client.components.index;

import com.brabetor.client.actions.EntityGroupCharacteristicsAction;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.param.IndexLotType;

import java.awt.BorderLayout;
import java.awt.Insets;

/**
 * Container for a {@link JMoFilterableCombo} combo box and a shortcut button acting on the selection of the combo box.
 * {@link EntityGroupCharacteristicsAction}:
 * Uses {@link EntityGroupCharacteristicsAction} opens frame related to the managed object reference on the {@link IndexLotType} table.
 * Has to be initialised with {@link IndexGroupComboBoxBuilder}
 */
public class IndexGroupPanel extends AbstractEntityPanel {

  private final boolean withShortcut;

  IndexGroupPanel(JMoFilterableCombo indexGroupCombo,
                  MoAccess moAccess,
                  MoSelectionHandler selectionHandler,
                  boolean withShortcut) {
    super(indexGroupCombo, moAccess, selectionHandler);
    this.withShortcut = withShortcut;
    // Must run after withShortcut is assigned, because createLayout reads it to decide whether to
    // add the button.
    createLayout();
  }

  /**
   * Sets layout for panel container of the decorator buttons/combo box
   *
   */
  @Override
  public void createLayout() {
    this.setLayout(new BorderLayout());

    // The button is created even when withShortcut is false; it is then simply not added to the
    // panel.
    this.add(GUIGridPanelBuilder.init()
      .add(combo, new Insets(0,5,0,5))
      .addWithCondition(withShortcut, createViewIndexGroupCharacteristicsButton(), new Insets(0,5,0,5))
      .getFilledPanel(), BorderLayout.CENTER);
  }

  /**
   * Sets button action
   * {@link EntityGroupCharacteristicsAction}
   *
   * @return built entity characteristics button
   */
  private JMoFrameButton createViewIndexGroupCharacteristicsButton() {
    final JMoFrameButton viewIndexGroupBtn = new JMoFrameButton(
      new EntityGroupCharacteristicsAction(moAccess, Integer.valueOf(52)),
      IndexLotType.INSTANCE,
      selectionHandler);
    viewIndexGroupBtn.setName("viewIndexGroupBtn");
    viewIndexGroupBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
    // Starts disabled; it is enabled later only through selection handling that is not part of
    // this class.
    viewIndexGroupBtn.setEnabled(false);

    return viewIndexGroupBtn;
  }
}
