/*
 * Carries one profile's id, name, code, description and owning module id. The of factory fills
 * these from a ManagedObject row, while the constructors fill only the name, code and sometimes
 * the description. Equality and hashing use only the id. The inherited flag is never read from the
 * row.
 */
package com.brabetor.model.tech;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechProfileType;

import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@SuppressWarnings("serial")
public class TechProfile implements Serializable {

	private Integer id;

	private String techProfileName;

	private String techProfileCode;

	private String techProfileDesc;

	private Integer techBrabetorModuleId;

	/**
	 * Neither of nor any constructor sets this, so it is false until setInherited changes it.
	 */
	private boolean isInherited;

	public TechProfile() {
		// Nothing here
	}

	/**
	 * This leaves id null, so two profiles built this way compare equal and hash alike whatever
	 * their names, because equals looks only at id.
	 */
	public TechProfile(final String techProfileName,
	        final String techProfileCode, final String techProfileDesc) {
		this.techProfileName = techProfileName;
		this.techProfileCode = techProfileCode;
		this.techProfileDesc = techProfileDesc;
	}

	public TechProfile(final String techProfileName,
	        final String techProfileCode) {
		this.techProfileName = techProfileName;
		this.techProfileCode = techProfileCode;
	}

	public static TechProfile of(final ManagedObject mo) {
		final var dto = new TechProfile();

		dto.id = mo.get(TechProfileType.ID);
		dto.techProfileName = mo.get(TechProfileType.NAME);
		dto.techProfileCode = mo.get(TechProfileType.CODE);
		dto.techProfileDesc = mo.get(TechProfileType.DESC);
		dto.techBrabetorModuleId = mo.get(TechProfileType.TECH_BRABETOR_MODULE_ID);

		return dto;
	}

	@SuppressWarnings("squid:S1068")
	private void writeObject(final java.io.ObjectOutputStream out)
	        throws IOException {
		// Writes the non-transient fields exactly as default serialization would, with no field
		// transformed.
		out.defaultWriteObject();
	}

	public Integer getId() {
		return id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public String getTechProfileName() {
		return this.techProfileName;
	}

	public void setTechProfileName(final String techProfileName) {
		this.techProfileName = techProfileName;
	}

	public String getTechProfileCode() {
		return techProfileCode;
	}

	public void setTechProfileCode(final String techProfileCode) {
		this.techProfileCode = techProfileCode;
	}

	public String getTechProfileDesc() {
		return techProfileDesc;
	}

	public void setTechProfileDesc(final String techProfileDesc) {
		this.techProfileDesc = techProfileDesc;
	}

	@Override
	public String toString() {
		// Returns null when the name is unset, for example after the no-arg constructor.
		return techProfileName;
	}

	@Override
	public boolean equals(final Object other) {
		// Profiles that both have id 3 are equal even with different names, and two profiles with
		// null ids are also equal.
		if (other instanceof final TechProfile castOther) {
			return new EqualsBuilder().append(getId(), castOther.getId())
					.isEquals();
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(getId()).toHashCode();
	}

	public Integer getTechBrabetorModuleId() {
		return techBrabetorModuleId;
	}

	public void setTechBrabetorModuleId(final Integer techBrabetorModuleId) {
		this.techBrabetorModuleId = techBrabetorModuleId;
	}

	public boolean isInherited() {
		return isInherited;
	}

	public void setInherited(final boolean isInherited) {
		this.isInherited = isInherited;
	}
}
