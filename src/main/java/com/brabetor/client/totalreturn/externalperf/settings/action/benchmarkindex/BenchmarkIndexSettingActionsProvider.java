/*
 * Creates the actions for benchmark and index total-return settings once, in the constructor, and
 * hands them out through getters that return the same instances on each call. The first six share
 * the given MoSet, MoAccess, selection handler and isRightReadOnly flag, and five of them also
 * receive the post-modification functor to run after changes. Most are bound to the parent panel's
 * setting type via parent.getSettingType().
 */
package com.brabetor.client.totalreturn.externalperf.settings.action.benchmarkindex;

import com.brabetor.client.totalreturn.externalperf.settings.AbstractTotalReturnSettingsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.action.CreateSettingGroupFromSettingsAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.DeleteSettingAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.DuplicateSettingAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.DuplicateSettingsFromEntityAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.EditSettingAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.OpenEntityAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.OpenEntityValueAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.PostModificationFunctor;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.combo.filterable.StringificationSwitchFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;

import javax.swing.Action;

/**
 * Delivers all benchmark / index setting related actions.
 */
public class BenchmarkIndexSettingActionsProvider {

	/**
	 * newSettingAction is the only action from this package; the others come from the shared
	 * settings action package.
	 */
	private final NewBenchmarkIndexSettingAction newSettingAction; // NOPMD SUppressWarnings
	private final EditSettingAction editSettingAction;
	private final DeleteSettingAction deleteSettingAction;
	private final DuplicateSettingsFromEntityAction duplicateSettingsFromEntityAction; // NOPMD SUppressWarnings
	private final DuplicateSettingAction duplicateSettingAction; // NOPMD SUppressWarnings
	private final CreateSettingGroupFromSettingsAction createSettingGroupFromSettingsAction;
	/**
	 * openEntityAction follows a setting's ENTITY_ID and ENTITY_TYPE_ID, openReferenceAction its
	 * REF_ID and REF_ENTITY_TYPE_ID; the last constructor argument is false for the first and true
	 * for the second.
	 */
	private final OpenEntityAction openEntityAction, openReferenceAction;
	private final OpenEntityValueAction openEntityValueAction;

	/**
	 * Constructor which initializes all actions 
	 */
	public BenchmarkIndexSettingActionsProvider(final AbstractTotalReturnSettingsPanel parent, //NOPMD SUppressWarnings
			final MoSet moSet,
			final MoAccess moAccess,
			final MoSelectionHandler selectionHandler,
			final boolean isRightReadOnly,
			final StringificationSwitchFunctor switchFunctor,
			final PostModificationFunctor postModificationFunctor){
		
		// The parent panel is the owner of each action and the source of the setting type passed
		// to those that need it.
		newSettingAction = new NewBenchmarkIndexSettingAction(parent, moSet, moAccess, selectionHandler, isRightReadOnly, postModificationFunctor);
		editSettingAction = new EditSettingAction(parent, moSet, moAccess, selectionHandler, isRightReadOnly, parent.getSettingType(), postModificationFunctor);
		// selectionHandler is passed twice, once in the position shared with the other actions and
		// once as the last argument.
		deleteSettingAction = new DeleteSettingAction(parent, moSet, moAccess, selectionHandler, isRightReadOnly, postModificationFunctor, selectionHandler);
		duplicateSettingsFromEntityAction = new DuplicateSettingsFromEntityAction(parent, moSet, moAccess, selectionHandler, isRightReadOnly, switchFunctor, postModificationFunctor, parent.getSettingType());
		duplicateSettingAction = new DuplicateSettingAction(parent, moSet, moAccess, selectionHandler, isRightReadOnly, switchFunctor, postModificationFunctor, parent.getSettingType());
		createSettingGroupFromSettingsAction = new CreateSettingGroupFromSettingsAction(selectionHandler, moAccess, moSet, isRightReadOnly, parent, parent.getSettingType());
		openEntityAction = new OpenEntityAction(parent, TotalReturnSettingType.ENTITY_ID, 
				TotalReturnSettingType.ENTITY_TYPE_ID, moSet, selectionHandler, moAccess, parent.getSettingType(), false);
		openReferenceAction = new OpenEntityAction(parent, TotalReturnSettingType.REF_ID, 
				TotalReturnSettingType.REF_ENTITY_TYPE_ID, moSet, selectionHandler, moAccess, parent.getSettingType(), true);
		// Unlike the other actions, it takes neither the parent panel nor the setting type.
		openEntityValueAction = new OpenEntityValueAction(selectionHandler, moSet, moAccess);
	}

	/**
	 * @return the deleteSettingAction
	 */
	public Action getDeleteSettingAction() {
		return deleteSettingAction;
	}

	/**
	 * @return the newSettingAction
	 */
	public Action getNewSettingAction() {
		return newSettingAction;
	}

	/**
	 * @return the editSettingAction
	 */
	public Action getEditSettingAction() {
		return editSettingAction;
	}

	/**
	 * @return the duplicateSettingsFromEntityAction
	 */
	public Action getDuplicateSettingsFromEntityAction() {
		return duplicateSettingsFromEntityAction;
	}

	/**
	 * @return the duplicateSettingAction
	 */
	public Action getDuplicateSettingAction() {
		return duplicateSettingAction;
	}

	/**
	 * @return the createSettingGroupFromSettings generating action. 
	 */
	public Action getCreateSettingGroupSettingsAction() {
		return createSettingGroupFromSettingsAction;
	}

	/**
	 * @return the openEntityAction
	 */
	public OpenEntityAction getOpenEntityAction() {
		// Typed as OpenEntityAction rather than Action, so callers get its concrete API.
		return openEntityAction;
	}

	/**
	 * @return the openReferenceAction
	 */
	public OpenEntityAction getOpenReferenceAction() {
		return openReferenceAction;
	}

	/**
	 * Returns the same instance on each call, like the other getters.
	 */
	public OpenEntityValueAction getOpenEntityValueAction() {
		return openEntityValueAction;
	}

}
