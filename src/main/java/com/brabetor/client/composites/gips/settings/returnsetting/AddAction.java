/*
 * Adds a new return setting: it takes the next id from the data access layer for the setting type,
 * wraps it in a single-value key of the XML setting type, creates that object in the shared set
 * and refreshes the table so the new row appears.
 */
package com.brabetor.client.composites.gips.settings.returnsetting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.CompositeReturnSettingXmlType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

class AddAction extends CustomAbstractAction
{
  private static final ImageIcon NEW_ICON = IconsResource.getImageIcon("button-new");

  private final MoSet moSet;
  private final MoAccess moAccess;
  private final JMoTable table;

  AddAction(final MoSet moSet, final MoAccess moAccess, final JMoTable table, final boolean isRightReadOnly)
  {
    super(ActionInfoBuilder.init().withLabel(ATRResource.getString("button.New")).withIcon(NEW_ICON).get());
    this.moSet = moSet;
    this.moAccess = moAccess;
    this.table = table;
    // Enablement is decided once, here: with read-only rights the action starts disabled, and
    // nothing in this class enables it again.
    setEnabled(!isRightReadOnly);
  }

  public void actionPerformed()
  {
    final Key key = KeyBuilder.createSingle(CompositeReturnSettingXmlType.INSTANCE, this.moAccess.getNextId(CompositeReturnSettingType.INSTANCE));
    this.moSet.create(key);
    this.table.refresh();
  }
}
