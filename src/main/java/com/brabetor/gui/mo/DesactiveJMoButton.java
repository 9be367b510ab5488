/*
 * A toggle-style button that mirrors a boolean field of the currently selected object. It switches
 * its icon or text, and its tooltip, between the activate and unactivate forms. Two paths keep it
 * current: selection changes from the selection handler and field updates from the MoSet, and both
 * end in updateStatus. The constructor calls updateStatus once so the button matches whatever is
 * already selected. The click behaviour is the functor passed on to JMoButton.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.resources.IconsResource;

public class DesactiveJMoButton extends JMoButton implements MoUpdateListener {
	private final BooleanField field;
	private final boolean withIcon;
	private final MoSelectionHandler selectionHandler;

	public DesactiveJMoButton(MoSet moSet, BooleanField field, MoSelectionHandler selectionHandler, MoFunctor functor, boolean withIcon) {
		super(withIcon ? "" : GUIResource.getGuiString("button.Unactivate"), field.getObjectType(), selectionHandler, functor);
		this.field = field;
		this.withIcon = withIcon;
		this.selectionHandler = selectionHandler;
		// Listens for updates on the whole object type; an update re-evaluates the button only
		// when the updated object is the selected one.
		moSet.addUpdateChangeListener(field.getObjectType(), this);
		selectionHandler.addListener(field.getObjectType(), (MoSingleSelectionListener)this::updateStatus);
		// Without this first call the button would keep the label from the super constructor until
		// the first selection or update arrives.
		updateStatus(selectionHandler.getLastSelectedMo(field.getObjectType()) );
	}

	@Override
	public void moUpdated(ManagedObject mo, Field field, Object value) {
		if (mo != null && mo.equals(selectionHandler.getLastSelectedMo(this.field.getObjectType()))) {
			updateStatus(mo);
		}
	}

	private void updateStatus(ManagedObject currentMo) {
		final boolean isActive = getCurrentFieldValue(currentMo);
		// With no selection, getCurrentFieldValue returns true, so the unactivate labels show but
		// the button is not selected. With a selected object whose field holds null, the value
		// counts as false and the activate labels show.
		setSelected(currentMo != null && isActive);
		if (isActive) {
			setToolTipText(GUIResource.getGuiString("button.Unactivate"));
			if (withIcon) {
				this.setIcon(IconsResource.getImageIcon("icon.desactivate"));
			} else {
				this.setText(GUIResource.getGuiString("button.Unactivate"));
			}
		} else {
			setToolTipText(GUIResource.getGuiString("button.Activate"));
			if (withIcon) {
				this.setIcon(IconsResource.getImageIcon("icon.activate"));
			} else {
				this.setText(GUIResource.getGuiString("button.Activate"));
			}
		}
	}

	private boolean getCurrentFieldValue(ManagedObject currentMo) {
		if (currentMo == null) {
			return true;
		} else {
			// in case it happens to be null, to ensure you don't get any NPE...
			return Boolean.TRUE.equals(currentMo.get((Field) field));
		}
	}
}
