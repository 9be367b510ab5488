/*
 * Offers a button that adds one translation row to a comment, in a language picked from a dialog.
 * The candidate languages are those in PortfolioLanguageCache that the comment does not yet have,
 * rather than all technical module languages. The button's state is recomputed at construction and
 * whenever any comment translation is created or deleted, and a read-only right always turns it
 * off. The comment id is requested from CommentIdProvider on every use, so the action follows the
 * comment the caller currently supplies.
 */
package com.brabetor.client.reporting.commentaries.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.panels.language.LanguageSelectionDialog;
import com.brabetor.client.reporting.commentaries.utils.PortfolioLanguageCache;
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
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.resources.IconsResource;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class CreateCommentLgAction extends CustomAbstractAction {

	private final CommentIdProvider		commentIdProvider;
	private final PortfolioLanguageCache	portfolioLanguageCache;
	private final MoSet					moSet;
	private final MoAccess				moAccess;
	private final JPanel				parentPanel;
	private final boolean				isRightReadOnly;

	public CreateCommentLgAction(final CommentIdProvider pCommentIdProvider, final PortfolioLanguageCache pPortfolioLanguageCache, final MoSet pMoSet, final MoAccess pMoAccess,
			final JPanel pParentPanel, final boolean pIsRightReadOnly) {
		commentIdProvider = pCommentIdProvider;
		portfolioLanguageCache = pPortfolioLanguageCache;
		moSet = pMoSet;
		moAccess = pMoAccess;
		parentPanel = pParentPanel;
		isRightReadOnly = pIsRightReadOnly;

		// This call comes after all fields are assigned, because the recompute and the overridden
		// setEnabled both read them.
		setEnabled(hasLanguagesAvailable());
		putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
		putValue(SHORT_DESCRIPTION, ATRResource.getString("create.lg"));

		// These listeners fire for translations of any comment, and each recompute uses the
		// provider's current comment id.
		pMoSet.addPostDeletionChangeListener(CommentLgType.INSTANCE, new MoDeletionListener() {
			public void moDeleted(final Key pDeletedMoKey) {
				setEnabled(hasLanguagesAvailable());
			}
		});
		pMoSet.addCreationChangeListener(CommentLgType.INSTANCE, new MoCreationListener() {
			public void moCreated(final ManagedObject pManagedObject) {
				setEnabled(hasLanguagesAvailable());
			}
		});
	}

	@Override
	public void setEnabled(final boolean pNewValue) {
		// Every enablement request is combined with the read-only right here, so a read-only user
		// never gets the button enabled.
		super.setEnabled(!isRightReadOnly && pNewValue);
	}

	public void actionPerformed() {
		final LanguageSelectionDialog languageSelectionDialog = new LanguageSelectionDialog(new ExcludeExistingTranslationIsoCodesMoFilter(), moSet, moAccess, parentPanel);
		final ManagedObject selectedTechModuleLangMo = languageSelectionDialog.display();
		// Null means the dialog was cancelled, so no translation is created.
		if (selectedTechModuleLangMo == null) {
			return;
		}
		createCommentLgMo(selectedTechModuleLangMo);
	}

	private void createCommentLgMo(final ManagedObject pSelectedTechModuleLangMo) {
		final Key commentLgKey = KeyBuilder.init(CommentLgType.INSTANCE)
				.set(CommentLgType.ID, getCommentId())
				.set(CommentLgType.LANGUAGE_ISO_CODE, pSelectedTechModuleLangMo.get(TechModuleLangType.LANGUAGE_ISO_CODE))
				.getKey();
		// The creation fires the listener above, which disables the button once no cached language
		// is left.
		moSet.create(commentLgKey);
		moSet.update(commentLgKey, CommentLgType.TECH_USER, moAccess.getUserId());
	}

	private boolean hasLanguagesAvailable() {
		return !getRemainingIsoCodes().isEmpty();
	}

	private List<String> getRemainingIsoCodes() {
		final List<ManagedObject> commentLgMos = moSet.getAll(CommentLgType.INSTANCE, new MoFieldFilter(CommentLgType.ID, getCommentId()));
		// The codes are copied into a new list so that removeAll does not change the cache's own
		// list. Example: cache codes A and B, with the comment already holding A, leave [B]. A
		// code the comment holds that the cache lacks changes nothing.
		final List<String> remainingIsoCodes = new ArrayList<String>(portfolioLanguageCache.getIsoCodes());
		remainingIsoCodes.removeAll(MoUtils.getValues(commentLgMos, CommentLgType.LANGUAGE_ISO_CODE));
		return remainingIsoCodes;
	}

	private Integer getCommentId() {
		return commentIdProvider.getCommentId();
	}

	public interface CommentIdProvider {

		Integer getCommentId();

	}

	private class ExcludeExistingTranslationIsoCodesMoFilter implements MoFilter {

		@Override
		public boolean accept(final ManagedObject pManagedObject) {
			// A module language is listed only if its code is both in the cache and missing on the
			// comment, so a language outside the cache is never offered.
			return getRemainingIsoCodes().contains(pManagedObject.get(TechModuleLangType.LANGUAGE_ISO_CODE));
		}
	}

}
