/*
 * Opens the commentaries management frame for the category of the currently selected object. A
 * listener on the object type that owns categoryField keeps categoryId in step with the selection
 * and clears it on deselection. It also updates the icon from the category's comment-category
 * type. actionPerformed then builds the frame object from that cached id and the CommentaryType.
 */
package com.brabetor.client.reporting.commentaries.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CommentariesManagementFrameType;
import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.reporting.commentaries.utils.CommentaryIconVisitor;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;

public class OpenCommentCategoryAction extends MoOpenFrameAction {

	private final CommentaryType type;
	private Integer categoryId;

	public OpenCommentCategoryAction(MoAccess moAccess, MoSelectionHandler selectionHandler, final IntegerField categoryField, CommentaryType type, final MoSet moSet) {
		this.type = type;
		putValue(SMALL_ICON, type.getCategoryTypeIcon());
		putValue(SHORT_DESCRIPTION, ATRResource.getString("view.comment.category")+"...");
		putValue(NAME, ATRResource.getString("view.comment.category")+"...");
		// Access depends on the commentary type's right object, and isAccessible() gates
		// enablement in the listener.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(type.getRightMo()));

		selectionHandler.addListener(categoryField.getObjectType(), new MoSingleSelectionListener(){
			public @Override void moSelected(final ManagedObject mo) {
				setEnabled(mo != null && isAccessible());
				if(mo == null){
					// Clearing the id on deselection stops an earlier category from being opened
					// later.
					categoryId = null;
				}else {
					categoryId = mo.get(categoryField);

					// A selected object with no category leaves the id null and the icon
					// unchanged.
					if (categoryId == null) {
						return;
					}
					ManagedObject categoryMo = moSet.findMo(KeyBuilder.createSingle(CommentCategoryType.INSTANCE, categoryId));

					final CommentaryIconVisitor commentaryIconVisitor = new CommentaryIconVisitor();
					TCommentCategoryTypeType.visit(categoryMo.get(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID), commentaryIconVisitor);

					// Uses the category-type icon from the visitor, whereas OpenCommentAction
					// takes the comment icon.
					putValue(SMALL_ICON, commentaryIconVisitor.getCategoryTypeIcon());
				}
			}});
		setEnabled(false);
	}

	@Override
	public void actionPerformed() {
		// Uses the categoryId cached from the last selection event.
		ManagedObject frameMo = CommentariesManagementFrameType.frameMoForCategory(categoryId, type);
		FrameManager.open(frameMo);
	}

}
