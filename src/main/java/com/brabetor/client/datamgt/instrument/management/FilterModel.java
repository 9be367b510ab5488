/*
 * Holds the current instrument search filter and turns it into one query constraint. The panel
 * pushes text values through update and picked link objects through updateLink. getConstraints
 * then ANDs a constraint for each set value onto two base rules. clear resets every value, so the
 * next getConstraints returns only those base rules.
 */
package com.brabetor.client.datamgt.instrument.management;

import com.brabetor.client.datamgt.instrument.management.InstrumentManagementPanel.FilterField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import java.util.ArrayList;
import java.util.List;

class FilterModel {

	private String code;
	private String name;
	private String factsetCode;

	private Integer categoryId;
	private Integer currencyId;
	private Integer instrumentTypeId;
	private String extCode1;
	private String extCode2;
	private String extCode3;

	/**
	 * Only the six text fields are handled here; a link field passed in falls through the switch
	 * and changes nothing.
	 */
	public void update(FilterField field, String value) {
		switch (field) {
		case CODE:
			code = value;
			break;
		case FACTSET_CODE:
			factsetCode = value;
			break;
		case NAME:
			name = value;
			break;
		case EXT_CODE1:
			extCode1 = value;
			break;
		case EXT_CODE2:
			extCode2 = value;
			break;
		case EXT_CODE3:
			extCode3 = value;
			break;
		}
	}

	/**
	 * A null object clears the stored ID. Otherwise the ID is read from the object through the
	 * field's moField and stored under the matching case.
	 */
	public void updateLink(FilterField field, ManagedObject mo) {
		Integer value = null;
		if (mo == null) {
			value = null;
		} else {
			value = (Integer) mo.get(field.getMoField());
		}
		switch (field) {
		case INSTR_CATEGORY_TYPE:
			categoryId = value;
			break;
		case CURRENCY_ID:
			currencyId = value;
			break;
		case INSTRUMENT_TYPE_ID:
			instrumentTypeId = value;
			break;
		}
	}

	public Constraint getConstraints() {
		List<Constraint> constraints = new ArrayList<>();

		// These two constraints are added every time, so even an empty filter lists only enabled,
		// non-system instruments.
		constraints.add(ATTRInstrumentType.getInstrumentEnabledConstraint());
		constraints.add(ATTRInstrumentType.getNonSystemInstrumentConstraint());

		addLikeConstraint(constraints, ATTRInstrumentType.CODE, code);
		addLikeConstraint(constraints, ATTRInstrumentType.NAME, name);
		addLikeConstraint(constraints, ATTRInstrumentType.FACTSET_CODE, factsetCode);

		// The external codes live on the instrument reference type, so the equality of its ID with
		// the instrument ID is added only when at least one code is set. That equality links both
		// types in the query.
		if (StringUtils.isNotEmpty(extCode1) || StringUtils.isNotEmpty(extCode2) || StringUtils.isNotEmpty(extCode3)) {
			constraints.add(Constraints.equal(ATTRInstrRefType.ID, ATTRInstrumentType.ID));
			addLikeConstraint(constraints, ATTRInstrRefType.EXTERNAL_CODE_1, extCode1);
			addLikeConstraint(constraints, ATTRInstrRefType.EXTERNAL_CODE_2, extCode2);
			addLikeConstraint(constraints, ATTRInstrRefType.EXTERNAL_CODE_3, extCode3);
		}
		
		addLinkConstraints(constraints, ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID, categoryId);
		addLinkConstraints(constraints, ATTRInstrumentType.CURRENCY_ID, currencyId);
		addLinkConstraints(constraints, ATTRInstrumentType.INSTR_TYPE_ID, instrumentTypeId);

		return Constraints.and(constraints);
	}

	private void addLinkConstraints(List<Constraint> constraints, LinkField field, Integer id) {
		if (id != null) {
			constraints.add(Constraints.equal(field, id));
		}
	}

	/**
	 * Null or empty values add nothing. Otherwise the value becomes a substring match, so "ABC"
	 * turns into "%ABC%" and matches any value containing ABC.
	 */
	private void addLikeConstraint(List<Constraint> constraints, StringField field, String value) {
		if (StringUtils.isNotEmpty(value)) {
			constraints.add(Constraints.like(field, "%" + value + "%"));
		}
	}

	public void clear() {
		code = null;
		name = null;
		factsetCode = null;
		categoryId = null;
		currencyId = null;
		instrumentTypeId = null;
		extCode1 = null;
		extCode2 = null;
		extCode3 = null;
	}
}
