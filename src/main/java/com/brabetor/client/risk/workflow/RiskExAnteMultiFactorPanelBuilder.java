/*
 * Reuses the ex-ante panel unchanged, so the multi-factor task edits the same config prompt
 * (PROMPT_ID 1) in the same way.
 */
package com.brabetor.client.risk.workflow;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;

import javax.swing.JPanel;

/**
 * Builds the specialized panel for this treatment
 */
public class RiskExAnteMultiFactorPanelBuilder {
	public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
		return RiskExAntePanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
	}
}
