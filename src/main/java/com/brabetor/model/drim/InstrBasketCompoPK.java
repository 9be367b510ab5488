/*
 * Composite key made of a basket, a date and an instrument, compared and hashed together so that
 * two keys match only when all three match. It is a mutable bean filled through setters.
 */
package com.brabetor.model.drim;

import com.brabetor.model.attr.ATTRInstrRef;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Primary key of a basket composition line: the basket, the date of the composition and the
 * instrument.
 */
@SuppressWarnings("serial")
public class InstrBasketCompoPK implements Serializable {

	private InstrBasket basket;
	private Date date;
	private ATTRInstrRef instrument;

	public InstrBasket getBasket() {
		return basket;
	}

	public void setBasket(InstrBasket basket) {
		this.basket = basket;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public ATTRInstrRef getInstrument() {
		return instrument;
	}

	public void setInstrument(ATTRInstrRef instrument) {
		this.instrument = instrument;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof InstrBasketCompoPK) {
			InstrBasketCompoPK rhs = (InstrBasketCompoPK) obj;
			// The basket is compared through InstrBasket.equals, which looks at the basket id
			// only, so two basket objects with the same id but different names give equal keys.
			return new EqualsBuilder().append(basket, rhs.getBasket()).append(date, rhs.getDate())
					.append(instrument, rhs.getInstrument()).isEquals();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields in the same order as equals, so equal keys give equal hash
		// codes. Changing a field after the key is stored in a hash set or map changes its hash.
		return new HashCodeBuilder().append(basket).append(date).append(instrument).toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("basket", basket).append("date", date).append("instrument", instrument)
				.toString();
	}
}
