package com.brabetor.interfaces.datamgt.types.model.performances;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Utils;
import com.brabetor.interfaces.datamgt.types.model.util.Equality;
import com.brabetor.interfaces.datamgt.types.model.util.SelectedDate;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Instrument position bean, storing its field values in an array indexed by field.
 */
public class Holding implements Serializable, Equality, Cloneable {

      /**
       * One slot per registered field, in the order indexByField assigned; the array length is
       * fixed at construction and must match the map size.
       */
      private final Object[] values;

    private transient boolean modified = false;
	/**
	 * Built once at class load. Every holding field gets an index, followed by the instrument name
	 * and type id, so a Holding can also carry those two instrument fields.
	 */
	private static final transient Map<Field, Integer> indexByField = register(new HashMap<Field, Integer>());

	/**
     * Default constructor.
     */
    public Holding() {
        // Every registered field, including the two instrument fields, starts at its field
        // default.
        values = new Object[indexByField.size()];

        // initialize with default values
        for (Map.Entry<Field, Integer> fieldIntegerEntry : indexByField.entrySet()) {
            Field field = fieldIntegerEntry.getKey();
            values[indexByField.get(field)] = field.getDefaultValue();
        }
    }
    
    /**
     * Only holding-type fields are copied from the managed object; the instrument name and type
     * slots stay null.
     */
    public Holding(ManagedObject holdingMo) {
    	values = new Object[indexByField.size()];
		for (Field field : ATTRHoldingType.INSTANCE.getFields()) {
			values[indexByField.get(field)] = holdingMo.get(field);
		}
	}

    /**
     * Copy constructor.
     */
    public Holding(Holding toClone) {

    	// The copy is shallow per slot. Date values stay shared with the source, so mutating a
    	// copied Date also changes the original.
    	modified = toClone.modified;
        values = new Object[toClone.values.length];
        System.arraycopy(toClone.values, 0, values, 0, values.length);

    }

    /**
     * Allow setting of the instrument currency.
     * @param _instrCurId set instr currency
     * 
     */
    public void setInstrCurId(int _instrCurId) {
        setIntFromLink(ATTRHoldingType.INSTR_CUR_ID, _instrCurId);
    }

    /**
     * @return the position portfolio id.
     */
    public int getPtfId() {
        return getIntFromLink(ATTRHoldingType.PORTFOLIO_ID);
    }

    /**
     * Set portfolio id.
     */
    public void setPtfId(int ptfId) {
        setIntFromLink(ATTRHoldingType.PORTFOLIO_ID, ptfId);
    }

	/**
	 * @param holdType the holding type
	 */
	public void setHoldType(int holdType) {
        setIntFromLink(ATTRHoldingType.HOLD_TYPE_ID, holdType);
	}

	public int getHoldType() {
        return getIntFromLink(ATTRHoldingType.HOLD_TYPE_ID);
    }

    /**
     * Sets the internal id of the instrument related to that position.
     * @param instrId instrument id
     */
    public void setInstrId(int instrId) {
        setIntFromLink(ATTRHoldingType.INSTR_ID, instrId);
    }

    /**
     * @return holding instrument Id.
     */
    public int getInstrId() {
        return getIntFromLink(ATTRHoldingType.INSTR_ID);
    }


    /**
     * Sets the value of that position expressed in portfolio currency.
     * @param portfCur
     */
    public void setPortfCur(double portfCur) {
        setField(ATTRHoldingType.VALUE_IN_PORTF_CUR, portfCur);
    }

    /**
     * @return holding value expressed in portfolio currency.
     */
    public double getPortfCur() {
        return getDouble(ATTRHoldingType.VALUE_IN_PORTF_CUR);
    }

    /**
     * Sets position date.
     * @param valDate
     */
    public void setValDate(Date valDate) {
        setField(ATTRHoldingType.DATE, valDate);
    }

    /**
     * Returns position date.
     * @return holding valuation date.
     */
    public Date getValDate() {
        return getField(ATTRHoldingType.DATE);
    }

    public double getQuantity() {
        return getDouble(ATTRHoldingType.QUANTITY);
    }

    public void setQuantity(double quantity) {
        setField(ATTRHoldingType.QUANTITY, quantity);
    }

    public void setInstTypeId(int instTypeId) {
		setIntFromLink(ATTRInstrumentType.INSTR_TYPE_ID, instTypeId);
	}

    public void setInstrName(String instrName) {
		setField(ATTRInstrumentType.NAME, instrName);
    }

    /**
     * Hash based on the key attributes: portfolio, instrument, holding type and date.
     */
    @Override
    public int hashCode() {
        // A null valuation date hashes as zero, since equals accepts null dates through
        // SelectedDate.compare.
        return getPtfId() + getInstrId() + getHoldType() + Objects.hashCode(getValDate());
    }

    /**
     * Compares the key attributes: holding type, portfolio, instrument and date.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
    	}
        if (this == obj) {
            return true;
    	}
        if (obj instanceof Holding == false) {
            return false;
    	}

        Holding holding = (Holding) obj;
        if (holding.getHoldType() != getHoldType()) {
            return false;
        }
        if (holding.getPtfId() != getPtfId()) {
            return false;
        }
        if (holding.getInstrId() != getInstrId()) {
            return false;
        }
        // Quantity and value are not part of the key; equalsAll compares those as well.
        return SelectedDate.compare(holding.getValDate(),getValDate()) == 0;
    }
    

	/**
	 * First requires key equality through equals, then also compares quantity and
	 * portfolio-currency value.
	 */
	public boolean equalsAll(Object obj) {

		if (!Objects.equals(this,obj)) return false;

		if (obj == null || !(obj instanceof Holding)) return false;

    	Holding instrPosition = (Holding) obj;

    	if (getPtfId() != instrPosition.getPtfId() || getInstrId() != instrPosition.getInstrId()|| !Utils.equals(getValDate(), instrPosition.getValDate())){
    		return false;
    	}

    	if (getHoldType() != instrPosition.getHoldType()) {
    		return false;
    	}

    	if (!com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(getQuantity(), instrPosition.getQuantity())) {
    		return false;
    	}

    	// The portfolio-currency value uses an explicit tolerance of 1e-08; quantity uses the
    	// default comparison.
    	if (!com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(getPortfCur(), instrPosition.getPortfCur(), 1e-08)) {
    		return false;
    	}

    	return true;
    }

    /**
     * Make a copy of current object.
     * @return clone
     */
    public Object clone() {
        try {
            // Uses the copy constructor instead of super.clone, because the final values array
            // could not be replaced in a clone.
            return new Holding(this);
        } catch (Exception e) {
    		return null;
		}
    }

    private <T> T getField(Field<T> field) {
    	Integer index = indexByField.get(field);
		// Unchecked cast: the caller's type must match what was stored, or a ClassCastException
		// surfaces at the use site. A field that was never registered gives a null index and fails
		// on unboxing.
		return (T) values[index];
    }

    private <T> void setField(Field<T> field, T value) {
		Integer index = indexByField.get(field);
		values[index] = value;
    }

    private static Map<Field, Integer> register(Map<Field, Integer> fieldInstrContainerByName) {
		for (Field attr : ATTRHoldingType.INSTANCE.getFields()) {
			register(attr, fieldInstrContainerByName);
		}
		register(ATTRInstrumentType.NAME, fieldInstrContainerByName);
		register(ATTRInstrumentType.INSTR_TYPE_ID, fieldInstrContainerByName);

		return fieldInstrContainerByName;
	}

	private static void register(Field field, Map<Field, Integer> fieldInstrContainerByName) {
		// Indexes are assigned consecutively from zero in registration order, so they always fit
		// the array. Registering the same field twice would overwrite its index and leave an
		// unused slot.
		fieldInstrContainerByName.put(field, fieldInstrContainerByName.size());
	}

	private int getIntFromLink(Field fieldName) {
		Integer intValue = (Integer) getField(fieldName);

        // a missing link is reported as -1
        if(intValue == null) {
            // Reads of unset links never return null; callers compare against -1.
            return -1;
    	}

        return intValue;
    }

    private double getDouble(Field fieldName) {
		Double doubleValue = (Double) getField(fieldName);

        if(doubleValue == null) {
            // An unset numeric field reads as 0.
            return 0.;
    	}

        return doubleValue;
    }
    
    /**
     * Zero is treated as "no link": it is stored as null when the field allows null, otherwise as
     * -1. So setting 0 and reading it back yields -1, never 0.
     */
    private void setIntFromLink(Field<Integer> fieldName, int intValue) {
    	Integer value = null;
         if(intValue != 0) {
             value = intValue;
         } else if (!fieldName.isNullAllowed()) {
             // fields that do not allow null get -1 instead
             value = -1;
         }
         setField(fieldName, value);
    }
}
