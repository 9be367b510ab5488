/*
 * Lets the user pick filter criteria for a functor-supplied entity type and loads the matching
 * entities. The filter panel reports each constraint change to the inner listener. The listener
 * queries MoAccess using the functor's own constraint, combined with the panel's constraint unless
 * everything is requested, loads the functor's fields and hands the result to functor.apply. The
 * listener also remembers whether the last load was filtered, which getDescription and
 * isFilteringApplied report. The close button only hides the window, so the same dialog and its
 * criteria can be shown again with showDialog.
 */
package com.brabetor.client.dialogs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.filter.MoTableFilterPanelBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Dialog to filter the entities loaded through a functor
 */
public class EntityFilteringDialog extends ATRDialog {


	/**
	 * Holds the only mutable state: whether the last load used the panel's filter.
	 */
	private final AvailablePtfFilteringConstraintChanged action;
	private final MoTableFilterPanelBuilder filterPanelBuilder;

	/**
	 * Supplies the base constraint, the entity type, the fields offered for filtering and the
	 * fields to load, and receives each loaded result list.
	 */
	public interface Functor {
		Constraint getAdditionalConstraint();
		
		void apply(List<ManagedObject> mos);
		
		ObjectType getEntityObjectType();

		List<Field> getAvailableFilteringFields();

		List<Field> getFieldsToLoad();
	}
	
    public EntityFilteringDialog(final Functor functor, final Component parent, final MoAccess moAccess) {
    	super(JComponentUtils.getParentFrameForComponent(parent), ATRResource.getString("EditionFilter"), true, 2);
    	
    	action = new AvailablePtfFilteringConstraintChanged(functor, moAccess);

    	filterPanelBuilder = MoTableFilterPanelBuilder.init(action)
    	                                              .addAll(functor.getAvailableFilteringFields());
    	
    	final JPanel filterPanel = filterPanelBuilder.createFilterPanel(moAccess, BrabetorTypesRepository.get(), true);
    	
		filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
		
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.add(filterPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));

		getMainContainer().add(panel, BorderLayout.CENTER);

		final JButton closeButton = new JButton(ATRResource.getString("button.Close"), IconsResource.getImageIcon("cancelButton"));
		
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Hiding instead of disposing keeps the filter criteria for the next showDialog
				// call.
				setVisible(false);
			}
		});

		final JButton viewButton = filterPanelBuilder.getViewBtn();
		viewButton.setText(ATRResource.getString("btn.preview"));
		
		// The default command buttons are replaced, leaving the renamed view button first and the
		// close button second.
		getPnCommand().removeAll();
		getPnCommand().add(viewButton, 0);
		getPnCommand().add(closeButton, 1);

		pack();

		setResizable(true);
		// Runs after pack, so the window opens at 600 by 200 but can then be resized.
		setSize(600, 200);
    }

	public void showDialog(){
		GUIUtils.centerWindow(this);
		setVisible(true);
	}
	
	/**
	 * False until the first constraint change; a later loadAll resets it to false.
	 */
	public boolean isFilteringApplied(){
		return action.isFilteringApplied;
	}
	
	/**
	 * Without an applied filter, the result is "<EditionFilter label>:\n <no filter text>".
	 */
	public String getDescription() {
		String description = ATRResource.getString("EditionFilter")+":\n";
		if(isFilteringApplied()){
			description += filterPanelBuilder.getDescription();
		}else{
			description += " "+ GUIResource.getGuiString("filter.nofilter");
		}
		return description;
	}

	public void loadAll() {
		// Because all is true, the NULL_CONSTRAINT argument is ignored and only the functor's
		// additional constraint restricts the query.
		action.constraintChanged(Constraint.NULL_CONSTRAINT, true);
	}
	
	/**
	 * Reloads the entities when the filter constraint changes
	 */
	private static class AvailablePtfFilteringConstraintChanged implements MoTableFilterPanelBuilder.ConstraintChanged {
		private final Functor functor;
		
		private final MoAccess moAccess;

		/**
		 * Indique - avec la version filtree de la liste des portefeuilles - s'il
		 * y a eu une action de filtrage ou pas (ex: suppression du filtre)
		 */
		private boolean isFilteringApplied;

		private AvailablePtfFilteringConstraintChanged(final Functor functor, final MoAccess moAccess) {
			this.functor = functor;
			this.moAccess = moAccess;
		}

		@Override
		public void constraintChanged(final Constraint constraint, final boolean all) {
			// Rebuild the whole Constraint to ensure the additional Constraint is conserved
			Constraint additionalConstraint = functor.getAdditionalConstraint();	
			// When all is true, the panel's constraint is dropped and only the functor's
			// constraint is used, so removing the filter still keeps that base restriction.
			if (!all) {
				additionalConstraint = Constraints.and(additionalConstraint, constraint);
			}
			
			final MoQuery query = moAccess.startQuery(functor.getEntityObjectType(),
			                                          additionalConstraint);
			for (Field field : functor.getFieldsToLoad()) {
				query.select(field);
			}
			
			// The query runs synchronously on each change, so every change reloads the full
			// result.
			List<ManagedObject> portfMos = query.execute();

			// Set before apply, so code reached from apply that reads isFilteringApplied already
			// sees the new state.
			isFilteringApplied = !all;
			functor.apply(portfMos);			
		}
	}
}
