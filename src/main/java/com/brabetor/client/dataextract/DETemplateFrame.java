/*
 * Internal frame that hosts a DETemplatePanel and hands change tracking, saving and format
 * selection to it. The constructor rebuilds the command bar as help, a gap, a Save button and a
 * Close-labelled cancel button. It then creates the panel from the frame's MO access and read-only
 * right, and takes the panel's help provider after packing.
 */
package com.brabetor.client.dataextract;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIInternalFrame;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;

/**
 * Frame for data extract template edit page
 *
 */
@SuppressWarnings("WeakerAccess")
public class DETemplateFrame extends ATRInternalFrame {

  private final DETemplatePanel panel;

  @FrameBuilder
  public DETemplateFrame() {
    // The default builder uses the format-definition unit right and the data extract management
    // screen code.
    this(TechUnitRightType.DE_FORMAT_DEFINITION, ScreenCodesType.DATA_EXTRACT_MANAGEMENT);
  }

  @FrameBuilder
  public DETemplateFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
    super(unitRightMo, codeMo);

    // Clearing the bar first leaves only the buttons added below, in that order.
    pnCommand.removeAll();
    pnCommand.add(getBtHelp());
    pnCommand.add(Box.createHorizontalStrut(8));
    getBtHelp().setVisible(true);

    final GUIInternalFrame.FrameButton applyButton = getBtApply();
    applyButton.setVisible(true);
    // The apply button is reused as Save and borrows the OK button's icon.
    applyButton.setIcon(getBtOk().getIcon());
    applyButton.setText(ATRResource.getString("button.Save"));
    pnCommand.add(applyButton);
    pnCommand.add(getBtCancel());
    getBtCancel().setVisible(true);
    // Cancel keeps its own action but shows the Close button's text.
    getBtCancel().setText(getBtClose().getText());

    setTitle(ATRResource.getString("menus.DataExtractFormat.name"));
    setFrameIcon(IconsResource.getImageIcon("dataExtract"));

    panel = new DETemplatePanel(moAccess, isRightReadOnly);
    getContentPane().add(panel, BorderLayout.CENTER);
    setMinimumSize(new Dimension(860, 630));
    setPreferredSize(new Dimension(1200, 630));
    pack();
    // Set after the panel is created, since the provider is taken from it.
    setHelpIDProvider(panel.getHelpIDProvider());
  }

  @Override
  protected boolean isModified() {
    return panel.isModified();
  }

  @Override
  protected boolean commit() {
    return panel.commit();
  }

  /**
   * Frame init hook that receives the formatId frame parameter and passes it to the panel.
   */
  @FrameInit
  public void selectFormat(@FrameParameter("formatId") Integer formatId) {
    panel.selectFormat(formatId);
  }
}
