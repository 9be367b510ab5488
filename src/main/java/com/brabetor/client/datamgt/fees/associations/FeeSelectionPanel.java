/*
 * Builds a left-aligned panel for choosing a fee: a fee-type combo, a fee combo limited to the
 * chosen type, and a button that opens the chosen fee's characteristics. All three share one
 * MoSelectionHandler. Picking a fee type refreshes the fee combo and updates the button icon.
 * Picking a fee also updates the icon and passes its id, or null, to the FeeTypeSelectionFunctor.
 * initWith pushes an existing fee into the handler, selecting its type first so the fee combo's
 * filter already accepts that fee.
 */
package com.brabetor.client.datamgt.fees.associations;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FeeSelectionPanel extends JPanel {

  private final FeeTypeSelectionFunctor feeTypeSelectionFunctor;
  private final MoSelectionHandler selectionHandler;
  private final MoDescriptionHandler descriptionHandler;
  private final MoSet moSet;
  private JMoFrameButton feeCharacsButton;
  private JMoComboBox feeTypeComboBox;
  private JMoFilterableCombo feeComboBox;
  private final MoAccess moAccess;
  /**
   * Fee version names keyed by fee id, handed to FeeNameStringifier to label the fee combo
   * entries.
   */
  private final Map<Integer, String> feeVersionNameByFeeId;

  FeeSelectionPanel(FeeTypeSelectionFunctor feeTypeSelectionFunctor, MoSelectionHandler selectionHandler,
                    MoDescriptionHandler descriptionHandler, MoSet moSet, MoAccess moAccess,
                    Map<Integer, String> feeVersionNameById) {
    this.feeTypeSelectionFunctor = feeTypeSelectionFunctor;
    this.selectionHandler = selectionHandler;
    this.descriptionHandler = descriptionHandler;
    this.moSet = moSet;
    this.moAccess = moAccess;
    this.feeVersionNameByFeeId = feeVersionNameById;
    // createLayout must run before initListeners, because the visitor's methods call
    // feeCharacsButton, which is only assigned in createCharacteristicsButton.
    createLayout();
    initListeners();
  }


  private void initListeners() {
    // Sets the characteristics button icon from a fee type id; TFeeTypeType.visit chooses which of
    // these methods runs, and the same visitor serves both listeners below.
    TFeeTypeType.Visitor visitor = new TFeeTypeType.Visitor() {
      @Override
      public void visitTer() {
        feeCharacsButton.setIcon(IconRepository.FEE_TER_ICON);
      }

      @Override
      public void visitFeeScales() {
        feeCharacsButton.setIcon(IconRepository.FEE_SCALE_ICON);
      }

      @Override
      public void visitUndefined() {
        feeCharacsButton.setIcon(IconRepository.FEE_MGT_ICON);
      }
    };
    selectionHandler.addListener(FeeType.INSTANCE, (MoSingleSelectionListener) feeMo -> {
      // When the fee selection is cleared, feeId stays null so the functor is told there is no
      // fee, and the icon is left as it was.
      Integer feeId = null;
      if (feeMo != null) {
        feeId = feeMo.get(FeeType.ID);
        int feeTypeId = feeMo.get(FeeType.TYPE_ID);
        TFeeTypeType.visit(feeTypeId, visitor);
      }
      feeTypeSelectionFunctor.refresh(feeId);
    });
    selectionHandler.addListener(TFeeTypeType.INSTANCE, (MoSingleSelectionListener) feeTypeMo -> {
      // A cleared fee-type selection is still passed to TFeeTypeType.visit, as -1, rather than
      // skipped as in the fee listener above.
      int feeTypeId = -1;
      if (feeTypeMo != null) {
        feeTypeId = feeTypeMo.get(TFeeTypeType.ID);
      }
      TFeeTypeType.visit(feeTypeId, visitor);
    });
  }

  /**
   * With a null feeMo, only the combo enablement and button visibility change. The fee type is
   * force-selected before the fee because the fee combo's filter reads the last selected fee type.
   * If the type link can't be resolved in moSet, the type selection is left as it was.
   */
  void initWith(ManagedObject feeMo, boolean enableCombos, boolean enableCharacsButton) {
    if (feeMo != null) {
      ManagedObject feeTypeMo =
          MoLinkUtils.findTargetMo(feeMo, FeeType.TYPE_ID, moSet);
      if (feeTypeMo != null) {
        selectionHandler.forceSelect(feeTypeMo);
        // The combo's shown item is set as well as the handler's selection.
        feeTypeComboBox.setSelectedItem(feeTypeMo);
      }
      selectionHandler.forceSelect(feeMo);
    }
    feeTypeComboBox.setEnabled(enableCombos);
    feeComboBox.setEnabled(enableCombos);

    feeCharacsButton.setVisible(enableCharacsButton);
  }

  protected void createLayout() {
    setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
    Insets insets = new Insets(10, 10, 10, 2);

    add(new JLabel(descriptionHandler.getName(FeeType.INSTANCE)), insets);

    add(createFeeCombo());

    add(createCharacteristicsButton());
    JComponentUtils.resizeComponent(feeCharacsButton, JComponentUtils.BUTTON_DIMENSION);
    setName("feeSelectionPanel");
  }

  private JPanel createFeeCombo() {
    // Fee entries are labelled through the version-name map given to the constructor.
    MoStringifier moStringifier = new FeeNameStringifier(feeVersionNameByFeeId);

    feeComboBox =
        JMoFilterableComboBuilder.initWith(FeeType.ID)
            .withSelectionHandler(selectionHandler).withStringifier(moStringifier)
            .withDescriptionHandler(descriptionHandler).withMoSet(moSet)
            .withMoFilter(feeMo -> {
              // Only fees whose TYPE_ID equals the last selected fee type's ID pass; with fee type
              // 3 selected, a fee with TYPE_ID 3 is listed and one with 4 is not. With no fee type
              // selected, nothing is listed.
              ManagedObject typeMo = selectionHandler.getLastSelectedMo(TFeeTypeType.INSTANCE);
              if (typeMo == null) {
                return false;
              }
              return Utils.equals(typeMo.get(TFeeTypeType.ID), feeMo.get(FeeType.TYPE_ID));
            }).getCombo();

    feeComboBox.setName("feeCombo");
    feeComboBox.resize();
    JMoEditorFactory editorFactory =
        new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
    // MoFilter.ALL offers every fee type, and SelectionChange.Default routes a pick into
    // selectionHandler under TFeeTypeType.INSTANCE.
    feeTypeComboBox = editorFactory.getSelectionComboBox(TFeeTypeType.ID, MoFilter.ALL, false,
        new SelectionChange.Default(TFeeTypeType.INSTANCE, selectionHandler));

    // The filter reads the selection each time it runs, so the fee combo must be refreshed on
    // every fee-type change to show the new type's fees.
    selectionHandler.addListener(TFeeTypeType.INSTANCE, (MoSingleSelectionListener) mo -> {
      feeComboBox.refresh();
      feeComboBox.resize();
    });
    feeTypeComboBox.setName("feeTypeCombo");
    return GUIGridPanelBuilder.init().add(feeTypeComboBox).add(feeComboBox).getFilledPanel();
  }

  private JButton createCharacteristicsButton() {
    // The button is bound to FeeType selections in the handler, and its action opens the frame for
    // the selected fee.
    feeCharacsButton =
        new JMoFrameButton(new OpenFeeCharacAction(moAccess), FeeType.INSTANCE, selectionHandler);
    feeCharacsButton.setName("characsButton");
    return feeCharacsButton;
  }

  /**
   * Receives the selected fee's id, or null when the fee selection is cleared.
   */
  interface FeeTypeSelectionFunctor {
    void refresh(Integer feeId);
  }

}
