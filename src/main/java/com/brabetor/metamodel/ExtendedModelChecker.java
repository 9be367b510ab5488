/*
 * Checks that the extended data model agrees with itself and with the database, and reports what
 * it finds through a MessageHandler. check is the entry point and does nothing until ExtendedModel
 * is initialised. It compares the extended instrument and ATTR instrument tables column by column,
 * then matches the extended typology descriptions declared in the model against database rows,
 * then delegates to ExtendedDatabaseMetaModelChecker. Only errors mark a run as failed; warnings
 * are collected but do not change the outcome.
 */
package com.brabetor.metamodel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExtendedModelChecker {
	
	/**
	 * The individual checks return booleans, but they are not combined here, so callers learn the
	 * outcome only from the handler, for example through hasErrors on an ExtendedMessageHandler.
	 */
	public static void check(Db db, ObjectTypesRepository objectTypesRepository, MessageHandler messageHandler) {
		if (! ExtendedModel.isInitialised()) {
			return;
		}
		checkInstrument(ExtendedModel.getExtendedType(InstrumentType.INSTANCE), ExtendedModel.getExtendedType(ATTRInstrumentType.INSTANCE), messageHandler);
		checkTypologyDescription(db, messageHandler);
		ExtendedDatabaseMetaModelChecker.checkExtendedModelIntegrity(db, objectTypesRepository, messageHandler);
	}

	/**
	 * Both sides are filtered on the extended typology type and ordered by description id, then
	 * passed to the comparing overload, which modifies the database list.
	 */
	private static boolean checkTypologyDescription(Db db, MessageHandler messageHandler) {
		MoList typoDescrMosInDb = db.getQueryBuilder(TypologyDescriptionType.INSTANCE, Constraints.equal(TypologyDescriptionType.TYPOLOGY_TYPE, TypologyDescriptionType.EXTENDED_TYPOLOGY_TYPE))
				.orderBy(TypologyDescriptionType.TYPOLOGY_DESCR_ID).selectAll().getQuery()
				.executeAsMoList();
		
		MoList typoDescrMos = TypologyDescriptionType.INSTANCE.getInitialMos().filter(TypologyDescriptionType.TYPOLOGY_TYPE, TypologyDescriptionType.EXTENDED_TYPOLOGY_TYPE)
				.sort(MoSorter.initWithField(TypologyDescriptionType.TYPOLOGY_DESCR_ID));
		
		return checkTypologyDescription(messageHandler, typoDescrMosInDb, typoDescrMos);
	}

	/**
	 * Names the entity a typology description segments and the field holding that entity's column
	 * name; UNDEFINED has no field and stands for a row where none of the three column names is
	 * set.
	 */
	private enum SegmentableType {
		PORTF("portfolio", TypologyDescriptionType.PORTFOLIO_COLUMN_NAME),
		INSTR("instrument", TypologyDescriptionType.INSTRUMENT_COLUMN_NAME),
		SHARE("share", TypologyDescriptionType.SHARE_COLUMN_NAME),
		UNDEFINED("undefined", null);
		
		private final String name;
		private final StringField entityColumnField;
		
		private SegmentableType(String name, StringField entityColumnField) {
			this.name = name;
			this.entityColumnField = entityColumnField;
		}

		public String getName() {return name;}
		public StringField getEntityColumnField() {return entityColumnField;}
	}
	
	/**
	 * Pairs each model row with the database row of the same description id. For each pair it
	 * compares the typology table name, then the segmented entity, then that entity's column name,
	 * and a table-name mismatch skips the later checks for that id. Matched rows are removed from
	 * typoDescrMosInDb, so the list is changed by this call.
	 */
	static boolean checkTypologyDescription(MessageHandler messageHandler, MoList typoDescrMosInDb, MoList typoDescrMos) {
		boolean isOk = true;
		for (ManagedObject typoDescrMo : typoDescrMos) {
			Integer typoDescId = typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
			
			ManagedObject typoDescrMoInDb = typoDescrMosInDb.findMo(TypologyDescriptionType.TYPOLOGY_DESCR_ID, typoDescId);
			if (typoDescrMoInDb == null) {
				isOk = false;
				messageHandler.error(String.format("Segmentable Id %s is declared in Extended Model but is not present in database", typoDescId));
				continue;
			}
			// This removal leaves only undeclared rows for the final loop; without it every
			// database row would also be reported as undeclared.
			typoDescrMosInDb.remove(typoDescrMoInDb);

			String typoInDb = typoDescrMoInDb.get(TypologyDescriptionType.TYPOLOGY_TABLE_NAME);
			String typo = typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_TABLE_NAME);
			if (! StringUtils.equals(typoInDb, typo)) {
				isOk = false;
				messageHandler.error(String.format("Segmentable Id %s is declared on typology '%s' in Extended Model but in database it is on '%s'", typoDescId, typo, typoInDb));
				continue;
			}
			
			SegmentableType segmentableType = getSegmentableType(typoDescrMo);
			SegmentableType segmentableTypeInDb = getSegmentableType(typoDescrMoInDb);
			// If either side resolves to UNDEFINED, including when both do, the pair cannot be
			// compared and counts as an error.
			if (segmentableType != SegmentableType.UNDEFINED && segmentableTypeInDb != SegmentableType.UNDEFINED) {
				if (segmentableType != segmentableTypeInDb) {
					isOk = false;
					messageHandler.error(String.format("Segmentable Id %s is declared on '%s' in Extended Model but in database it is on '%s'", typoDescId, segmentableType.getName(), segmentableTypeInDb.getName()));
				} else {
					String entityColumnName = typoDescrMo.get(segmentableType.getEntityColumnField());
					String entityColumnNameInDb = typoDescrMoInDb.get(segmentableTypeInDb.getEntityColumnField());
					if (! StringUtils.equals(entityColumnName, entityColumnNameInDb)) {
						isOk = false;
						messageHandler.error(String.format("Segmentable Id %s is declared on column '%s' in Extended Model but in database it is on '%s'", typoDescId, entityColumnName, entityColumnNameInDb));
						continue;
					}
				}
			} else {
				isOk = false;
				messageHandler.error(String.format("Unable to check Segmentable Id %s", typoDescId));
			}
		}
		for (ManagedObject typoDescrMoInDb : typoDescrMosInDb) {
			isOk = false;
			Integer typoDescId = typoDescrMoInDb.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
			messageHandler.error(String.format("Segmentable Id %s is in database but is not declared in Extended Model", typoDescId));
		}
		return isOk;
	}

	/**
	 * Tests the column names in fixed priority: instrument, then portfolio, then share. A row with
	 * both instrument and portfolio column names set is classed INSTR, so its portfolio value is
	 * never compared.
	 */
	private static SegmentableType getSegmentableType(ManagedObject typoDescrMo) {
		if (StringUtils.isNotEmpty(typoDescrMo.get(TypologyDescriptionType.INSTRUMENT_COLUMN_NAME))) return SegmentableType.INSTR;
		if (StringUtils.isNotEmpty(typoDescrMo.get(TypologyDescriptionType.PORTFOLIO_COLUMN_NAME))) return SegmentableType.PORTF;
		if (StringUtils.isNotEmpty(typoDescrMo.get(TypologyDescriptionType.SHARE_COLUMN_NAME))) return SegmentableType.SHARE;
		return SegmentableType.UNDEFINED;
	}

	/**
	 * With no extended instrument type it returns true without checking; a missing extended ATTR
	 * instrument type only produces a warning.
	 */
	static boolean checkInstrument(ObjectType extInstrType, ObjectType extAttrInstrType, MessageHandler messageHandler) {
		if (extInstrType == null) return true;

		if (extAttrInstrType == null) {
			messageHandler.warn("Extended table for " + ATTRInstrumentType.INSTANCE.getTableName() + " is not declared");
			return true;
		}
		
		boolean isOk = check(extInstrType, extAttrInstrType, messageHandler);
		// The call comes before && isOk so it still runs after the first direction failed; with
		// the operands swapped it would be skipped. Because both directions run, each type
		// mismatch is reported twice.
		isOk = check(extAttrInstrType, extInstrType, messageHandler) && isOk;
		return isOk;
	}

	/**
	 * Matches the non-key fields of objectType by name in otherObjectType. A missing counterpart
	 * is only a warning and leaves the result true; a differing DescDataTypeVisitor type string is
	 * an error.
	 */
	private static boolean check(ObjectType objectType, ObjectType otherObjectType, MessageHandler messageHandler) {
		boolean isOk = true;
		for (Field field : objectType.getFieldsWithoutKeyFields()) {
			if (! otherObjectType.hasField(field.getName())) {
				messageHandler.warn(String.format("Column '%s' of table '%s' does not have its equivalent in table '%s'", field.getColumnName(), objectType.getTableName(), otherObjectType.getTableName()));
				continue;
			}
			Field otherField = otherObjectType.getField(field.getName());
			
			String type = DescDataTypeVisitor.getType(field);
			String otherType = DescDataTypeVisitor.getType(otherField);
			if (! StringUtils.equals(type, otherType)) {
				isOk = false;
				messageHandler.error(String.format("Columns '%s' in tables '%s' and '%s' are not declared with the same type ('%s' vs '%s')", field.getColumnName(), objectType.getTableName(), otherObjectType.getTableName(), type, otherType));
			}
		}
		return isOk;
	}

	public interface MessageHandler {
		/**
		 * Drops every message and always reports no errors.
		 */
		public static MessageHandler NULL = new MessageHandler() {
			public void info(String message) {}
			public void warn(String message) {}
			public void error(String message) {}
			public boolean hasErrors() {return false;}
			public List<String> getMessages() {return Collections.emptyList();}
		};
		
		void info(String message);
		
		void warn(String message);

		void error(String message);

		List<String> getMessages();
		boolean hasErrors();
	}

	/**
	 * Logs each message at its own level and also keeps it in one list in arrival order; only
	 * error sets hasErrors, which then stays true.
	 */
	public static class ExtendedMessageHandler implements MessageHandler {
		public static final Log log = LogFactory.getLog(ExtendedMessageHandler.class);
		private final List<String> messages = new ArrayList<String>();
		private boolean hasErrors = false;
		
		@Override public void info(String message) {
			log.info(message);
			messages.add(message);
		}
		@Override public void warn(String message) {
			log.warn(message);
			messages.add(message);
		}
		@Override public void error(String message) {
			log.error(message);
			messages.add(message);
			hasErrors = true;
		}
		/**
		 * Returns the live list, not a copy, so later messages also show up in a list already
		 * handed out.
		 */
		@Override public List<String> getMessages() {return messages;}
		@Override public boolean hasErrors() {return hasErrors;}
	}
	
}
