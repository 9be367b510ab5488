/*
 * Holds the edit state of data-extract templates: the saveable template MoSet, plus one
 * uncommitted graphic-format MoSet per template key. select records the current format and
 * computes which templates reference its code as a sub-query, checking both the committed XML and
 * the open graphic sets. updateXmlFormats serialises each open graphic set into its template's XML
 * field. commit adds audit records to the graphic sets, applies them and the template set through
 * MoAccess, and then drops every open graphic set.
 */
package com.brabetor.client.dataextract;

import com.brabetor.client.dataextract.utils.DataExtractUtils;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.ContainsMoFilter;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatterSettingsType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptValueType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxSubQueryType;
import com.brabetor.metamodel.audit.AuditMoSetChangeVisitor;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.dataextract.DETemplateType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DETemplate {
	private final MoSet saveableMoSet;
	/**
	 * Keyed by template key; an entry is removed automatically when that template is deleted from
	 * the saveable set.
	 */
	private final Map<Key, MoSet> unCommittedGfxMoSet = new HashMap<>();
	private ManagedObject currentFormatMo;
	/**
	 * Template names, not codes; empty until select runs, so the impact checks report nothing
	 * before then.
	 */
	private Set<String> impactedFormatCodes = Collections.emptySet();

	DETemplate(MoSet saveableMoSet) {
		this.saveableMoSet = saveableMoSet;
		saveableMoSet.addDeletionChangeListener(DETemplateType.INSTANCE, unCommittedGfxMoSet::remove);
	}

	public void select(ManagedObject formatMo) {
		this.currentFormatMo = formatMo;
		initImpactedFormatCheck(formatMo);
	}

	public ManagedObject getCurrentFormatMo() {
		return this.currentFormatMo;
	}

	private void initImpactedFormatCheck(ManagedObject formatMo) {
		String formatMoCode = formatMo.getCode();
		// For format code F1, this matches templates whose XML contains subQueryFormatCode="F1"
		// and collects their names.
		this.impactedFormatCodes = this.saveableMoSet
			.getAll(DETemplateType.INSTANCE, new ContainsMoFilter(DETemplateType.XML, "subQueryFormatCode=\"" + formatMoCode + "\""))
			.getUniqueValues(DETemplateType.NAME);

		// Open graphic sets are searched as well, because their sub-query edits reach the XML only
		// once updateXmlFormats runs.
		for (Map.Entry<Key, MoSet> entry: this.unCommittedGfxMoSet.entrySet()) {
			if (!entry
				.getValue()
				.find(DEGfxSubQueryType.INSTANCE, DEGfxSubQueryType.SUB_QUERY_FORMAT_CODE, formatMoCode)
				.isEmpty()) {
				this.impactedFormatCodes
					.add(this.saveableMoSet.getMo(entry.getKey()).getName());
			}
		}
	}

	/**
	 * Returns null when no other template is impacted; otherwise it names the current format and
	 * lists the impacted templates joined by commas, for example "A,B".
	 */
	Message getImpactedFormatCheck(String messageKey, boolean isError) {
		if (!impactedFormatCodes.isEmpty()) {
			return Message.errorOrWarning(messageKey, isError)
				.set(
					"TEMPLATE_NAME",
					this.currentFormatMo.get(DETemplateType.NAME))
				.set("TEMPLATE_LIST", String.join(",", this.impactedFormatCodes));
		}

		return null;
	}

	boolean hasImpactOnOtherTemplates() {
		return !impactedFormatCodes.isEmpty();
	}

	public MoSet getEditableMoSetForMo(ManagedObject mo) {
		return unCommittedGfxMoSet.get(mo.getKey());
	}

	void putMoSet(ManagedObject mo, MoSet gfxFormatMoSet) {
		this.unCommittedGfxMoSet.put(mo.getKey(), gfxFormatMoSet);
	}

	void removeMoSet(Key key) {
		this.unCommittedGfxMoSet.remove(key);
	}

	/**
	 * Template-set changes count of any type; in the graphic sets, only prompt value changes
	 * count.
	 */
	public boolean isModified() {
		if (this.saveableMoSet.containsChanges()) {
			return true;
		}
		for (MoSet gfxMoSet : this.unCommittedGfxMoSet.values()) {
			if (gfxMoSet.containsChanges(DEGfxPromptValueType.INSTANCE)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Order matters: graphic-set audits (and empty-formula deletions) come first, then
	 * template-level audits are copied into the open graphic sets, and only then is anything
	 * applied.
	 */
	public boolean commit(MoAccess moAccess, MoDescriptionHandler descriptionHandler) {
		this.updateAuditGfx(descriptionHandler, moAccess);
		this.updateAudit(descriptionHandler, moAccess);
		boolean commited = false;
		for (MoSet gfxMoSet : this.unCommittedGfxMoSet.values()) {
			// Every contained type except AuditType is excluded, so only audit records are applied
			// from each graphic set.
			List<ObjectType> excludedObjectTypes = new ArrayList<>();
			for (ObjectType objectType : gfxMoSet.getContainedTypes()) {
				if (!AuditType.INSTANCE.equals(objectType)) {
					excludedObjectTypes.add(objectType);
				}
			}
			// The call comes before "|| commited" so that applyChanges runs for every set, even
			// after an earlier one has already succeeded.
			commited = moAccess.applyChanges(gfxMoSet, AuditCommentFunctor.DEFAULT, excludedObjectTypes.toArray(new ObjectType[]{})) || commited;
		}
		commited = moAccess.applyChanges(saveableMoSet, AuditCommentFunctor.DEFAULT) || commited;
		// Cleared whatever the outcome, so later edits start without open graphic sets.
		this.unCommittedGfxMoSet.clear();
		return commited;
	}

	void updateXmlFormats() {
		for (Map.Entry<Key, MoSet> entry : this.unCommittedGfxMoSet.entrySet()) {
			Key formatMoKey = entry.getKey();
			MoSet gfxMoSet = entry.getValue();
			// The template ID is taken from the map key, and linked-template content is always
			// included.
			String xml = DataExtractUtils.transformToXml(gfxMoSet, formatMoKey.getValue(DETemplateType.ID), true);
			saveableMoSet.update(formatMoKey, DETemplateType.XML, xml);
		}
	}

	private void updateAuditGfx(MoDescriptionHandler descriptionHandler, MoAccess moAccess) {
		for (Map.Entry<Key, MoSet> entry : this.unCommittedGfxMoSet.entrySet()) {
			MoSet gfxMoSet = entry.getValue();
			Integer formatId = entry.getKey().getValue(DETemplateType.ID);
			// Runs before the change visit, so these deletions are part of the changes being
			// audited.
			deleteEmptyUserFormulas(gfxMoSet);

			AuditMoSetChangeVisitor changeSetVisitor = AuditMoSetChangeVisitor.Builder.init(descriptionHandler)
			    .withEntityDescriptionInFieldName()
			    .exclude(DEGfxPromptValueType.INSTANCE)
			    .exclude(DETemplateType.XML)
			    .exclude(DEGfxPromptType.LIST_OF_VALUE_CODE)
			    .get();

			gfxMoSet.safeVisitChangesAndRebase(changeSetVisitor);
			// Audit objects are tied to the format's template ID; each one is copied into the
			// graphic set by creating its key and then setting every non-key field.
			List<ManagedObject> auditMos = changeSetVisitor.getAuditMos(gfxMoSet, moAccess, formatId, 101);
			for (ManagedObject auditMo : auditMos) {
				gfxMoSet.create(auditMo.getKey());
				for (Field fieldToUpdate : AuditType.INSTANCE.getFieldsWithoutKeyFields()) {
					gfxMoSet.update(auditMo.getKey(), fieldToUpdate, auditMo.get(fieldToUpdate));
				}
			}
		}
	}

	private void deleteEmptyUserFormulas(MoSet gfxMoSet) {
		// A selected field is empty when it is flagged as a user formula but its formula text is
		// empty; its formatter settings object, keyed by SETTING_ID, is deleted along with it.
		MoList emptyFormulas = gfxMoSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE,
		    selectedFieldMo -> BooleanUtils.getBoolean(selectedFieldMo.get(DEGfxFormatSelectedFieldType.IS_USER_FORMULA))
		        && StringUtils.isEmptyString(selectedFieldMo.get(DEGfxFormatSelectedFieldType.USER_FORMULA)));

		emptyFormulas.forEachMoRun(selectedFieldMo -> {
			gfxMoSet.delete(selectedFieldMo.getKey());
			gfxMoSet.delete(KeyBuilder.createSingle(DEGfxFormatterSettingsType.INSTANCE, selectedFieldMo.get(DEGfxFormatSelectedFieldType.SETTING_ID)));
		});
	}

	/**
	 * Audits template-level changes without rebasing. Each audit is stored in the open graphic set
	 * of its template, and changes on other types or templates without an open set are skipped.
	 */
	private void updateAudit(MoDescriptionHandler descriptionHandler, MoAccess moAccess) {
		AuditMoSetChangeVisitor changeSetVisitor = AuditMoSetChangeVisitor.Builder.init(descriptionHandler)
			.withEntityDescriptionInFieldName()
			.exclude(DEGfxPromptValueType.INSTANCE)
			.exclude(DETemplateType.XML)
			.exclude(DEGfxPromptType.LIST_OF_VALUE_CODE)
			.get();

		saveableMoSet.safeVisitChanges(changeSetVisitor);
		List<AuditMoSetChangeVisitor.MoKeyAndAudit> moKeyAndAuditMos = changeSetVisitor.getMoKeysAndAudits(saveableMoSet, moAccess, 101);
		for (AuditMoSetChangeVisitor.MoKeyAndAudit moKeyAndAuditMo : moKeyAndAuditMos) {
			Key auditedMoKey = moKeyAndAuditMo.getMoKey();
			MoSet gfxMoSet = this.unCommittedGfxMoSet.get(auditedMoKey);
			if ((gfxMoSet == null) || !DETemplateType.INSTANCE.equals(auditedMoKey.getObjectType())) {
				continue;
			}
			ManagedObject auditMo = moKeyAndAuditMo.getMo();
			gfxMoSet.create(auditMo.getKey());
			for (Field fieldToUpdate : AuditType.INSTANCE.getFieldsWithoutKeyFields()) {
				gfxMoSet.update(auditMo.getKey(), fieldToUpdate, auditMo.get(fieldToUpdate));
			}
			// ENTITY_ID is overwritten with the template's ID taken from the audited key.
			gfxMoSet.update(auditMo.getKey(), AuditType.ENTITY_ID, auditedMoKey.getValue(DETemplateType.ID));
		}
	}
}
