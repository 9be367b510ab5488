/*
 * Offers a button that adds one translation row to a comment category, in a language picked from a
 * dialog. The category id comes from a CategoryIdProvider, which is asked again on each use. The
 * button is enabled while the technical module has languages the category still lacks. That check
 * runs at construction and again whenever any category translation is created or deleted in the
 * set, and a read-only right always turns the button off. On action, the dialog offers only the
 * missing languages, and the chosen one becomes a new row stamped with the current user.
 */
package com.brabetor.client.reporting.commentaries.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.panels.language.LanguageSelectionDialog;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.JPanel;

public class CreateCategoryLgAction extends CustomAbstractAction {

	private final CategoryIdProvider	categoryIdProvider;
	private final MoSet					moSet;
	private final MoAccess				moAccess;
	private final JPanel				parentPanel;
	private final boolean				isRightReadOnly;

	public CreateCategoryLgAction(final CategoryIdProvider pCategoryIdProvider, final MoSet pMoSet, final MoAccess pMoAccess, final JPanel pParentPanel, final boolean pIsRightReadOnly) {
		categoryIdProvider = pCategoryIdProvider;
		moSet = pMoSet;
		moAccess = pMoAccess;
		parentPanel = pParentPanel;
		isRightReadOnly = pIsRightReadOnly;

		// This call comes after all fields are assigned, because hasLanguagesAvailable reads the
		// set and the provider, and the overridden setEnabled reads isRightReadOnly.
		setEnabled(hasLanguagesAvailable());
		putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
		putValue(SHORT_DESCRIPTION, ATRResource.getString("create.lg"));

		// Both listeners fire for translations of any category, not only this one, and each
		// recompute uses the id the provider returns at that moment.
		pMoSet.addPostDeletionChangeListener(CommentCategoryLgType.INSTANCE, new MoDeletionListener() {
			public void moDeleted(final Key pDeletedMoKey) {
				setEnabled(hasLanguagesAvailable());
			}
		});
		pMoSet.addCreationChangeListener(CommentCategoryLgType.INSTANCE, new MoCreationListener() {
			public void moCreated(final ManagedObject pManagedObject) {
				setEnabled(hasLanguagesAvailable());
			}
		});
	}

	@Override
	public void setEnabled(final boolean pNewValue) {
		// Every enablement request passes through here, so a read-only user never gets the button
		// enabled, even when languages remain.
		super.setEnabled(!isRightReadOnly && pNewValue);
	}

	public void actionPerformed() {
		final LanguageSelectionDialog languageSelectionDialog = new LanguageSelectionDialog(new ExcludeExistingTranslationIsoCodesMoFilter(), moSet, moAccess, parentPanel);
		final ManagedObject selectedTechModuleLangMo = languageSelectionDialog.display();
		// Null means the dialog was closed without a choice, so nothing is created.
		if (selectedTechModuleLangMo == null) {
			return;
		}
		createCategoryLgMo(selectedTechModuleLangMo);
	}

	private void createCategoryLgMo(final ManagedObject pSelectedTechModuleLangMo) {
		final Key categoryLgKey = KeyBuilder.init(CommentCategoryLgType.INSTANCE)
				.set(CommentCategoryLgType.ID, getCategoryId())
				.set(CommentCategoryLgType.LANGUAGE_ISO_CODE, pSelectedTechModuleLangMo.get(TechModuleLangType.LANGUAGE_ISO_CODE))
				.getKey();
		// Creating the row fires the creation listener registered above, which turns the button
		// off once the last missing language has been used.
		moSet.create(categoryLgKey);
		moSet.update(categoryLgKey, CommentCategoryLgType.TECH_USER, moAccess.getUserId());
	}

	public interface CategoryIdProvider {

		Integer getCategoryId();

	}

	private Integer getCategoryId() {
		return categoryIdProvider.getCategoryId();
	}

	private boolean hasLanguagesAvailable() {
		return !getRemainingIsoCodes().isEmpty();
	}

	/**
	 * Example: module languages A, B and C, with the category already holding B, leave [A, C]. An
	 * empty result disables the action.
	 */
	private List<String> getRemainingIsoCodes() {
		final List<ManagedObject> commentCategoryLgMos = moSet.getAll(CommentCategoryLgType.INSTANCE, new MoFieldFilter(CommentCategoryLgType.ID, getCategoryId()));
		final List<String> excludedIsoCodes = MoUtils.getValues(commentCategoryLgMos, CommentCategoryLgType.LANGUAGE_ISO_CODE);

		final List<String> techModuleLangIsoCodes = MoUtils.getValues(moSet.getAll(TechModuleLangType.INSTANCE), TechModuleLangType.LANGUAGE_ISO_CODE);
		techModuleLangIsoCodes.removeAll(excludedIsoCodes);

		return techModuleLangIsoCodes;
	}

	private class ExcludeExistingTranslationIsoCodesMoFilter implements MoFilter {

		@Override
		public boolean accept(final ManagedObject pManagedObject) {
			// The remaining list is recomputed for each candidate, so a language is offered only
			// if the category lacks it at that moment.
			return getRemainingIsoCodes().contains(pManagedObject.get(TechModuleLangType.LANGUAGE_ISO_CODE));
		}
	}

}
