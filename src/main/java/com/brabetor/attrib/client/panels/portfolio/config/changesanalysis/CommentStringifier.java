/*
 * Supplies the comment stored on each change row, with one method per change kind and, for
 * updates, the changed field.
 */
package com.brabetor.attrib.client.panels.portfolio.config.changesanalysis;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;

public interface CommentStringifier {
  String getDeleteComment(Key moKey);

  String getCreateComment(Key moKey);

  String getUpdateComment(Key moKey, Field field);

}
