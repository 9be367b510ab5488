/*
 * Pastes copied typology descriptions onto a user-defined group by creating typology groups for
 * every value of each description. isEnabled decides whether the target accepts the paste, and
 * showNotEnabledDialog uses it to choose a message. Values are read from the shared object set and
 * filtered by typogen type where that applies. Their key ids are then passed to CopyPasteUtils
 * together with the description and group ids. Moving is not supported: move does nothing.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.ArrayList;
import java.util.List;

public class TypoDescriptionPasteFunctor implements PasteFunctor {
	
	private final MoSet moSet;
	private final PanelHandlerForGroupAction panelHandler;
	private final ClassificationDefinition classificationDefinition;

	public TypoDescriptionPasteFunctor(MoSet moSet,
			PanelHandlerForGroupAction panelHandler, ClassificationDefinition classificationDefinition) {
		super();
		this.moSet = moSet;
		this.panelHandler = panelHandler;
		this.classificationDefinition=classificationDefinition;
	}

	@Override
	public void paste(List<ManagedObject> typoDescMos, ManagedObject targetMo, 
			Integer typoDescrId, ReadOnlyMoSet readOnlyMoSet) {
		// isEnabled only accepts user-defined groups, so the target is read as one. The
		// typoDescrId and readOnlyMoSet arguments are not used.
		Integer groupId = targetMo.get(UdGroupType.ID);
		for(ManagedObject typoDescMo:typoDescMos){
			createAllTyplogyGroups(typoDescMo, groupId);
		}
		// Refreshed once after all descriptions are processed, not once per description.
		panelHandler.updateTree(targetMo);
	}
	
	/**
	 * Left empty, so moving descriptions has no effect here.
	 */
	@Override
	public void move(List mos, ManagedObject targetMo) {
	}

	/**
	 * Vytvori v DB všechny typologicke kategorie
	 */
	private void createAllTyplogyGroups(ManagedObject typoDescrMo, Integer groupId) {
		Integer typoDescrId=typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
		ObjectType typologyValueObjectType = classificationDefinition.getValueType(typoDescrId);
		// A description without a value type in the classification definition is skipped, and no
		// groups are created for it.
		if(typologyValueObjectType==null)return;
		
		// Every object of the value type is taken unless the typogen case below narrows the set.
		MoFilter filter=MoFilter.ALL;
		// typogeny podle TYPOGEN_TYPE_ID
		if (TTypogenValueType.INSTANCE.equals(typologyValueObjectType) &&
				typoDescrMo.get(TypologyDescriptionType.TYPOGEN_TYPE_ID)!=null){
			  // Only generic typogen values with a set typogen type are kept, and that type must
			  // equal the description's own. For example, a description with type 4 keeps only
			  // values whose type is 4.
			  filter= new AndFilter(new MoFilter[] {new IsNotNullFilter(TTypogenValueType.TYPOGEN_TYPE_ID),
					new MoFieldFilter(TTypogenValueType.TYPOGEN_TYPE_ID, typoDescrMo.get(
							TypologyDescriptionType.TYPOGEN_TYPE_ID))});
		}
		MoList typoValueMos = moSet.getAll(typologyValueObjectType, filter);
		Field typoKeyField = classificationDefinition.getTypoKeyField(typoDescrId);
		List<Integer> typoValueIds = new ArrayList<Integer>();
		// The key field may be an integer or a link field; for any other kind, typoValueIds stays
		// empty when passed to CopyPasteUtils.
		if (typoKeyField instanceof IntegerField) {
			typoValueIds = typoValueMos.getValues((IntegerField) typoKeyField);
		}
		if (typoKeyField instanceof LinkField) {
			typoValueIds = typoValueMos.getValues((LinkField) typoKeyField);
		}
		CopyPasteUtils.createTypologyGroup(typoDescrId, groupId, typoValueIds, moSet);
	}

	@Override
	public boolean isEnabled(List mos, ManagedObject targetMo) {
		// Checks run in order: no target, the root, or a non-group target are refused before the
		// group-classification rule is tried. Otherwise the paste is refused only for a specific
		// empty group.
		if (targetMo == null) {
			return false;
		}
		if (ClassificationMoUtils.isRootSelected(targetMo, moSet)) {
			return false;
		}
		if (!UdGroupType.INSTANCE.equals(targetMo.getObjectType())) {
			return false;
		}
		if (ClassificationMoUtils.isGroupClassifType(targetMo, moSet)) {
			return isEnableForGroupClassifType(mos, targetMo);
		}
		return !UdSegmentType.isSpecificEmptyGroup(targetMo, moSet);
	}

	@Override
	public void showNotEnabledDialog(List<ManagedObject> mos, ManagedObject targetMo) {
		// Re-evaluates isEnabled and shows nothing when the paste is allowed. A
		// group-classification target gets its own message, and every other refusal shares the
		// generic one.
		if (!isEnabled(mos, targetMo)) {
			if (targetMo != null && UdGroupType.INSTANCE.equals(targetMo.getObjectType())
					&& ClassificationMoUtils.isGroupClassifType(targetMo, moSet)) {
				MessageDialog.showMessageDialog(panelHandler.getPanel(),
						ATRResource.getString("groupClassifNo.rejectDrop"));
			} else {
				MessageDialog.showMessageDialog(panelHandler.getPanel(), ATRResource
						.getString("unassigned.other.or.rootGroup.rejectDrop"));
			}
		}
	}

	/*
	 * Pokud target je GroupClassifType Group Mo, je povolen jen jeden vybrany
	 * typologicky popis a skupina nesmi obsahovat jiny typologicky popis
	 */
	private boolean isEnableForGroupClassifType(List mos, ManagedObject targetMo) {
		// Exactly one copied description is allowed; an empty list or two or more descriptions are
		// refused.
		if (mos.size() != 1) {
			return false;
		}
		ManagedObject typoDescMo=(ManagedObject) mos.get(0);
		List typoGroupMos=ClassificationMoUtils.getTypoGroupMosWithDifferentTypoDesc(targetMo,
				moSet, typoDescMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID));
		// The paste is allowed only when the lookup for typology groups with a different
		// description returns no rows.
		return typoGroupMos.isEmpty();
	}

}
