/*
 * Collects the settings for a dual-table panel through chained setters that each return the same
 * builder, then builds a JMoDualTablePanel when get() is called. The object type, selection and
 * description handlers, MoSet and read-only flag are fixed by the init overloads, while everything
 * else gathers in fields and lists. get() hands the panel an InformationImpl whose getters read
 * the builder's fields when called instead of copying them. An old-style DualTableFunctor is
 * wrapped in DualTableFunctorDecorator, so the panel always receives an AddRemoveInterceptor.
 */
package com.brabetor.gui.mo.table.dualtable;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

public class JMoDualTablePanelBuilder {

	private final ObjectType objectType;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSet moSet;

	private final boolean isRightReadOnly;

	private final List<DualJMoActionInToolbar> sourceActions = new ArrayList<DualJMoActionInToolbar>();
	private final List<DualJMoActionInToolbar> destinationActions = new ArrayList<DualJMoActionInToolbar>();

	private final List<Component> sourceAdditionalComponents = new ArrayList<Component>();
	private final List<Component> destinationAdditionalComponents = new ArrayList<Component>();

	/**
	 * Starts as the NULL interceptor, so get() still has a functor if neither functor setter was
	 * called; both setters overwrite this one field, so the last call wins.
	 */
	private JMoDualTablePanel.AddRemoveInterceptor functor = JMoDualTablePanel.AddRemoveInterceptor.NULL;
	/**
	 * When left null, getListLabel falls back to the object type's name from descriptionHandler.
	 */
	private String label;

	private JMoButton.Functor removeButtonUpdateFunctor;

	private JMoButton.Functor addButtonUpdateFunctor;

	private DualJMoPopupMenu sourcePopupMenu;

	private DualJMoPopupMenu destinationPopupMenu;

	/**
	 * Only useFilterForSourceTable sets this to true, and it stores the matching parent provider
	 * at the same time.
	 */
	private boolean useFilterForSourcetable = false;

	private boolean useFilterForDestinationTable = false;

	private JMoFilterDialog.ParentProvider sourceParentProvider;

	private JMoFilterDialog.ParentProvider destinationParentProvider;

	/**
	 * Passed straight to the panel by get() unless setSelectedLabel replaces it.
	 */
	private String selectedLabel = "selected";

	public static JMoDualTablePanelBuilder init(ObjectType objectType, MoSelectionHandler selectionHandler,
			MoDescriptionHandler descriptionHandler, MoSet moSet, boolean isRightReadOnly) {
		return new JMoDualTablePanelBuilder(objectType, selectionHandler, descriptionHandler, moSet, isRightReadOnly);
	}

	/**
	 * The context's read-only flag becomes isRightReadOnly, the same flag the first overload takes
	 * explicitly.
	 */
	public static JMoDualTablePanelBuilder init(ObjectType objectType, MoPanelContext panelContext) {
		return new JMoDualTablePanelBuilder(objectType, panelContext.getSelectionHandler(),
				panelContext.getDescriptionHandler(), panelContext.getMoSet(), panelContext.isReadOnly());
	}

	/**
	 * Private, so instances come only from the two static init methods.
	 */
	private JMoDualTablePanelBuilder(ObjectType objectType, MoSelectionHandler selectionHandler,
			MoDescriptionHandler descriptionHandler, MoSet moSet, boolean isRightReadOnly) {
		this.objectType = objectType;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		this.moSet = moSet;
		this.isRightReadOnly = isRightReadOnly;
	}

	/**
	 * use this method to set old style functor. Add and Remove methods in these
	 * functors will be executed together.
	 */
	public JMoDualTablePanelBuilder setSingleFunctor(JMoDualTablePanel.DualTableFunctor functor) {
		// The decorator turns the array calls addMos and removeMos into one addMo or removeMo call
		// per object.
		this.functor = new DualTableFunctorDecorator(functor);
		return this;
	}

	/**
	 * use this method to set new style functor. Add and Remove method in these
	 * functors will be excuted separately. See
	 * {@link JMoDualTablePanelBuilder#setSingleFunctor(JMoDualTablePanel.DualTableFunctor)}
	 */
	public JMoDualTablePanelBuilder setMultipleFunctor(JMoDualTablePanel.AddRemoveInterceptor functor) {
		this.functor = functor;
		return this;
	}

	/**
	 * @param label
	 *            without 's' at the end (default label is taken from
	 *            descriptionHandler)
	 */
	public JMoDualTablePanelBuilder setListLabel(String label) {
		this.label = label;
		return this;

	}

	public JMoDualTablePanelBuilder setRemoveButtonUpdateFunctor(JMoButton.Functor functor) {
		this.removeButtonUpdateFunctor = functor;
		return this;
	}

	public JMoDualTablePanelBuilder setAddButtonUpdateFunctor(JMoButton.Functor functor) {
		this.addButtonUpdateFunctor = functor;
		return this;
	}

	public JMoDualTablePanelBuilder setSourcePopupMenu(DualJMoPopupMenu sourcePopupMenu) {
		this.sourcePopupMenu = sourcePopupMenu;
		return this;
	}

	public JMoDualTablePanelBuilder setDestinationPopupMenu(DualJMoPopupMenu destinationPopupMenu) {
		this.destinationPopupMenu = destinationPopupMenu;
		return this;
	}

	public JMoDualTablePanelBuilder addActionInSourceToolbar(DualJMoActionInToolbar action) {
		this.sourceActions.add(action);
		return this;
	}

	public JMoDualTablePanelBuilder addComponentInSourceToolbar(Component component) {
		this.sourceAdditionalComponents.add(component);
		return this;
	}

	/**
	 * use {@link #addActionInSourceToolbar(DualJMoActionInToolbar)} in order to
	 * supply also info to the right (destination) table.
	 */
	public JMoDualTablePanelBuilder addSimpleActionInSourceToolbar(CustomAbstractAction action) {
		// The empty processBeforeAction means nothing is passed to the destination table before
		// the action runs.
		this.sourceActions.add(new JMoDualTablePanel.DefaultDualJMoActionInToolbar(action) {

			@Override
			public void processBeforeAction(ManagedObject mo) {
				// nothing to be added to the other table
			}
		});
		return this;
	}

	public JMoDualTablePanelBuilder addActionInDestinationToolbar(DualJMoActionInToolbar action) {
		this.destinationActions.add(action);
		return this;
	}

	public JMoDualTablePanelBuilder addComponentInDestinationToolbar(Component component) {
		this.destinationAdditionalComponents.add(component);
		return this;
	}

	/**
	 * use {@link #addActionInDestinationToolbar(DualJMoActionInToolbar)} in
	 * order to supply also info to the left (source) table.
	 */
	public JMoDualTablePanelBuilder addSimpleActionInDestinationToolbar(CustomAbstractAction action) {
		// Same wrapping as for the source toolbar, with nothing passed to the source table before
		// the action.
		this.destinationActions.add(new JMoDualTablePanel.DefaultDualJMoActionInToolbar(action) {

			@Override
			public void processBeforeAction(ManagedObject mo) {
				// nothing to be added to the other table
			}
		});
		return this;
	}

	public JMoDualTablePanel get() {

		// Each get() call makes a new InformationImpl, but all of them read the same builder
		// fields and lists.
		final Information information = new InformationImpl();

		return new JMoDualTablePanel(objectType, functor, selectionHandler, descriptionHandler, moSet,
				isRightReadOnly, information, selectedLabel);
	}

	/**
	 * An inner class, so its getters see the builder's current field values each time they are
	 * called, not a snapshot from get().
	 */
	private class InformationImpl implements Information {

		@Override
		public String getListLabel() {
			// The plural is written back into the label field. For example, "box" becomes "boxes",
			// and a later call leaves "boxes" unchanged because it now ends in "s". A label that
			// already ends in "s" is returned as it is.
			if (!(label == null)) {
				if (label.endsWith("x")) {
					label += "es";
				} else {
					if (!label.endsWith("s")) {
						label += "s";
					}
				}
				return label;
			} else {
				// The same pluralization is applied to the description name, such as "Port" to
				// "Ports", but the result is not stored, so it is recomputed on every call.
				String name = descriptionHandler.getName(objectType);
				if (name.endsWith("x")) {
					name += "es";
				} else {
					if (!name.endsWith("s")) {
						name += "s";
					}
				}
				return name;
			}
		}

		@Override
		public JMoButton.Functor getRemoveButtonUpdateFunctor() {
			return removeButtonUpdateFunctor;
		}

		@Override
		public JMoButton.Functor getAddButtonUpdateFunctor() {
			return addButtonUpdateFunctor;
		}

		@Override
		public DualJMoPopupMenu getSourcePopupMenu() {
			return sourcePopupMenu;
		}

		@Override
		public DualJMoPopupMenu getDestinationPopupMenu() {
			return destinationPopupMenu;
		}

		@Override
		public List<DualJMoActionInToolbar> getSourceActions() {
			// Returns the builder's own list object, so actions added to the builder after get()
			// also appear in this list.
			return sourceActions;
		}

		@Override
		public List<DualJMoActionInToolbar> getDestinationActions() {
			return destinationActions;
		}

		@Override
		public List<Component> getSourceComponents() {
			// Like the action lists, the component lists are the builder's own objects, not
			// copies.
			return sourceAdditionalComponents;
		}

		@Override
		public List<Component> getDestinationComponents() {
			return destinationAdditionalComponents;
		}

		@Override
		public boolean useFilterForSourceTable() {
			return useFilterForSourcetable;
		}

		@Override
		public boolean useFilterForDestinationTable() {
			return useFilterForDestinationTable;
		}

		@Override
		public JMoFilterDialog.ParentProvider getSourceParentProvider() {
			return sourceParentProvider;
		}

		@Override
		public JMoFilterDialog.ParentProvider getDestinationParentProvider() {
			return destinationParentProvider;
		}
	}

	/**
	 * Adapts an old-style DualTableFunctor to AddRemoveInterceptor by splitting array calls into
	 * single-object calls and forwarding every other method unchanged.
	 */
	private static class DualTableFunctorDecorator implements JMoDualTablePanel.AddRemoveInterceptor {

		private final JMoDualTablePanel.DualTableFunctor functor;

		private DualTableFunctorDecorator(JMoDualTablePanel.DualTableFunctor functor) {
			this.functor = functor;
		}

		@Override
		public void addMos(ManagedObject[] mos) {
			// Objects are added one by one in array order, and an empty array makes no calls.
			for (ManagedObject mo : mos) {
				functor.addMo(mo);
			}
		}

		@Override
		public void removeMos(ManagedObject[] mos) {
			// Removal follows the same per-object loop in array order as addMos.
			for (ManagedObject mo : mos) {
				functor.removeMo(mo);
			}
		}

		/**
		 * From here on, each method forwards directly to the wrapped functor with the same
		 * arguments.
		 */
		@Override
		public ObjectType getLeadingObjectType() {
			return functor.getLeadingObjectType();
		}

		@Override
		public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
			functor.addColumns(builder, isLeftTable);
		}

		@Override
		public boolean isAssociated(ManagedObject mo) {
			return functor.isAssociated(mo);
		}

		@Override
		public void addMo(ManagedObject mo) {
			functor.addMo(mo);
		}

		@Override
		public void removeMo(ManagedObject mo) {
			functor.removeMo(mo);
		}

		@Override
		public boolean isUnique(ManagedObject mo) {
			return functor.isUnique(mo);
		}

		@Override
		public boolean isDisplayed(ManagedObject mo) {
			return functor.isDisplayed(mo);
		}

		@Override
		public MoFilter getOptimizedFilter() {
			return functor.getOptimizedFilter();
		}

		@Override
		public MoFilter getSourceAdditionalFilter() {
			return functor.getSourceAdditionalFilter();
		}

		@Override
		public MoFilter getDestinationAdditionalFilter() {
			return functor.getDestinationAdditionalFilter();
		}

		@Override
		public JButton[] getAdditionalButtons() {
			return functor.getAdditionalButtons();
		}
	}

	/**
	 * activates filter on source table (on left side)
	 */
	public JMoDualTablePanelBuilder useFilterForSourceTable(JMoFilterDialog.ParentProvider sourceParentProvider) {
		// Setting the provider and the flag together means the source filter is never enabled
		// without the provider passed in here.
		this.sourceParentProvider = sourceParentProvider;
		this.useFilterForSourcetable = true;
		return this;
	}

	public JMoDualTablePanelBuilder setSelectedLabel(String selectedLabel) {
		this.selectedLabel = selectedLabel;
		return this;
	}
}
