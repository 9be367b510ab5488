/*
 * Internal frame that hosts the check-template panel and hands it the frame's object access and
 * read-only flag. It shows only a Save and a Close-labelled Cancel button, fills the maximum size,
 * and delegates the modified check, commit and initial selection to the panel.
 */
package com.brabetor.client.checks.instrument.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

public class InstrumentCheckTemplateFrame extends ATRInternalFrame {

   private final InstrumentCheckTemplatePanel panel;

   @FrameBuilder
   public InstrumentCheckTemplateFrame() {
      // The no-argument constructor used by the frame builder fixes the unit right and screen
      // code.
      this(TechUnitRightType.INSTRUMENT_DATA_CHECKS_SETTING, ScreenCodesType.INSTRUMENT_CHECK_TEMPLATE);
   }

   public InstrumentCheckTemplateFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
      super(unitRightMo, screenCodeMo);

      setTitle(ATRResource.getString("checks.data.templates.title"));
      setFrameIcon(IconsResource.getImageIcon("instrument.check.template"));

      // Apply is relabelled Save, and Cancel borrows the hidden Close button's label.
      getBtOk().setVisible(false);
      getBtClose().setVisible(false);
      getBtApply().setVisible(true);
      getBtApply().setText(ATRResource.getString("button.Save"));
      getBtCancel().setVisible(true);
      getBtCancel().setText(getBtClose().getText());

      setPreferredSize(JComponentUtils.MAX_DIMENSION);
      setMinimumSize(JComponentUtils.MAX_DIMENSION);

      // Built after super so that moAccess and isRightReadOnly, set by the superclass, are
      // available.
      this.panel = new InstrumentCheckTemplatePanel(this.moAccess, this.isRightReadOnly);

      getContentPane().add(this.panel, BorderLayout.CENTER);
      pack();

      // The help provider comes from the panel, so it must be set after the panel is created.
      setHelpIDProvider(this.panel.getHelpIDProvider());
   }

   @Override
    protected boolean isModified() {
      return this.panel.isModified();
   }

   @Override
    protected boolean commit() {
      try {
         return this.panel.commit();
      } catch (Exception ex) {
         ExceptionDialog.showException(ex);
      }

      return false;
   }

   @FrameInit
   public void initialiseSelection(@FrameParameter("templateId") Integer templateId) {
      this.panel.initialiseSelection(templateId);
   }
}
