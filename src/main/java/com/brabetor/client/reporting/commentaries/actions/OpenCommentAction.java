/*
 * Opens the commentaries management frame for a disclosure id supplied by the caller. The
 * constructor sets the labels and the CommentaryType's comment icon, and applies the right check.
 * It then listens to selections of the object type that owns commentIdField. Each selection
 * updates enablement and, when the selected object has a category, swaps the icon for the one
 * matching that category's comment-category type. The disclosure id does not come from the
 * selection: it must be set through setSelectedDisclosureId before the action runs.
 */
package com.brabetor.client.reporting.commentaries.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CommentariesManagementFrameType;
import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.reporting.commentaries.utils.CommentaryIconVisitor;
import com.brabetor.core.metamodel.Field;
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

public class OpenCommentAction extends MoOpenFrameAction {

	private final CommentaryType type;
	private Integer disclosureId;

	public OpenCommentAction(MoSelectionHandler selectionHandler, MoAccess moAccess, final Field commentIdField, final Field commentCategoryIdField,
							 CommentaryType type, final MoSet moSet) {
		this.type = type;
		putValue(SMALL_ICON, type.getCommentIcon());
		putValue(LONG_DESCRIPTION, ATRResource.getString("view.comment") + "...");
		putValue(SHORT_DESCRIPTION, ATRResource.getString("view.comment") + "...");
		putValue(NAME, ATRResource.getString("view.comment") + "...");
		// Access depends on the right object of the commentary type; isAccessible() then gates
		// enablement in the listener.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(type.getRightMo()));

		selectionHandler.addListener(commentIdField.getObjectType(), new MoSingleSelectionListener(){
					@Override
					public void moSelected(final ManagedObject commentMo) {
						setEnabled(commentMo != null && isAccessible());
						if(commentMo != null){
							Integer categoryId = (Integer) commentMo.get(commentCategoryIdField);
							// Without a category, the icon stays as it was last set.
							if(categoryId == null){
								return;
							}
							ManagedObject categoryMo = moSet.findMo(KeyBuilder.createSingle(CommentCategoryType.INSTANCE, categoryId));
							final CommentaryIconVisitor commentaryIconVisitor = new CommentaryIconVisitor();
							// The visitor is dispatched on the category's type id and records the
							// matching icon, which is read just after.
							TCommentCategoryTypeType.visit(categoryMo.get(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID), commentaryIconVisitor);

							putValue(SMALL_ICON, commentaryIconVisitor.getCommentIcon());

						}
					}
				}
		);

		setEnabled(false);
	}

	@Override
	public void actionPerformed() {
		// Nothing opens until a disclosure id has been set.
		if (disclosureId == null) {
			return;
		}
		ManagedObject frameMo = CommentariesManagementFrameType.frameMoForDisclosure(disclosureId, type);
		FrameManager.open(frameMo);
	}

	/**
	 * The disclosure id used by actionPerformed is only ever set through this method.
	 */
	public void setSelectedDisclosureId(Integer disclosureId) {
		this.disclosureId = disclosureId;
	}

}
