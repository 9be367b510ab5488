/*
 * Provides stringifiers and helpers that render values reached by following links from a managed
 * object. Both stringifiers follow a portfolio link. One prints the portfolio's approval date, and
 * the other says whether the row's calculation date falls after it. The public string helpers read
 * a string field from a parent MO, or from an attribution instrument or instrument reference found
 * through the detail's DETAIL_ID_1. They return an empty string when the linked object is missing.
 */
package com.brabetor.tablemodel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.stringifier.BooleanStringifier;
import com.brabetor.metamodel.functions.treatment.TreatmentDetailType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

public class TableModelStringifierUtils {

	/**
	 * The link and date fields are passed in, so the same class serves any result type that
	 * carries a portfolio link and a calculation date.
	 */
	public static class NonValidatedResultStringifier implements MoStringifier {

		private final LinkField portfolioIdField;

		private final DateField calculDateField;

		public NonValidatedResultStringifier(LinkField portfolioIdField, DateField calculDateField) {
			this.portfolioIdField = portfolioIdField;
			this.calculDateField = calculDateField;
		}

		@Override
		public String toString(ManagedObject equityAttributionMo, ReadOnlyMoSet moSet) {
			ManagedObject portfolioMo = MoLinkUtils.findTargetMo(equityAttributionMo, portfolioIdField, moSet);
			// Returns an empty string when the portfolio or its approval date is missing. A null
			// calculation date also gives an empty string, because isResultNonValidated then
			// returns null.
			if (portfolioMo == null) {
				return "";
			}
			Date approvalDate = (Date) portfolioMo.get((Field) PortfolioType.APPROVAL_TO_DATE);
			if (approvalDate == null) {
				return "";
			}
			Date calculDate = (Date) equityAttributionMo.get((Field) calculDateField);

			// The comparison is strict. A calculation on day 10 against approval up to day 5 gives
			// true, and a calculation on day 5 gives false.
			Boolean resultNonValidated = isResultNonValidated(calculDate, approvalDate);

			BooleanStringifier booleanStringifier = new BooleanStringifier();
			return resultNonValidated == null ? "" : booleanStringifier.toString(resultNonValidated);
		}
	}

	public static class ApprovalDateStringifier implements MoStringifier {

		private final LinkField portfolioIdField;

		public ApprovalDateStringifier(LinkField portfolioIdField) {
			this.portfolioIdField = portfolioIdField;
		}

		@Override
		public String toString(ManagedObject equityAttributionMo, ReadOnlyMoSet moSet) {
			ManagedObject portfolioMo = MoLinkUtils.findTargetMo(equityAttributionMo, portfolioIdField, moSet);
			if (portfolioMo == null) {
				return "";
			}
			Date approvalDate = (Date) portfolioMo.get((Field) PortfolioType.APPROVAL_TO_DATE);
			if (approvalDate == null) {
				return "";
			}
			return DateUtils.formatLocalised(approvalDate);
		}
	}

	/**
	 * Returns null rather than false when either date is missing, so callers can tell an unknown
	 * result from a validated one.
	 */
	public static Boolean isResultNonValidated(Date date, Date approvalDate) {
		return (approvalDate == null || date == null) ? null : DateUtils.isStrictlyGreaterThan(date, approvalDate);
	}

	/**
	 * @param detailMo
	 *            le mo du détail
	 * @param moSet
	 *            le moset
	 * @param field
	 *            le field dont on veut la valeur
	 * @param detailField
	 *            le detail field permet de naviguer vers le parent
	 * @return la valeur du field du parent (lié par le detailField), si le parent n'est pas trouvé retourne ""
	 */
	public static String getGenericFieldValue(ManagedObject detailMo, ReadOnlyMoSet moSet, StringField field, IntegerField detailField) {
		// Finds the parent in the field's own object type through the integer detailField. A
		// missing parent gives an empty string, but a parent whose field is unset gives null.
		ManagedObject mo = MoLinkUtils.findTargetMo(detailMo, (Field) detailField, field.getObjectType(), moSet);
		if (mo == null) {
			return "";
		}
		return (String) mo.get((Field) field);
	}

	public static String getAttrInstrumentFieldValue(ManagedObject detailMo, ReadOnlyMoSet moSet, StringField field) {
		ManagedObject attrInstrumentMo = getAttrInstrumentMo(detailMo, moSet);
		if (attrInstrumentMo == null) {
			return "";
		}
		return (String) attrInstrumentMo.get((Field) field);
	}

	public static String getAttrInstrRefFieldValue(ManagedObject detailMo, ReadOnlyMoSet moSet, StringField field) {
		// Works like getAttrInstrumentFieldValue but searches instrument references by ID. Only
		// the first match is used.
		ManagedObject attrInstrumentMo = moSet.find(ATTRInstrRefType.INSTANCE, (Field) ATTRInstrRefType.ID,
				(Integer) detailMo.get((Field) TreatmentDetailType.DETAIL_ID_1)).getFirstOrNull();
		if (attrInstrumentMo == null) {
			return "";
		}
		return (String) attrInstrumentMo.get((Field) field);
	}

	public static String getAttrInstrumentTypologyFieldValue(ManagedObject detailMo, ReadOnlyMoSet moSet, LinkField instrumentField,
			StringField field) {
		// Because instrumentField is a LinkField, this call resolves to the private overload,
		// which returns the raw linked id or null.
		Integer instrumentTypologyFieldId = getAttrInstrumentFieldValue(detailMo, moSet, instrumentField);
		if (instrumentTypologyFieldId == null) {
			return "";
		}
		// The linked id is turned into a single-field key of the target field's object type, so
		// the typology is fetched by primary key.
		ManagedObject instrumentTypologyMo = moSet.findMo(KeyBuilder.createSingle(field.getObjectType(), instrumentTypologyFieldId));
		if (instrumentTypologyMo == null) {
			return "";
		}
		return (String) instrumentTypologyMo.get((Field) field);
	}

	/**
	 * DETAIL_ID_1 on the detail holds the attribution instrument id. getFirstOrNull keeps the
	 * first match, or null when there is none.
	 */
	private static ManagedObject getAttrInstrumentMo(ManagedObject detailMo, ReadOnlyMoSet moSet) {
		return moSet.find(ATTRInstrumentType.INSTANCE, (Field) ATTRInstrumentType.ID,
				(Integer) detailMo.get((Field) TreatmentDetailType.DETAIL_ID_1)).getFirstOrNull();
	}

	/**
	 * Returns null instead of an empty string so that the typology lookup can stop before building
	 * a key.
	 */
	private static Integer getAttrInstrumentFieldValue(ManagedObject detailMo, ReadOnlyMoSet moSet, LinkField field) {
		ManagedObject attrInstrumentMo = getAttrInstrumentMo(detailMo, moSet);
		if (attrInstrumentMo == null) {
			return null;
		}
		return (Integer) attrInstrumentMo.get((Field) field);
	}

}
