/*
 * Adds a benchmark setting for one classification that doesn't have one yet. When the action
 * fires, it collects the UD_SEGMENT_ID values of the setting objects already in the shared moSet.
 * It offers only the other classifications in a filterable combo inside a modal OK/Cancel dialog.
 * If the user confirms a choice, it asks the handler to create parameter objects for that
 * classification ID, together with every benchmark definition in moSet.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class CreateParamMoAction extends MoAction {
  private final BenchmarkSettingHandler handler;
  private final MoSet moSet;

  CreateParamMoAction(BenchmarkSettingHandler handler, MoSet moSet, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
    // The access level is Access.NONE when isRightReadOnly is true and Access.FULL otherwise; the
    // label, icon and both descriptions all use the "button.New" resource.
    super(BenchmarkUdSegmentSettingType.INSTANCE, selectionHandler, (isRightReadOnly ? Access.NONE : Access.FULL));
    this.handler = handler;
    this.moSet = moSet;
    putValue(Action.NAME, ATRResource.getString("button.New"));
    putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
    putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.New"));
    putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.New"));
  }

  @Override
  public void actionPerformed() {
    // These IDs are read once, before the dialog opens, and the filter below captures the list.
    final List<Integer> alreadyUsedClassifIds = getAlreadyUsedClassifIds();
    // only offers classifications that have no setting yet
    MoFilter moFilter = new MoFilter() {
      @Override
      public boolean accept(ManagedObject udSegmentMo) {
        Integer classifId = udSegmentMo.get(UdSegmentType.ID);
        return !alreadyUsedClassifIds.contains(classifId);
      }
    };

    // This selection handler belongs to the combo alone, so the user's pick can be read back later
    // without touching the action's own selection handler.
    MoSelectionHandler classifSelectionHandler = new MoSelectionHandler();
    JMoEditorFactory factory = handler.getJMoEditorFactory(classifSelectionHandler);

    JMoFilterableCombo classifCombo = factory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(UdSegmentType.EXT_NAME).withMoFilter(moFilter));
    JPanel classifPanel = GUIGridPanelBuilder.init()
        .add(ATRResource.getString("Classification"), classifCombo).getFilledPanel();

    // The combo is resized to 350 by 20 pixels before the dialog is built, so the dialog packs
    // around that size.
    JComponentUtils.resizeComponent(classifCombo, new Dimension(350, 20));

    JOptionPane opt = new JOptionPane(classifPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    // The dialog from createDialog is modal, so setVisible below blocks until the user closes it;
    // only then is dispose called and the chosen value read.
    JDialog dialog = opt.createDialog(handler.getParentComponent(), ATRResource.getString("select.classification"));
    opt.selectInitialValue();
    dialog.setVisible(true);
    dialog.dispose();

    ManagedObject classifMo = null;
    // OK_OPTION is 0, so this passes only on OK; Cancel gives 2, and closing the window gives a
    // value that isn't 0, so both leave classifMo null. Integer.equals also handles a null value.
    if (Integer.valueOf(0).equals(opt.getValue())) {
      classifMo = classifSelectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
    }
    // The method also returns without creating anything when OK was pressed but nothing was
    // selected in the combo.
    if (classifMo == null) {
      return;
    }

    handler.createParamMos(classifMo.get(UdSegmentType.ID), moSet.getAll(BenchmarkDefinitionType.INSTANCE), true);
  }

  List<Integer> getAlreadyUsedClassifIds() {
    // The result has one entry per existing setting object, so an ID can appear more than once.
    MoList settingMos = moSet.getAll(BenchmarkUdSegmentSettingType.INSTANCE);
    return MoUtils.getValues(settingMos, BenchmarkUdSegmentSettingType.UD_SEGMENT_ID);
  }

  @Override
  protected boolean specificallyEnabled() {
    // The action adds no enabling rule beyond what the base class applies.
    return true;
  }

}
