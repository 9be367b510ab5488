/*
 * Receives switchable operand panels with their current mode and filter type.
 */
package com.brabetor.client.dataextract.filter;

import com.brabetor.interfaces.dataextract.model.filters.FilterType;
import com.brabetor.interfaces.dataextract.model.filters.Mode;

interface OperandPanelContainer {

  void addOperandPanel(SwitchPanel switchPanel, Mode currentMode, FilterType filterType);
}
