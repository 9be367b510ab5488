/*
 * Provides the internal frame that hosts the currency schema editor: it wraps a
 * CurrencySchemaPanel and routes the frame's modified, commit and initialisation hooks to that
 * panel. The frame manager can open it with an optional schema ID, which is forwarded so that
 * schema is selected.
 */
package com.brabetor.client.datamgt.currency.currencyschema;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;

public class CurrencySchemaFrame extends ATRInternalFrame {

  private final CurrencySchemaPanel currencySchemaPanel;

  @FrameBuilder
  public CurrencySchemaFrame() {
    // The no-argument constructor used by the frame builder fixes the access right and the screen
    // code to the currency schema ones.
    this(TechUnitRightType.CURRENCY_SCHEMA, ScreenCodesType.CURRENCY_SCHEMA);
  }

  public CurrencySchemaFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
    super(unitRightMo, codeMo);
    // Only Apply and Cancel are offered; OK and Close are hidden, so changes are saved through
    // Apply.
    getBtApply().setVisible(true);
    getBtCancel().setVisible(true);
    getBtOk().setVisible(false);
    getBtClose().setVisible(false);
    // The panel gets the frame's data access and read-only flag, which control whether its tables
    // and editors can be edited.
    currencySchemaPanel = new CurrencySchemaPanel(moAccess, isRightReadOnly);
    setFrameIcon(IconsResource.getImageIcon("item.currency_schema"));
    setTitle(ATRResource.getString("menu.currencySchemas"));
    getContentPane().add(currencySchemaPanel);
    setPreferredSize(new Dimension(700, 400));
    setMinimumSize(new Dimension(600, 400));
  }

  @Override
  protected boolean isModified() {
    return currencySchemaPanel.isModified();
  }

  @Override
  protected boolean commit() {
    // Any exception thrown while saving is shown in a dialog and reported as a failed commit, so
    // the frame treats the changes as not yet applied.
    try {
      return currencySchemaPanel.commit();
    } catch (Exception ex) {
      ExceptionDialog.showException(ex);
      return false;
    }
  }
  @FrameInit
  public void selectCurrencySchema(@FrameParameter("currencySchemaId") Integer currencySchemaId) {
    currencySchemaPanel.selectCurrencySchema(currencySchemaId);
  }
}
