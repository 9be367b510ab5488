package com.brabetor.model.drim;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Drim dto of a basket of instruments (INSTR_BASKET): its code, name and maturity date; its
 * composition by date is held by InstrBasketCompo. Identity rests on the id alone.
 */
@SuppressWarnings("serial")
public class InstrBasket implements Serializable {

	private Integer id;
	private String code;
	private String name;
	private Date date;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof InstrBasket) {
			InstrBasket rhs = (InstrBasket) obj;
			return new EqualsBuilder().append(id, rhs.getId()).isEquals();
		}
		return false;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(id).toHashCode();
	}

	/**
	 * The name is what the basket lists show and sort on.
	 */
	@Override
	public String toString() {
		return name;
	}
}
