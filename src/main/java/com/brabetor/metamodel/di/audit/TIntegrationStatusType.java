/*
 * Declares the TIntegrationStatus typology on table T_INTEGRATION_STATUS, with an integer id, a
 * code and a name, and builds its fixed rows when the class loads. The static block keys the type
 * on ID and marks EXT_NAME and EXT_CODE as its naming and code fields. It also makes EXT_CODE the
 * functional key and registers a stringifier that shows a status by translating its code for the
 * current locale. The integer status constants are then assigned, and each MO_ field wraps one of
 * them in a row that hands itself to the shared builder. isOnError, getAllStatus and
 * getErroneousStatuses answer questions over those same integer ids.
 */
package com.brabetor.metamodel.di.audit;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.resources.ModelContentResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TIntegrationStatusType {

	/**
	 * Every field declaration, the key setup in the static block and each row constructor go
	 * through this one builder instance.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TIntegrationStatus") //
			.setTableName("T_INTEGRATION_STATUS") //
			.setAsTypology() //
			.setAsSystem();

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Maps to column STATUS_ID, is the primary key added in the static block, and holds the
	 * STATUS_* values.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "STATUS_ID") //
			.setNullAllowed(false) //
			.asInteger();

	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE") //
			.asString(40);

	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME") //
			.asString(40);

  static {
    builder.addKey(ID);
    builder.createIndexFromPk();

    TypeStringifiers.setNamingField(builder, EXT_NAME);
    TypeStringifiers.setCodeField(builder, EXT_CODE);
    FunctionalKeyUtils.registerFunctionalKey(INSTANCE, EXT_CODE);

    // Looks up the resource for the moSet's locale and translates the pair (type name, row code);
    // for the failed-load row that is ("TIntegrationStatus", "LOAD_FAILED").
    TypeStringifiers.registerStringifier(INSTANCE, (statusMo, moSet) -> {
      ModelContentResource r = ModelContentResource.getResource(moSet.getCurrentLocale());
      return r.translate(INSTANCE.getName(), statusMo.get(EXT_CODE));
    });
  }

	/**
	 * These are boxed Integer fields, not compile-time constants, so they are assigned in textual
	 * order; they must stay above the MO_ fields, whose constructors read them. The rows use ids
	 * -1 through 8.
	 */
	public static final Integer STATUS_NOT_STARTED = -1;
	public static final Integer STATUS_EXTRACTION_OK = 0;
	public static final Integer STATUS_EXTRACTION_FAILED = 1;
	public static final Integer STATUS_TRANSFORMATIONS_OK = 2;
	public static final Integer STATUS_TRANSFORMATIONS_FAILED = 3;
	public static final Integer STATUS_TRANSCOS_OK = 4;
	public static final Integer STATUS_TRANSCOS_FAILED = 5;
	public static final Integer STATUS_LOAD_OK = 6;
	public static final Integer STATUS_LOAD_FAILED = 7;
	public static final Integer STATUS_EXCLUDED = 8;
	/**
	 * ALL and ERROR get no row here, are not returned by getAllStatus and make isOnError return
	 * false.
	 */
	public static final Integer ALL = -1000;
	public static final Integer ERROR = -1001;

	public static final MoTIntegrationStatusType MO_NOT_STARTED = //
			new MoTIntegrationStatusType(STATUS_NOT_STARTED, "NOT_STARTED", "NOT STARTED");

	public static final MoTIntegrationStatusType MO_EXTRACTION_OK = //
			new MoTIntegrationStatusType(STATUS_EXTRACTION_OK, "EXTRACTION_OK", "EXTRACTION OK");

	public static final MoTIntegrationStatusType MO_EXTRACTION_FAILED = //
			new MoTIntegrationStatusType(STATUS_EXTRACTION_FAILED, "EXTRACTION_FAILED", "EXTRACTION FAILED");

	public static final MoTIntegrationStatusType MO_TRANSFORMATIONS_OK = //
			new MoTIntegrationStatusType(STATUS_TRANSFORMATIONS_OK, "TRANSFORMATIONS_OK", "TRANSFORMATIONS OK");

	public static final MoTIntegrationStatusType MO_TRANSFORMATIONS_FAILED = //
			new MoTIntegrationStatusType(STATUS_TRANSFORMATIONS_FAILED, "TRANSFORMATIONS_FAILED", "TRANSFORMATIONS FAILED");

	public static final MoTIntegrationStatusType MO_TRANSCOS_OK = //
			new MoTIntegrationStatusType(STATUS_TRANSCOS_OK, "TRANSCOS_OK", "TRANSCOS OK");

	public static final MoTIntegrationStatusType MO_TRANSCOS_FAILED = //
			new MoTIntegrationStatusType(STATUS_TRANSCOS_FAILED, "TRANSCOS_FAILED", "TRANSCOS FAILED");

	public static final MoTIntegrationStatusType MO_LOAD_OK = //
			new MoTIntegrationStatusType(STATUS_LOAD_OK, "LOAD_OK", "LOAD OK");

	public static final MoTIntegrationStatusType MO_LOAD_FAILED = //
			new MoTIntegrationStatusType(STATUS_LOAD_FAILED, "LOAD_FAILED", "LOAD FAILED");

	/**
	 * The code is STATUS_EXCLUDED while the name reads LINE EXCLUDED; the registered stringifier
	 * translates the code, not the name.
	 */
	public static final MoTIntegrationStatusType MO_STATUS_EXCLUDED = //
			new MoTIntegrationStatusType(STATUS_EXCLUDED, "STATUS_EXCLUDED", "LINE EXCLUDED");


	public static class MoTIntegrationStatusType extends WritableManagedObject {

		/**
		 * Sets key, code and name before calling builder.add, so the builder only receives a fully
		 * populated row.
		 */
		public MoTIntegrationStatusType(Integer statusId, String extCode, String extName) {
			super(INSTANCE);
			set(ID, statusId);
			set(EXT_CODE, extCode);
			set(EXT_NAME, extName);

			builder.add(this);
		}
	}

	/**
	 * Calls equals on the constants, so a null status simply returns false. NOT_STARTED counts as
	 * on error together with the four failure ids; for example isOnError(-1) is true and
	 * isOnError(8), the excluded id, is false.
	 */
	public static boolean isOnError(Integer status) {
		return STATUS_NOT_STARTED.equals(status) ||
				STATUS_EXTRACTION_FAILED.equals(status) ||
				STATUS_TRANSFORMATIONS_FAILED.equals(status) ||
				STATUS_TRANSCOS_FAILED.equals(status) ||
				STATUS_LOAD_FAILED.equals(status);
	}

	/**
	 * Builds a new mutable list on each call holding the ten row ids in ascending order from -1 to
	 * 8, so a caller can change it without affecting later calls.
	 */
	public static Collection<Integer> getAllStatus() {
		List<Integer> status = new ArrayList<Integer>();
		status.add(STATUS_NOT_STARTED);
		status.add(STATUS_EXTRACTION_OK);
		status.add(STATUS_EXTRACTION_FAILED);
		status.add(STATUS_TRANSFORMATIONS_OK);
		status.add(STATUS_TRANSFORMATIONS_FAILED);
		status.add(STATUS_TRANSCOS_OK);
		status.add(STATUS_TRANSCOS_FAILED);
		status.add(STATUS_LOAD_OK);
		status.add(STATUS_LOAD_FAILED);
		status.add(STATUS_EXCLUDED);
		return status;
	}

	/**
	 * Returns only the four failure ids, in the order 1, 7, 5, 3; unlike isOnError it leaves out
	 * STATUS_NOT_STARTED.
	 */
	public static List<Integer> getErroneousStatuses() {
		List<Integer> errors = new ArrayList<Integer>();
		errors.add(STATUS_EXTRACTION_FAILED);
		errors.add(STATUS_LOAD_FAILED);
		errors.add(STATUS_TRANSCOS_FAILED);
		errors.add(STATUS_TRANSFORMATIONS_FAILED);
		return errors;
	}

}
