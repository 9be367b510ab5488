/*
 * Mutable bean of a tech entity, built from a managed object by of() or filled through setters.
 * Equality and hash code use only the id, while compareTo orders by name. So two entities with
 * different ids and the same name compare as 0 yet are not equal, and a sorted set would keep only
 * one of them.
 */
package com.brabetor.model.tech;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechEntityType;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Serializable record of a tech entity (TECH_ENTITY); identity rests on the id alone. The alive
 * flag is 1 for an alive entity and 2 otherwise; the security flag is one of the authorisation
 * kinds of TechEntityType.
 */
@SuppressWarnings("serial")
public class TechEntity implements Serializable, Comparable<TechEntity> {

	private Integer id;
	private String name;
	private String code;
	private Integer type;
	private Integer securityFlag;
	private Integer aliveFlag;
	private String description;
	private Date creationDate;
	private Date updateDate;

	public TechEntity() {
		// do nothing
	}

	/**
	 * Copies the columns of a managed object; the stored alive boolean becomes 1 (alive) or 2.
	 */
	public static TechEntity of(final ManagedObject mo) {
		final var dto = new TechEntity();

		dto.id = mo.get(TechEntityType.ID);
		dto.name = mo.get(TechEntityType.NAME);
		dto.code = mo.get(TechEntityType.CODE);
		dto.type = mo.get(TechEntityType.TYPE);
		dto.securityFlag = mo.get(TechEntityType.SECURITY_FLAG);
		// Boolean.TRUE.equals maps both a null and a false stored value to 2, and only an explicit
		// true gives 1. For example, a missing alive column yields aliveFlag 2.
		dto.aliveFlag = Boolean.TRUE.equals(mo.get(TechEntityType.ALIVE_FLAG)) ? 1 : 2;
		dto.description = mo.get(TechEntityType.DESCRIPTION);
		dto.creationDate = mo.get(TechEntityType.CREATION_DATE);
		dto.updateDate = mo.get(TechEntityType.UPDATE_DATE);

		return dto;
	}

	public Integer getId() {
		return id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public Integer getType() {
		return type;
	}

	public void setType(final Integer type) {
		this.type = type;
	}

	public Integer getSecurityFlag() {
		return securityFlag;
	}

	public void setSecurityFlag(final Integer securityFlag) {
		this.securityFlag = securityFlag;
	}

	public Integer getAliveFlag() {
		return aliveFlag;
	}

	public void setAliveFlag(final Integer aliveFlag) {
		this.aliveFlag = aliveFlag;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(final Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(final Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public String toString() {
		// Returns the name as is, so an entity with a null name is displayed from a null string.
		return name;
	}

	@Override
	public boolean equals(final Object other) {
		if (other instanceof final TechEntity castOther) {
			// EqualsBuilder counts two null ids as equal, so two entities that have no id yet
			// compare equal to each other.
			return new EqualsBuilder().append(getId(), castOther.getId()).isEquals();
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashes only the id, matching equals; a null id still gives a fixed hash value.
		return new HashCodeBuilder().append(getId()).toHashCode();
	}

	/**
	 * Entities sort by name, the order in which they are listed.
	 */
	@Override
	public int compareTo(final TechEntity other) {
		// nullsFirst places entities with a null name before all others, and two null names
		// compare as 0. The other entity itself must not be null, or reading other.name throws
		// NullPointerException.
		return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(name, other.name);
	}
}
