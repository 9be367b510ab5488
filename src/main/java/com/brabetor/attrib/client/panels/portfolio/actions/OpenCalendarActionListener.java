/*
 * Opens the portfolio calendar frame for any object type that carries a calendar id. The field
 * given at construction decides which type's last selection is read and which value goes to the
 * frame.
 */
package com.brabetor.attrib.client.panels.portfolio.actions;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PortfolioCalendarFrameType;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OpenCalendarActionListener implements ActionListener {

  private final MoSelectionHandler selectionHandler;

  private final AbstractField<Integer> calendarField;

  public OpenCalendarActionListener(MoSelectionHandler selectionHandler,
      AbstractField<Integer> calendarField) {
    super();
    this.selectionHandler = selectionHandler;
    this.calendarField = calendarField;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The object type comes from calendarField itself, so the selection lookup and the field read
    // always refer to the same type. With no selection, frameMo gets null and the frame is still
    // opened.
    ManagedObject entityMo = selectionHandler.getLastSelectedMo(calendarField.getObjectType());
    ManagedObject frameMo =
        PortfolioCalendarFrameType.frameMo(entityMo == null ? null : (Integer) entityMo
            .get(calendarField));
    FrameManager.open(frameMo);
  }

}
