/*
 * Checked exception carrying a Message that describes a failure tied to a technical message.
 */
package com.brabetor.checks.entities;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;

/**
 *  Exception à propos d'un message technique
 */
public class InspectionDataException extends MessageException {

  /**
   * exc is kept as the cause, for example the parser or writer error wrapped by
   * EntityInspectionXml.
   */
  public InspectionDataException(Message message, Exception exc) {
    super(message, exc);
  }

}
