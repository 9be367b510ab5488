/*
 * Swing action that pastes the panel clipboard's objects onto the object selected in the tree,
 * choosing the paste logic by the clipboard's copied object type. The constructor builds a map
 * from object type to paste functor: fixed entries for typology descriptions, groups,
 * group-description associations and typology groups, then one entry per category type of the
 * last-selected segment type, then one per typogen characteristic value type. Enablement and
 * execution both look up the functor for the copied type and delegate to it. A type with no entry
 * disables the action, and running it does nothing. Execution goes through the action handler's
 * runPaste, which hands the callback a typology description id and a mo set.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.ClassificationStaticDefinition;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class PasteMoAction extends MoAction {
	/**
	 * Used only to build the group paste functor.
	 */
	private final MoAccess moAccess;

	private final PanelHandlerForGroupAction panelHandler;

	private final ActionHandler actionHandler;

	private final PanelClipboard panelClipboard;

	/**
	 * Filled once in the constructor. A later put for the same key replaces the earlier functor,
	 * so registration order decides which functor wins when a key repeats.
	 */
	private final Map<ObjectType, PasteFunctor> pasteFunctorsByObjectTypes = new HashMap<ObjectType, PasteFunctor>();
	
	private final ClassificationDefinition classificationDefinition;

	public PasteMoAction(final MoSet moSet, final MoAccess moAccess,
			final MoSelectionHandler selectionHandler, final Access access,
			final PanelHandlerForGroupAction panelHandler, final ActionHandler actionHandler, final PanelClipboard panelClipboard,
			final ClassificationDefinition classificationDefinition) {
		super(null, selectionHandler, access);
		this.moAccess = moAccess; 
		this.panelHandler = panelHandler;
		this.actionHandler = actionHandler;
		this.panelClipboard = panelClipboard;
		this.classificationDefinition = classificationDefinition;

		putValue(Action.NAME, ATRResource.getString("PasteAction.name"));
		putValue(Action.SMALL_ICON, ClassificationIcons.ICON_PASTE);
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("PasteAction.shortDescription"));
		// KeyStroke.getKeyStroke(String) returns null for an unparsable resource string, which
		// leaves the action without a shortcut.
		putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(ATRResource.getString("PasteAction.acceleratorKey")));

		// Assumes a segment type is selected; its id decides which category types get a paste
		// functor.
		ManagedObject segmentTypeMo = selectionHandler.getLastSelectedMo(TSegmentTypeType.INSTANCE);
		// Must run after panelHandler and classificationDefinition are assigned, because the
		// functors are built from those fields.
		registerPasteFunctors(segmentTypeMo.get(TSegmentTypeType.ID),moSet);
	}

	@SuppressWarnings("squid:S3864")
	private void registerPasteFunctors(final Integer segmentTypeId,MoSet moSet) {
		pasteFunctorsByObjectTypes.put(TypologyDescriptionType.INSTANCE,
				new TypoDescriptionPasteFunctor(moSet, panelHandler, classificationDefinition));
		pasteFunctorsByObjectTypes.put(UdGroupType.INSTANCE,
				new GroupPasteFunctor(moSet, moAccess, panelHandler));
		pasteFunctorsByObjectTypes.put(UdGroupAssocTypoDescrType.INSTANCE,
				new GroupAssocPasteFunctor(moSet, panelHandler));
		pasteFunctorsByObjectTypes.put(TypologyGroupType.INSTANCE,
				new TypoGroupPasteFunctor(moSet, panelHandler));
		// Each category type gets its own functor bound to that type.
		for (ObjectType targetType : ClassificationStaticDefinition
				.getCategoryObjectTypes(segmentTypeId)) {
			pasteFunctorsByObjectTypes.put(targetType,
					new TypologyPasteFunctor(moSet, targetType, panelHandler, classificationDefinition));
		}
		// Characteristics without a value object type are skipped; a value type already registered
		// as a category type is overwritten with an equivalent functor.
		for (TTypogenCharacteristicType.TypogenCharacteristic characteristic : TTypogenCharacteristicType.TypogenCharacteristic.values()) {
			ObjectType valueObjectType = characteristic.getValueObjectType();
			if (valueObjectType != null) {
				pasteFunctorsByObjectTypes.put(valueObjectType,
						new TypologyPasteFunctor(moSet, valueObjectType, panelHandler, classificationDefinition));
			}
		}
	}

	@Override
	public void actionPerformed() {
		// Uses the same lookup as specificallyEnabled, but the functor's isEnabled is not checked
		// again before pasting.
		final ObjectType copiedObjectType = panelClipboard.getCopiedObjectType();
		if (copiedObjectType == null) {
			return;
		}
		final List<ManagedObject> copiedMos = panelClipboard.getClipBoardContents();
		final PasteFunctor pasteFunctor = pasteFunctorsByObjectTypes.get(copiedObjectType);
		if(pasteFunctor==null)return;
		actionHandler.runPaste((typoDescrId,moSet)->{
			// The tree selection is read inside the callback, at paste time, unlike the in-groups
			// action which captures it beforehand.
			ManagedObject selectedMoInTree = panelHandler.getSelectedMoInTree();
			// A target that isSegmentExternalForGroup rejects for the supplied mo set ends the
			// paste silently, without a dialog. This action does not refresh the tree itself; any
			// refresh is left to the functor.
			if (UdSegmentType.isSegmentExternalForGroup(selectedMoInTree, moSet)) return;
			// The last argument is the clipboard's own mo set, where the copied objects live. The
			// mo set from runPaste is used only for the external-segment check.
			pasteFunctor.paste(copiedMos, selectedMoInTree,typoDescrId, panelClipboard.getMoSet());
		});
	}

	@Override
	protected boolean specificallyEnabled() {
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

	/**
	 * Returns null for object types with no registered functor.
	 */
	public PasteFunctor getPasteFunctor(ObjectType objectType) {
		return pasteFunctorsByObjectTypes.get(objectType);
	}

}
