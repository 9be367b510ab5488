/*
 * Implemented by panels whose operand mode can be switched from outside.
 */
package com.brabetor.client.dataextract.filter;

import com.brabetor.interfaces.dataextract.model.filters.Mode;

interface SwitchPanel {

  void switchToMode(Mode mode);
}
