/*
 * Renders process template type MOs in a Swing list. The base renderer sets colours and focus
 * first; an icon is then picked by visiting the type's ID, and the text is replaced by the
 * description handler's string for the MO, resolved against the given set.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class WorkOnRenderer extends DefaultListCellRenderer {
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	WorkOnRenderer(MoSet moSet, MoDescriptionHandler descriptionHandler) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
	}

	@Override
	public Component getListCellRendererComponent(JList  list, Object value, int  index, boolean isSelected, boolean cellHasFocus) {
		// The base call supplies selection colours and the border, and gives a null value empty
		// text, which the else branch leaves as it is.
		final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if(value != null) {
			ManagedObject processTemplateTypeMo = (ManagedObject) value;
			// Each type case sets its own icon; the undefined and generic cases both fall back to
			// the empty icon.
			TProcessTemplateTypeType.visitType(processTemplateTypeMo.get(TProcessTemplateTypeType.ID), new TProcessTemplateTypeType.TypeVisitor() {
				public void visitUndefined() {
					label.setIcon(IconRepository.EMPTY_ICON);
				}
				
				public void visitReference() {
					label.setIcon(IconRepository.BENCHMARK_ICON);
				}
				
				public void visitIndex() {
					label.setIcon(IconRepository.INDEX_ICON);
				}
				
				public void visitPortfolio() {
					label.setIcon(IconRepository.STANDARD_PORTFOLIO_ICON);
				}
				
				public void visitGeneric() {
					label.setIcon(IconRepository.EMPTY_ICON);
				}
				
				public void visitFirm() {
					label.setIcon(IconRepository.FIRM_ICON);
				}
				
				public void visitComposite() {
					label.setIcon(IconRepository.GIPS_COMPOSITE_ICON);
				}
			});
			// The text comes from the type's stringifier, resolved with moSet, instead of the MO's
			// toString.
			label.setText(descriptionHandler.getStringifier(TProcessTemplateTypeType.INSTANCE).toString(processTemplateTypeMo, moSet));
		} else {
			// A null entry gets the empty icon and keeps the base renderer's empty text.
			label.setIcon(IconRepository.EMPTY_ICON);
		}
	    return label;
	}
}
