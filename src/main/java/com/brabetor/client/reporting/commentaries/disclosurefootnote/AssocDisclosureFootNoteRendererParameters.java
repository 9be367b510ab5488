/*
 * Styles the rows of the disclosure association table. The disclosure IDs of the manager's
 * destination rows are captured once, at construction. Any row whose disclosure is among them is
 * drawn in blue, or yellow when selected, while every other style property returns null, zero or
 * true.
 */
package com.brabetor.client.reporting.commentaries.disclosurefootnote;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;

import java.awt.Color;
import java.util.List;

import javax.swing.border.Border;

class AssocDisclosureFootNoteRendererParameters implements RendererParameters {

	/**
	 * A snapshot that the manager does not update; setDestinationDisclosureIds must be called to
	 * reflect later changes.
	 */
	private List<Integer> destinationDisclosureIds;

	AssocDisclosureFootNoteRendererParameters(AssocDisclosureFootNoteManager assocDisclosureManager) {
		this.destinationDisclosureIds = MoUtils.getValues(assocDisclosureManager.getDestinationAssocMos(), AssocDisclosureFootNoteType.DISCLOSURE_ID);
	}

	@Override
	public Style getStyle(ManagedObject assocDisclosureMo) {
		// Matches on disclosure ID, not on row identity, so a source row for a disclosure that is
		// already associated is highlighted too.
		boolean isDestinationDisclosure = destinationDisclosureIds.contains(assocDisclosureMo.get(AssocDisclosureFootNoteType.DISCLOSURE_ID));
		return new AssocDisclosureStyle(isDestinationDisclosure);
	}

	public void setDestinationDisclosureIds(List<Integer> destinationDisclosureIds) {
		this.destinationDisclosureIds = destinationDisclosureIds;
	}

	private class AssocDisclosureStyle implements Style {

		private final boolean destinationDisclosure;

		public AssocDisclosureStyle(boolean destinationDisclosure) {
			this.destinationDisclosure = destinationDisclosure;
		}

		@Override
		public Color getForegroundColor(boolean selected) {
			// Rows outside the destination set get no foreground colour from this style.
			if (!destinationDisclosure) return null;
			else {
				return selected ? Color.YELLOW : Color.BLUE;
			}
		}

		@Override
		public Color getBackgroundColor() {
			return null;
		}

		@Override
		public int getFontStyle() {
			return 0;
		}

		@Override
		public Color getSelectedBackgroundColor() {
			return null;
		}

		@Override
		public Border getCellSelectionBorder() {
			return null;
		}

		@Override
		public boolean isFullyFilled() {
			return true;
		}
	}
}
