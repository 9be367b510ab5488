/*
 * A disabled Swing label that, on a single selection, shows a localised created-by or modified-by
 * line built from the user field's description and the date field's formatted value. It clears its
 * text when the selection is null, when several objects are selected, or when the user text is
 * empty or the date is null.
 */
package com.brabetor.client.reporting.disclosures.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.stringifier.DateTimeStringifier;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;

import java.util.Date;

import javax.swing.JLabel;

/**
 * Audit label : who and when (user stringifier)
 *
 */
public class JMoAuditLabel extends JLabel implements MoSelectionListener {

  private final MoStringifier userStringifier;
  private final DateTimeStringifier dateTimeStringifier = new DateTimeStringifier();
  private final DateField dateField;
  private final String label;
  private final MoSet moSet;

  public JMoAuditLabel(LinkField userField, DateField dateField, boolean isCreation, MoSet moSet, MoSelectionHandler selectionHandler,
      MoDescriptionHandler descriptionHandler) {
    this.moSet = moSet;
    selectionHandler.addListener(userField.getObjectType(), this);
    userStringifier = descriptionHandler.getStringifier(userField);
    label = isCreation ? ATRResource.getString("createdBy") : ATRResource.getString("modifiedBy");
    this.dateField = dateField;
    // TODO check if this is ok when user changes current format
    dateTimeStringifier.localise(moSet.getCurrentLocale());
    setEnabled(false);
  }

  @Override
  public void moSelected(ManagedObject mo) {
    if (mo==null) {
      setText("");
      return;
    }
    String userName = userStringifier.toString(mo, moSet);
    Date date = mo.get(dateField);
    // Both parts are needed, so a half line with a missing user or date is never shown.
    if (StringUtils.isEmptyString(userName) || date == null) {
      setText("");
      return;
    }
    // Builds the created-by or modified-by text, then the user name in quotes, the localised 'at'
    // word and the formatted date.
    setText(new StringBuffer(label).append(" '").append(userName).append("' ").append(ATRResource.getString("at")).append(' ')
        .append(dateTimeStringifier.toString(date)).toString());
  }

  @Override
  public void mosSelected(ManagedObject[] mos) {
    // A multiple selection has no single audit trail, so it is handled like an empty selection.
    moSelected(null);
  }

}
