/*
 * Keeps a technical mutual-fund instrument in step with a portfolio share class.
 * createTechnicalInstrument builds the instrument from the share's name, code, currency and ISIN,
 * hands it to the event strategy, reloads the instrument rows into the MoSet, links the share to
 * the new id and records an ISIN external code. updateTechnicalSecurity copies pending name, code
 * and currency changes of the shares that point at the instrument onto a clone and hands that
 * clone to the strategy. Both methods reload the MoSet only after the strategy has run, so it
 * shows what the operation stored.
 */
package com.brabetor.attrib.client.panels.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.datamgt.operations.instrument.EventCreationAndVersioningFromInstrumentOperationContext;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;

import java.awt.Component;
import java.util.Date;
import java.util.Objects;

public class PortfShareUtils {

	/**
	 * Runs the event creation and versioning operation for one instrument through MoAccess,
	 * reporting errors in a dialog parented on the component.
	 */
	public static class EventStrategy {

		/**
		 * Built with the no-argument constructor, so its fields stay null; its invoke override
		 * never reads them and runs no operation.
		 */
		public static final EventStrategy NO_EVENT_STRATEGY = new EventStrategy() {
			@Override
			public void invoke(ManagedObject technicalInstrumentMo) {
			}
		};

		private MoSet moSet;
		private MoAccess moAccess;
		private Component component;

		public EventStrategy(MoSet moSet, MoAccess moAccess, Component component) {
			this.moSet = moSet;
			this.moAccess = moAccess;
			this.component = component;
		}

		/**
		 * Leaves every field null, so it only suits subclasses whose invoke does not use them.
		 */
		EventStrategy() {
		}

		public void invoke(ManagedObject technicalInstrumentMo) {
			// The two leading arguments are passed as null, so the instrument is the only object
			// the operation receives.
			EventCreationAndVersioningFromInstrumentOperationContext context = //
					EventCreationAndVersioningFromInstrumentOperationContext.create(//
							null, null, technicalInstrumentMo, new MoOperationErrorCallbackDialog(component));

			moAccess.runOperation(context);
		}
	}

	/**
	 * Expects the share to be present in moSet, because the share's INSTRUMENT_ID is updated
	 * through the MoSet and the share is read back from it.
	 */
	public static ManagedObject createTechnicalInstrument(ManagedObject shareMo, MoSet moSet, MoAccess moAccess, EventStrategy eventStrategy) {

		Date today = new Date();
		// Retrieve information for security creation
		Integer instrCategoryId = getInstrCategoryTypeId(moSet);
		String shareName = shareMo.get(PortfolioShareClassType.NAME);
		String shareCode = shareMo.get(PortfolioShareClassType.PSH_CODE);
		Integer currencyId = shareMo.get(PortfolioShareClassType.CURRENCY_ID);
		String isinCode = shareMo.get(PortfolioShareClassType.PSH_ISIN_CODE);

		// Create security
		Integer instrId = moAccess.getNextId(InstrumentType.INSTANCE);
		// The new instrument is only built here; this method never adds it to the MoSet or saves
		// it, so the rows loaded afterwards are whatever the strategy stored under the fresh id.
		Key technicalInstrKey = KeyBuilder.createSingle(InstrumentType.INSTANCE, instrId);
		// Name and internal code are truncated to the instrument field lengths, while the ISIN is
		// copied unchanged; the effective date is the minimum date.
		ManagedObject technicalInstrumentMo = ManagedObjectBuilder.init(InstrumentType.INSTANCE, technicalInstrKey)
				.set(InstrumentType.NAME, StringUtils.truncate(shareName, InstrumentType.NAME))
				.set(InstrumentType.INTERNAL_CODE, StringUtils.truncate(shareCode, InstrumentType.INTERNAL_CODE))
				.set(InstrumentType.INSTR_ISIN_CODE, isinCode).set(InstrumentType.ALIVE, InstrumentType.IS_ALIVE)
				.set(InstrumentType.CURRENCY_ID, currencyId)
				.set(InstrumentType.INSTR_TYPE_ID, TInstrumentTypeType.MUTUAL_FUND_TYPE_ID)
				.set(InstrumentType.INSTR_CATEGORY_TYPE_ID, instrCategoryId)
				.set(InstrumentType.TECH_GUID, moAccess.getUserId()).set(InstrumentType.MODIF_USER_ID, moAccess.getUserId())
				.set(InstrumentType.CREATION_DATE, today).set(InstrumentType.MODIF_DATE, today)
				.set(InstrumentType.EFFECTIVE_DATE, DateUtils.MIN_DATE).getMo();

		// Run the event strategy on the new security
		eventStrategy.invoke(technicalInstrumentMo);

		// Fill MoSet with newly created objects
		refreshMoSetWithCreatedMo(moSet, moAccess, instrId, InstrumentType.ID);
		// The ATTR reference and ATTR instrument rows are reloaded the same way, each keyed by its
		// own ID field.
		refreshMoSetWithCreatedMo(moSet, moAccess, instrId, ATTRInstrRefType.ID);
		refreshMoSetWithCreatedMo(moSet, moAccess, instrId, ATTRInstrumentType.ID);

		// Update security ref on share
		moSet.update(shareMo.getKey(), PortfolioShareClassType.INSTRUMENT_ID, instrId);

		// Create security external code
		if (!StringUtils.isEmptyString(isinCode)) {
			// Only a non-empty ISIN gets an external code row, keyed by instrument id, the ISIN
			// code type and the minimum begin date.
			Key instrumentExternalCodeKey = KeyBuilder.init(InstrExternalCodeType.INSTANCE)
					.set(InstrExternalCodeType.INSTR_ID, instrId)
					.set(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID, TExternalCodeTypeType.ISIN)
					.set(InstrExternalCodeType.BEGIN_DATE, DateUtils.getMinDate()).getKey();
			// The row is created in the MoSet first and its code value is set by a separate
			// update; both are recorded as changes of the MoSet.
			moSet.create(instrumentExternalCodeKey);
			moSet.update(instrumentExternalCodeKey, InstrExternalCodeType.EXTERNAL_CODE, isinCode);
		}
		// Returns the share as the MoSet holds it after the INSTRUMENT_ID update, not the shareMo
		// argument.
		return moSet.findMo(shareMo.getKey());
	}

	/**
	 * Replaces rows whose idField equals instrId in what the MoSet already holds for that type
	 * with freshly loaded ones. Calling it twice for one id leaves a single copy of the rows.
	 */
	private static void refreshMoSetWithCreatedMo(MoSet moSet, MoAccess moAccess, Integer instrId, Field idField) {
		ObjectType objectType = idField.getObjectType();
		MoList attrInstrumentMos = new MoList(moSet.getAll(objectType));
		// Dropping the matching rows before the query result is appended is what keeps a single
		// copy: for id 42, the held rows with 42 are removed and then the freshly loaded rows for
		// 42 are added.
		attrInstrumentMos.removeIf(mo -> Objects.equals(instrId, mo.get(idField)));
		attrInstrumentMos.addAll(moAccess.startQuery(objectType, Constraints.equal(idField, instrId)).selectAll().execute());
		// reset replaces everything the MoSet holds for this type with the merged list.
		moSet.reset(objectType, attrInstrumentMos);
	}

	/**
	 * Reads the category set on the mutual fund instrument type held in the MoSet; if that type is
	 * not loaded or has no category, UNDEFINED_CATEGORY is used, so the result is never null.
	 */
	private static Integer getInstrCategoryTypeId(MoSet moSet) {
		Integer instrCategoryId = null;
		ManagedObject instrTypeMo = moSet.findMo(KeyBuilder.createSingle(TInstrumentTypeType.INSTANCE, TInstrumentTypeType.MUTUAL_FUND_TYPE_ID));
		if (instrTypeMo != null) {
			instrCategoryId = instrTypeMo.get(TInstrumentTypeType.INSTR_CATEGORY_TYPE_ID);
		}
		if (instrCategoryId == null) {
			instrCategoryId = TInstrCategoryTypeType.UNDEFINED_CATEGORY;
		}
		return instrCategoryId;
	}

	/**
	 * Reads from the database the instrument linked to defaultShareMo, applies the MoSet's pending
	 * share changes to a clone of it, then hands the clone to the strategy.
	 */
	public static void updateTechnicalSecurity(ManagedObject defaultShareMo, MoSet moSet, MoAccess moAccess, EventStrategy eventStrategy) {
		Integer technicalInstrumentId = defaultShareMo.get(PortfolioShareClassType.INSTRUMENT_ID);
		MoList instrumentMoList = moAccess.startQuery(InstrumentType.INSTANCE, Constraints.equal(InstrumentType.ID, technicalInstrumentId)).selectAll()
				.execute();
		// If no instrument or more than one matches the id, the method ends without running the
		// strategy or reloading anything.
		if (instrumentMoList.size() != 1) {
			return;
		}
		ManagedObject technicalInstrumentMo = instrumentMoList.get(0);
		// Changes go onto a builder cloned from the loaded instrument rather than onto the loaded
		// object.
		ManagedObjectBuilder technicalInstrumentBuilder = technicalInstrumentMo.cloneBuilder();

		// Walks the pending changes in the MoSet; creates and updates are handled alike, and
		// deletes are ignored.
		moSet.safeVisitChanges(new ChangeSetVisitor() {

			@Override
			public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
				updateTechnicalInstrument(moKey, fieldValues);
			}

			@Override
			public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount)
					throws Exception {
				updateTechnicalInstrument(moKey, fieldValues);
			}

			@Override
			public void visitDelete(Key moKey) throws Exception {
			}

			private void updateTechnicalInstrument(Key moKey, FieldValueSet fieldValues) throws Exception {
				// Only share-class changes count, and only when the share's current row in the
				// MoSet points at this instrument; the instrument id is read from that row, not
				// from the change itself.
				if (PortfolioShareClassType.INSTANCE.equals(moKey.getObjectType())
						&& Objects.equals(technicalInstrumentId, moSet.getMo(moKey).get(PortfolioShareClassType.INSTRUMENT_ID))) {
					// Only name, code and currency are mapped; name and code are truncated as at
					// creation, and no other share field reaches the instrument.
					fieldValues.applyOnFields((field, value, oldValue) -> {
						if (PortfolioShareClassType.NAME.equals(field)) {
							technicalInstrumentBuilder.set(InstrumentType.NAME,
									StringUtils.truncate((String) value, InstrumentType.NAME));
						} else if (PortfolioShareClassType.PSH_CODE.equals(field)) {
							technicalInstrumentBuilder.set(InstrumentType.INTERNAL_CODE,
									StringUtils.truncate((String) value, InstrumentType.INTERNAL_CODE));
						} else if (PortfolioShareClassType.CURRENCY_ID.equals(field)) {
							technicalInstrumentBuilder.set(InstrumentType.CURRENCY_ID, (Integer) value);
						}
					});
				}
			}
		});
		// Runs even when no relevant change was found, in which case the instrument reaches the
		// operation unchanged.
		eventStrategy.invoke(technicalInstrumentBuilder.getMo());

		// Reloads the instrument and both ATTR row types for this id, so the MoSet shows what the
		// strategy stored.
		refreshMoSetWithCreatedMo(moSet, moAccess, technicalInstrumentId, InstrumentType.ID);
		refreshMoSetWithCreatedMo(moSet, moAccess, technicalInstrumentId, ATTRInstrRefType.ID);
		refreshMoSetWithCreatedMo(moSet, moAccess, technicalInstrumentId, ATTRInstrumentType.ID);
	}
}
