/*
 * Shows how many characters the selected text object may still hold under its current category's
 * maximum. The label refreshes whenever the selection handler reports a selection of the text
 * type. Callers in the package can also call the update method directly when the category or the
 * text changes.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.comments.CommentCategoryType;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * {@link javax.swing.JLabel} donnant le nombre de  caractères restants a saisir.
 */
class RemainingNumberOfCharactersLabel extends JLabel {
	private final ObjectType textObjectType;
	private final StringField textField;
	private final MoSelectionHandler selectionHandler;
	private final CategoryMoProvider categoryMoProvider;

	RemainingNumberOfCharactersLabel(ObjectType textObjectType, StringField textField, MoSelectionHandler selectionHandler, CategoryMoProvider categoryMoProvider) {
		super();
		setName("remainingNumberOfCharactersLabel");
		this.textObjectType = textObjectType;
		this.textField = textField;
		this.selectionHandler = selectionHandler;
		this.categoryMoProvider = categoryMoProvider;
		selectionHandler.addListener(
				textObjectType,
				new MoSingleSelectionListener() {
					@Override
					public void moSelected(
							ManagedObject textMo) {
						updateRemainingNumberOfCharactersLabel();
					}
				});
	}

	/**
	 * The label is blanked when there is no category, no selected text object or no maximum.
	 * Example: with a maximum of 500, a 120-character text gives 380 in black, while a
	 * 520-character text gives -20, which is clamped to 0 and shown in red.
	 */
	void updateRemainingNumberOfCharactersLabel() {
		ManagedObject categoryMo = categoryMoProvider.getCategoryMo();
		if (categoryMo == null) {
			setText("");
			return;
		}
		ManagedObject textMo = selectionHandler.getLastSelectedMo(textObjectType);
		if (textMo == null) {
			setText("");
			return;
		}
		Integer maxCharacters = (Integer) categoryMo.get((Field) CommentCategoryType.MAX_CHARACTERS);
		if (maxCharacters == null) {
			setText("");
			return;
		}

		int textLength = 0;
		// A null text counts as zero characters.
		String text = (String) textMo.get((Field) textField);
		if (text != null) {
			textLength = text.length();
		}
		int remainingNumberOfCharacters = maxCharacters - textLength;
		if (remainingNumberOfCharacters < 0) {
			remainingNumberOfCharacters = 0;
		}
		if (remainingNumberOfCharacters == 0) {
			setForeground(Color.RED);
		} else {
			setForeground(Color.BLACK);
		}

		setText(ATRResource.getString("remaining.number.of.characters") + ": " + remainingNumberOfCharacters);
	}

	/**
	 * Keeps the label apart from wherever the current category is held; the category is read again
	 * on every update.
	 */
	interface CategoryMoProvider {
		/** Renvoie la catégorie actuelle. */
		ManagedObject getCategoryMo();
	}
}
