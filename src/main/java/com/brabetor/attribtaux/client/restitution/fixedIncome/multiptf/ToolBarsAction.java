package com.brabetor.attribtaux.client.restitution.fixedIncome.multiptf;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Permet de définir un ensemble d'actions liées à la sélection dans la table
 * de résultats. <br>
 * Elles se rendent actives ou inactives en fonction de la présence d'un ptf
 * sélectionné ou non dans la table. <br>
 * Les actions s'organisent sur l'affichage sous la forme de bouton dans une
 * toolbar et dans un popup menu.
 */
class ToolBarsAction implements MoSelectionListener{
	private final JToolBar toolBar = new JToolBar();
	/**
	 * Set used only for enabling and disabling, so an action added twice is toggled once; the list
	 * below keeps every addition in order.
	 */
	private final Set<AbstractAction> enableablebActions = new HashSet<AbstractAction>();
	private final List<AbstractAction> actions = new ArrayList<AbstractAction>();
	private JPopupMenu popupMenu = new JPopupMenu();
	
	/**
	 * Un popup menu vide est créé.
	 */
	public ToolBarsAction(){
		super();
	}
	
	/**
	 * Le popup menu est à définir.
	 */
	public ToolBarsAction(final JPopupMenu popupMenuPM){
		super();
		// Replaces the default empty popup; actions added later go into the menu passed here.
		this.popupMenu = popupMenuPM;
	}
	/**
	 * Ajout une action à contrôler en fonction de la selection ou de la non
	 * selection d'un ptf de la table.
	 * 
	 * @param newAction
	 * Action à ajouter.
	 */
	public void addActionOnSelection(final AbstractAction newAction) {
		this.enableablebActions.add(newAction);
		this.toolBar.add(newAction);
		// The same action instance sits in both the toolbar and the popup, so one setEnabled call
		// greys out both controls.
		this.popupMenu.add(newAction);
		this.actions.add(newAction);
		// Starts disabled because no portfolio is selected until the first selection event
		// arrives.
		newAction.setEnabled(false);
	}
	
	/**
	 * @return la toolbar contenant les actions
	 */
	public JToolBar getToolBar() {
		return this.toolBar;
	}
	
	/**
	 * @return popup menu contenant les actions
	 */
	public JPopupMenu getPopupMenu(){
		return this.popupMenu;
	}
	
	/**
	 * @return la liste des actions
	 */
	public List<AbstractAction> getActions(){
		return this.actions;
	}
	
	/**
	 * Active les actions.
	 */
	void enableAction() {
		for (final AbstractAction action : this.enableablebActions) {
			action.setEnabled(true);
		}
	}
	
	/**
	 * Désactive les actions.
	 */
	void disableAction() {
		for (final AbstractAction action : this.enableablebActions) {
			action.setEnabled(false);
		}
	}
	
	/**
	 * Ajoute un séparateur entre les actions.
	 */
	public void addSeparator() {
		this.popupMenu.addSeparator();
		this.toolBar.addSeparator();
	}
	
	/* (non-Javadoc)
	 * @see com.brabetor.gui.mo.model.MoSelectionListener#moSelected(com.brabetor.core.mo.ManagedObject)
	 */
	@Override
	public void moSelected(ManagedObject mo) {
		// A null object means the selection was cleared.
		if (mo != null) {
			enableAction();
		} else {
			disableAction();
		}
	}

	/* (non-Javadoc)
	 * @see com.brabetor.gui.mo.model.MoSelectionListener#mosSelected(com.brabetor.core.mo.ManagedObject[])
	 */
	@Override
	public void mosSelected(ManagedObject[] mos) {
		// Only a single selected portfolio enables the actions; zero or several selected disables
		// them. A null array throws here.
		if(mos.length == 1){
			enableAction();
		} else{
			disableAction();
		}
	}
}
