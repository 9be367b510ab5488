/*
 * Holds one basket composition entry: a key of basket, date and instrument, plus a conversion
 * factor and an OMCL flag. The of factory fills it from a managed object, turning the stored
 * basket and instrument ids into objects through the given maps. Equality, hashing and text form
 * use only the key.
 */
package com.brabetor.model.drim;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.instrument.InstrBasketCompoType;
import com.brabetor.model.attr.ATTRInstrRef;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Drim dto
 */
public class InstrBasketCompo implements Serializable {

	private InstrBasketCompoPK pk;
	private Double convFactor;
	private Boolean omclFlag;

	/**
	 * If the basket id or instrument id is missing from its map, the matching part of the key is
	 * left null rather than raising an error.
	 */
	public static InstrBasketCompo of(ManagedObject mo, Map<Integer, InstrBasket> idToBasket, Map<Integer, ATTRInstrRef> idToInstrRef) {
		InstrBasketCompoPK pk = new InstrBasketCompoPK();
		pk.setBasket(idToBasket.get(mo.get(InstrBasketCompoType.BASKET_ID)));
		pk.setDate(mo.get(InstrBasketCompoType.DATE));
		pk.setInstrument(idToInstrRef.get(mo.get(InstrBasketCompoType.INSTRUMENT_ID)));
		InstrBasketCompo dto = new InstrBasketCompo();
		dto.pk = pk;
		dto.convFactor = mo.get(InstrBasketCompoType.CONV_FACTOR);
		dto.omclFlag = mo.get(InstrBasketCompoType.OMCL_FLAG);
		return dto;
	}

	public InstrBasketCompoPK getPk() {
		return pk;
	}

	public void setPk(InstrBasketCompoPK pk) {
		this.pk = pk;
	}

	public Double getConvFactor() {
		return convFactor;
	}

	public void setConvFactor(Double convFactor) {
		this.convFactor = convFactor;
	}

	public Boolean getOmclFlag() {
		return omclFlag;
	}

	/**
	 * Treats a null flag as false, unlike getOmclFlag, which returns null as stored.
	 */
	public boolean isOmcl() {
		return omclFlag != null && omclFlag;
	}

	public void setOmclFlag(Boolean omclFlag) {
		this.omclFlag = omclFlag;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof InstrBasketCompo) {
			InstrBasketCompo rhs = (InstrBasketCompo) obj;
			// Only the key is compared, so two entries with the same key but different conversion
			// factors or flags are equal.
			return new EqualsBuilder().append(pk, rhs.getPk()).isEquals();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// pk must be set before hashCode or toString is called, since both dereference it.
		return pk.hashCode();
	}

	@Override
	public String toString() {
		return pk.toString();
	}
}
