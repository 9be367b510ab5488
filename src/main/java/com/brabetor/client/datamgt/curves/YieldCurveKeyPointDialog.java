/*
 * Dialog for editing a yield curve's key points. The static show method builds the dialog around a
 * YieldCurveKeyPointPanel, makes it visible and then returns updatedKeyPointMo. The OK handler
 * fills that value only when the panel reports changes and the user accepts them.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class YieldCurveKeyPointDialog extends ATRDialog {

  /**
   * Stays null unless OK is pressed with accepted changes, so show returns null after cancel, for
   * unchanged data and for a declined confirmation.
   */
  private MoList updatedKeyPointMo = null;

  public static MoList show(ManagedObject curveMo, MoList keyPointMos, ManagedObject attrParamMo, Component parentComponent, MoAccess moAccess) {
    YieldCurveKeyPointDialog dialog = new YieldCurveKeyPointDialog(curveMo, keyPointMos, attrParamMo, parentComponent, moAccess);
    // The result is read straight after setVisible(true), which relies on the dialog being modal
    // so that this call returns only once it is closed.
    dialog.setVisible(true);
    return dialog.updatedKeyPointMo;
  }

  private YieldCurveKeyPointDialog(ManagedObject curveMo, MoList keyPointMos, ManagedObject attrParamMo, Component parentComponent, MoAccess moAccess) {
    // The parent's root component is cast to Frame, so parentComponent must sit inside a Frame; a
    // root of another type makes the cast throw.
    super((Frame) SwingUtilities.getRoot(parentComponent), "", true, 1);
    YieldCurveKeyPointPanel yieldCurveKeyPointPanel = new YieldCurveKeyPointPanel(curveMo, keyPointMos, attrParamMo, moAccess);
    initButtons(yieldCurveKeyPointPanel);
    setTitle(ATRResource.getString("yieldCurve.keyMaturities.title"));
    setName(getName());
    getMainContainer().add(yieldCurveKeyPointPanel, BorderLayout.CENTER);
    yieldCurveKeyPointPanel.setPreferredSize(new Dimension(800, 600));
    pack();
    setResizable(true);
    setLocationRelativeTo(parentComponent);
  }

  private void initButtons(YieldCurveKeyPointPanel yieldCurveKeyPointPanel) {
    btOk.setText(ATRResource.getString("button.Ok"));
    btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
    btOk.addActionListener(e -> {
      if (yieldCurveKeyPointPanel.isModified()) {
        // ret starts at 0, which equals JOptionPane.YES_OPTION, so when the curve has no results
        // the change is accepted without asking. When it has results, only a Yes answer accepts
        // it; No or closing the prompt leaves the result null.
        int ret = 0;
        if (yieldCurveKeyPointPanel.hasResults()) {
          ret = JOptionPane.showConfirmDialog(this, ATRResource.getString("curve.has.results"), ATRResource.getString("msg.dialog.confirmation.title"), JOptionPane.YES_NO_OPTION);
        }
        if (ret == JOptionPane.YES_OPTION) {
          updatedKeyPointMo = yieldCurveKeyPointPanel.getUpdatedKeyPointMo();
        }
      }
    });
    btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
  }
}
