/*
 * Swing action, bound to Ctrl+Alt+V, that pastes the panel clipboard's objects into the group
 * selected in the tree. The constructor builds a map from object type to paste-in-group functor.
 * Both the enabled check and the action look up a functor in that map. The action then delegates
 * the actual paste to the action handler's paste run and refreshes the tree at the target. Types
 * without a registered functor are never pasted: the action is disabled and actionPerformed
 * returns silently.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.utils.icons.ClassificationIconCache;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.ClassificationStaticDefinition;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.awt.Event;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class PasteInGroupsMoAction extends MoAction {
	
	private final PanelHandlerForGroupAction panelHandler;

	private final ActionHandler actionHandler;

	private final PanelClipboard panelClipboard;

	/**
	 * Filled once in the constructor and only read afterwards; a later put for the same type
	 * replaces the earlier functor.
	 */
	private final Map<ObjectType, AbstractPasteInGroupFunctor> pasteFunctorsByObjectTypes = new HashMap<ObjectType, AbstractPasteInGroupFunctor>();
	
	private final ClassificationDefinition classificationDefinition;

	public PasteInGroupsMoAction(final MoSelectionHandler selectionHandler,
			final Access access, final MoSet moSet, final MoAccess moAccess,
			final PanelHandlerForGroupAction panelHandler,
			final ActionHandler actionHandler, final PanelClipboard panelClipboard, 
			final ClassificationDefinition classificationDefinition) {
		super(null, selectionHandler, access);
		this.panelHandler = panelHandler;
		this.actionHandler = actionHandler;
		this.panelClipboard = panelClipboard;
		this.classificationDefinition = classificationDefinition;

		putValue(Action.NAME, ATRResource.getString("PasteInGroupsAction.name"));
		putValue(Action.SMALL_ICON, ClassificationIconCache.ICON_PASTE);
		putValue(Action.SHORT_DESCRIPTION, ATRResource
				.getString("PasteInGroupsAction.shortDescription"));
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK | Event.ALT_MASK));

		// Must run after panelHandler and classificationDefinition are assigned, because every
		// functor is built with those two fields.
		registerPasteFunctors(moAccess, moSet);
	}

	@SuppressWarnings("squid:S3864")
	private void registerPasteFunctors(MoAccess moAccess, MoSet moSet) {
		pasteFunctorsByObjectTypes.put(TypologyDescriptionType.INSTANCE,
				new TypoDescrPasteInGroupFunctor(moAccess, moSet, panelHandler, classificationDefinition));
		pasteFunctorsByObjectTypes.put(UdGroupType.INSTANCE,
				new UdGroupPasteInGroupFunctor(moAccess, moSet, panelHandler, classificationDefinition));

		pasteFunctorsByObjectTypes.put(TTypogenValueType.INSTANCE, new TypoValuePasteInGroupFunctor(
				moAccess, moSet, panelHandler, classificationDefinition));
		// The segment type comes from the last selected segment-type object at construction time,
		// so the value types registered below are fixed for this action's lifetime.
		Integer segmentTypeId = selectionHandler.getLastSelectedMo(TSegmentTypeType.INSTANCE)
				.get(TSegmentTypeType.ID);
		ObjectType[] allValueTypes = ClassificationStaticDefinition
				.getCategoryObjectTypes(segmentTypeId);
		// Each category value type of that segment type gets its own value functor, alongside the
		// fixed TTypogenValueType entry above.
		for (ObjectType valueType : allValueTypes) {
			pasteFunctorsByObjectTypes.put(valueType,
					new TypoValuePasteInGroupFunctor(moAccess, moSet, panelHandler,
							classificationDefinition));
		}
	}

	@Override
	public void actionPerformed() {
		ManagedObject targetMo=panelHandler.getSelectedMoInTree();
		List<ManagedObject> mos=panelClipboard.getClipBoardContents();
		// One entry per clipboard object's type, so an empty clipboard yields an empty list and
		// nothing happens.
		List<ObjectType> objectTypes=Arrays.asList(MoUtils.getObjectTypes(mos));
		
		if(objectTypes.isEmpty()){
			return;
		}
		
		// The functor is chosen by the first clipboard object's type only, and the whole list goes
		// to that one functor.
		final PasteFunctor pasteInGroupFunctor= pasteFunctorsByObjectTypes.get(objectTypes.get(0));
		if (pasteInGroupFunctor == null) {
			return;
		}	
		// runPaste supplies the typology description id and the object set to check against; the
		// paste itself uses the clipboard's own set as the read-only source.
		actionHandler.runPaste((typoDescrId,moSet)->{
			// pouze virtualni slozka smí byt tazena do jine slozky
			if(UdSegmentType.isSegmentExternalForGroup(targetMo, moSet))return;
			pasteInGroupFunctor.paste(mos, targetMo, typoDescrId, panelClipboard.getMoSet());
			// Refreshed only after a paste actually ran, so an early return for an external
			// segment leaves the tree untouched.
			panelHandler.updateTree(targetMo);
		});
	}

	@Override
	protected boolean specificallyEnabled() {
		// Uses the clipboard's recorded copied type rather than the list contents, then lets the
		// matching functor judge the current tree selection.
		final ObjectType copiedObjectType = panelClipboard.getCopiedObjectType();
		if (copiedObjectType == null) {
			return false;
		}
		final  PasteFunctor pasteFunctor = pasteFunctorsByObjectTypes.get(copiedObjectType);
		if (pasteFunctor == null) {
			return false;
		}
		return pasteFunctor.isEnabled(panelClipboard.getClipBoardContents(), 
				panelHandler.getSelectedMoInTree());
	}

}
