/*
 * A button whose enabled state follows the selection of managed objects of one or more object
 * types. It registers itself with a MoSelectionHandler, and each selection callback stores the
 * selected objects and recomputes enablement, optionally through updateFunctor. A click runs an
 * action over the stored selection, either per object through a MoFunctor or all at once through a
 * MultipleMosFunctor, with the busy indicator on while it runs. Every constructor except the one
 * taking a plain Action starts the button disabled until a selection arrives. The MoAction
 * constructor also ties enablement and tooltip colours to the action's access.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MultipleMosFunctor;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.utils.TooltipsUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.JToolTip;

/**
 * A button enabled according to the selection of managed objects of given object types.
 */
public class JMoButton extends JButton implements MoSelectionListener, AbstractMoComponent {

	/**
	 * A null value means nothing is selected; only the two selection callbacks set it.
	 */
	private ManagedObject[] selectedMos;

	private Functor updateFunctor;
	private MoAction moAction;

	private JMoButton(final String label, final MoFunctor actionFunctor) {
		setAction(new AbstractAction(label) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The busy indicator is put on the root pane, and finally turns it off even if the
				// functor throws. With no selection the functor is called once with null;
				// otherwise it is called once per selected object, in array order.
				JRootPane rootPane = getRootPane();
				try {
					GUIUtils.busyOn(rootPane);
					if (selectedMos == null) {
						actionFunctor.accept(null);
					} else {
						for (ManagedObject mo : selectedMos) {
							actionFunctor.accept(mo);
						}
					}
				} finally {
					GUIUtils.busyOff(rootPane);
				}

			}
		});
		setEnabled(false);
	}

	private JMoButton(final String label, final MultipleMosFunctor actionFunctor) {
		setAction(new AbstractAction(label) {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Here the busy indicator is on the button itself, and the whole array, or
					// null, goes to the functor in a single call.
					GUIUtils.busyOn(JMoButton.this);
					if (selectedMos == null) {
						actionFunctor.process(null);
					} else {
						actionFunctor.process(selectedMos);
					}
				} finally {
					GUIUtils.busyOff(JMoButton.this);
				}

			}
		});
		setEnabled(false);
	}

	public JMoButton(String label, ObjectType objectType, MoSelectionHandler selectionHandler, final MoFunctor actionFunctor) {
		this(label, actionFunctor);
		selectionHandler.addListener(objectType, this);
	}

	public JMoButton(String label, ObjectType objectType, MoSelectionHandler selectionHandler, final MultipleMosFunctor actionFunctor) {
		this(label, actionFunctor);
		selectionHandler.addListener(objectType, this);
	}

	public JMoButton(MoAction action) {
		this.moAction = action;
		setAction(action);
		action.getSelectionHandler().addListener(action.getObjectType(), this);
		setEnabled(false);
		// This functor ignores the object and only checks access, so a selection leaves the button
		// disabled while access is denied.
		updateFunctor = mo -> action.getAccess().isAllowed();

		if (!action.getAccess().isAllowed()) {
			// A denied action shows why in its tooltip instead of its long description.
			setToolTipText(action.getAccess().getFailedMessageAsString());
		} else {
			setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
		}
	}

	public JMoButton(String label, Icon icon, ObjectType objectType, MoSelectionHandler selectionHandler, MoFunctor actionFunctor) {
		this(label, objectType, selectionHandler, actionFunctor);
		setIcon(icon);
	}

	public JMoButton(Icon icon, ObjectType objectType, MoSelectionHandler selectionHandler, MoFunctor actionFunctor) {
		this("", icon, objectType, selectionHandler, actionFunctor);
	}

	public JMoButton(String label, ObjectType[] objectTypes, MoSelectionHandler selectionHandler, MoFunctor actionFunctor) {
		this(label, actionFunctor);
		for (ObjectType objectType : objectTypes) {
			selectionHandler.addListener(objectType, this);
		}
	}

	public JMoButton(String label, ObjectType[] objectTypes, MoSelectionHandler selectionHandler, MoFunctor actionFunctor, Functor updateFunctor) {
		this(label, objectTypes, selectionHandler, actionFunctor);
		// Assigned after the chained constructor has registered the listeners, so a callback that
		// arrives in between is evaluated without this functor.
		this.updateFunctor = updateFunctor;
	}

	public JMoButton(String label, Icon icon, ObjectType[] objectTypes, MoSelectionHandler selectionHandler, MoFunctor actionFunctor, Functor updateFunctor) {
		this(label, objectTypes, selectionHandler, actionFunctor);
		setIcon(icon);
		this.updateFunctor = updateFunctor;
	}

	public JMoButton(Icon icon, ObjectType[] objectTypes, MoSelectionHandler selectionHandler, MoFunctor actionFunctor, Functor updateFunctor) {
		this("", objectTypes, selectionHandler, actionFunctor);
		setIcon(icon);
		this.updateFunctor = updateFunctor;
	}

	/**
	 * This constructor neither disables the button nor sets an update functor, so the enabled
	 * state comes from the action until a selection callback sets it. The icon is put on the
	 * action itself, so every component sharing the action gets it.
	 */
	public JMoButton(Icon icon, ObjectType[] objectTypes, MoSelectionHandler selectionHandler, Action action) {
		for (ObjectType objectType : objectTypes) {
			selectionHandler.addListener(objectType, this);
		}
		setAction(action);
		action.putValue(Action.SMALL_ICON, icon);
	}

	@Override
	public JToolTip createToolTip() {
		JToolTip toolTip = super.createToolTip();
		if (moAction != null) {
			TooltipsUtils.updateColors(toolTip, moAction.getAccess().isAllowed());
		}
		return toolTip;
	}

	@Override
	public void moSelected(ManagedObject mo) {
		// A single object is wrapped in a one-element array so the click handlers can treat both
		// callbacks alike. A null object clears the selection and disables the button; otherwise
		// updateFunctor, when present, must accept the object.
		selectedMos = mo == null ? null : new ManagedObject[]{mo};
		if (updateFunctor != null) {
			setEnabled(mo != null && updateFunctor.shouldEnabled(mo));
		} else {
			setEnabled(mo != null);
		}
	}

	@Override
	public void mosSelected(ManagedObject[] mos) {
		// Enabled only if every object passes updateFunctor. For example, three objects where the
		// second fails leave the button disabled. An empty array leaves it enabled, with or
		// without a functor.
		selectedMos = mos;
		if (updateFunctor != null) {
			setEnabled(true);
			for (ManagedObject mo : mos) {
				if (!updateFunctor.shouldEnabled(mo)) {
					setEnabled(false);
				}
			}
		} else {
			setEnabled(true);
		}
	}

	public void setUpdateFunctor(Functor updateFunctor) {
		this.updateFunctor = updateFunctor;
	}

	/**
	 * What the button does with the selected objects, as a functor of the objects.
	 */
	public interface ButtonAction extends MultipleMosFunctor {
		/**
		 * Lets callers implement performAction while the button calls process, which forwards the
		 * array unchanged.
		 */
		void performAction(ManagedObject[] mos);

		@Override
		default void process(ManagedObject[] mos) {
			performAction(mos);
		}
	}

	public interface Functor {
		/**
		 * NULL accepts every object, so the button is enabled whenever something is selected.
		 */
		Functor NULL = mo -> true;

		boolean shouldEnabled(ManagedObject mo);
	}
}
