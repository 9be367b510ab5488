/*
 * Builds in-memory AssocDisclosure rows for the disclosure association panel and sorts them into a
 * source side and a destination side. The source side has one unassigned row for each Comment in
 * the MoSet. The destination side has one row for each CommentAssoc that belongs to the entity
 * selected in currentFirmAndCompositeMo. The constructor builds the source rows before it resets
 * the MoSet, which then holds both sides. After that, a row's side is decided only by whether it
 * is in sourceAssocMos, so rows added later by createDestinationMo count as destination rows.
 */
package com.brabetor.client.reporting.disclosures.entityassociation.bycomposite;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.ids.IdCreator;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;

import java.util.Collections;
import java.util.Date;

class AssocDisclosureManager {
	/**
	 * Filled once by the constructor and never changed afterwards. Being in this list is the only
	 * test used to decide the side in isDestinationMo and getDestinationAssocMos.
	 */
	private final MoList sourceAssocMos = new MoList();
	
	/**
	 * One IdCreator is shared by the source rows, the initial destination rows and rows from
	 * createDestinationMo, so every AssocDisclosure ID comes from the same sequence.
	 */
	private final IdCreator assocDisclosureIdCreator = new IdCreator();
	private final MoAccess moAccess;
	private final ManagedObject currentFirmAndCompositeMo;
	private final MoSet moSet;

	static AssocDisclosureManager init(MoSet moSet, MoAccess moAccess, ManagedObject currentFirmAndCompositeMo) {
		return new AssocDisclosureManager(moSet, moAccess, currentFirmAndCompositeMo);
	}

	private AssocDisclosureManager(MoSet moSet, MoAccess moAccess, ManagedObject currentFirmAndCompositeMo) {
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.currentFirmAndCompositeMo = currentFirmAndCompositeMo;
		// This must run before resetLocalAssocMos, because the reset writes sourceAssocMos into
		// the MoSet; with the order swapped, no source rows would be loaded.
		initSourceAssocMos();
		resetLocalAssocMos();
	}

	/**
	 * Any AssocDisclosure that is not a source row counts as a destination, including rows created
	 * by createDestinationMo.
	 */
	public boolean isDestinationMo(ManagedObject assocMo) {
		return !sourceAssocMos.contains(assocMo);
	}

	/**
	 * Copies the code, disclosure link and short definition from the given row. It sets the begin
	 * date to lastEndDate, stores disclosureAssocId as passed in and leaves the end date unset.
	 */
	public void createDestinationMo(ManagedObject assocDisclosureMo, Integer disclosureAssocId, Date lastEndDate) {
		// Create modifiable mo for side two
		Key assocDisclosureKey = KeyBuilder.createSingle(AssocDisclosureType.INSTANCE, assocDisclosureIdCreator.nextId());
		// The row is created in the MoSet first, then filled field by field through its key.
		ManagedObject assocMo = moSet.create(assocDisclosureKey);
		moSet.update(assocMo.getKey(), AssocDisclosureType.DISCLOSURE_ASSOC_ID, disclosureAssocId);
		moSet.update(assocMo.getKey(), AssocDisclosureType.CODE, assocDisclosureMo.get(AssocDisclosureType.CODE));
		moSet.update(assocMo.getKey(), AssocDisclosureType.DISCLOSURE_ID, assocDisclosureMo.get(AssocDisclosureType.DISCLOSURE_ID));
		moSet.update(assocMo.getKey(), AssocDisclosureType.BEGIN_DATE, lastEndDate);
		moSet.update(assocMo.getKey(), AssocDisclosureType.SHORT_DEFINITION, assocDisclosureMo.get(AssocDisclosureType.SHORT_DEFINITION));
	}

	public MoList getSourceAssocMos(){
		return sourceAssocMos;
	}
	
	public MoList getDestinationAssocMos(){
		// Re-evaluated on every call from the current MoSet contents, so the result includes rows
		// added since construction.
		return moSet.getAll(AssocDisclosureType.INSTANCE, new MoFilter(){
			@Override
			public boolean accept(ManagedObject assocMo) {
				return !sourceAssocMos.contains(assocMo);
			}});
	}
	
	private void initSourceAssocMos() {
		// Assoc Disclosures of source are always currently unset, so beginDate and endDate are set to null and disclosureAssocId to -1
		MoList disclosureMos = moSet.getAll(CommentType.INSTANCE);
		// Produces exactly one source row for each Comment row present when the manager is built.
		for (ManagedObject disclosureMo : disclosureMos) {
			Integer disclosureId = disclosureMo.get(CommentType.ID);
			ManagedObject assocDisclosureMo = createLocalAssocMos(assocDisclosureIdCreator, disclosureId, -1, null,null);
			sourceAssocMos.add(assocDisclosureMo);
		}
	}

	private MoList getInitialDestinationAssocMos() {
		MoList destinationAssocMos = new MoList();
		MoList disclosureAssocMos = getDisclosureAssocMosForSelectedEntity();
		for (ManagedObject disclosureAssocMo : disclosureAssocMos) {
			Integer disclosureId = disclosureAssocMo.get(CommentAssocType.COMMENT_ID);
			// Destination rows keep the CommentAssoc ID and its begin and end dates, so each one
			// can be traced back to its stored association.
			ManagedObject assocDisclosureMo = createLocalAssocMos(assocDisclosureIdCreator, disclosureId, disclosureAssocMo.get(CommentAssocType.ID),
					disclosureAssocMo.get(CommentAssocType.BEGIN_DATE), disclosureAssocMo.get(CommentAssocType.END_DATE));
			destinationAssocMos.add(assocDisclosureMo);
		}
		return destinationAssocMos;
	}

	private void resetLocalAssocMos() {
		// The first reset drops any AssocDisclosure rows already in the MoSet. The second loads
		// the destination rows followed by the source rows.
		moSet.reset(new ObjectType[]{AssocDisclosureType.INSTANCE}, Collections.emptyList());
		MoList assocMos = new MoList();
		assocMos.addAll(getInitialDestinationAssocMos());
		assocMos.addAll(sourceAssocMos);
		moSet.reset(new ObjectType[]{AssocDisclosureType.INSTANCE}, assocMos);
	}
	
	private MoList getDisclosureAssocMosForSelectedEntity() {
		// Both the entity ID and the entity type ID must match, so two entities with the same ID
		// but different types are kept apart.
		return moSet.getAll(CommentAssocType.INSTANCE, new AndFilter(
				new MoFieldFilter(CommentAssocType.ENTITY_ID, FirmAndCompositeAssocPanel.getSelectedEntityId(currentFirmAndCompositeMo)),
				new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, FirmAndCompositeAssocPanel.getSelectedEntityTypeId(currentFirmAndCompositeMo))));
	}
	
	private ManagedObject createLocalAssocMos(IdCreator idCreator, Integer disclosureId, Integer disclosureAssocId, Date beginDate, Date endDate) {
		// Expects the Comment with disclosureId to be in the MoSet, because its EXT_CODE is read
		// right after.
		ManagedObject disclosureMo = moSet.findMo(KeyBuilder.createSingle(CommentType.INSTANCE, disclosureId));
		ManagedObjectBuilder moBuilder = ManagedObjectBuilder//
				.init(AssocDisclosureType.INSTANCE)//
				.set(AssocDisclosureType.ID, idCreator.nextId())//
				.set(AssocDisclosureType.DISCLOSURE_ID, disclosureId)
				.set(AssocDisclosureType.DISCLOSURE_ASSOC_ID, disclosureAssocId)
				.set(AssocDisclosureType.CODE, disclosureMo.get(CommentType.EXT_CODE))
				.set(AssocDisclosureType.BEGIN_DATE, beginDate)
				.set(AssocDisclosureType.END_DATE, endDate);
		// Looks for a CommentLg row in the language of moAccess's locale. The first match supplies
		// SHORT_DEFINITION; if there is no match, the field stays unset.
		MoList filteredDisclosureLgMos = moSet.getAll(CommentLgType.INSTANCE, new AndFilter(//
				new MoFieldFilter(CommentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()),//
				new MoFieldFilter(CommentLgType.ID, disclosureId)));
		if (!filteredDisclosureLgMos.isEmpty()) {
			ManagedObject filteredDisclosureLgMo = filteredDisclosureLgMos.get(0);
			moBuilder.set(AssocDisclosureType.SHORT_DEFINITION, filteredDisclosureLgMo.get(CommentLgType.SHORT_DEFINITION));
		}
		return moBuilder.getMo();
	}
}
