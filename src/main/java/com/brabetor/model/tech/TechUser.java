/*
 * Holds one user or group row built by of(), which copies the managed object's columns and turns
 * its language code and entity id into objects through maps the caller supplies. The group flag
 * comes from a boolean column, and group() and isGroup() read it with different null rules. equals
 * and hashCode look only at the id, so instances whose ids are both null count as equal.
 * getLanguageId and getTechUserEntityId give back the ids of the resolved objects, or null when
 * nothing was resolved.
 */
package com.brabetor.model.tech;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.model.drim.typology.TLanguage;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Serializable user or group record; techUserFlag 1 marks a group, and identity rests on the id
 * alone.
 */
@SuppressWarnings("serial")
public class TechUser implements Serializable {

	/**
	 * Sole input to equals and hashCode; changing it while the object sits in a HashSet or as a
	 * HashMap key leaves it stored under its old hash.
	 */
	private Integer id;

	private TLanguage language;

	private String techUserName;
	private String techUserLongName;
	private String techUserGender;
	private String techUserCode;
	private Integer techUserStatus;
	private Integer techUserFlag;
	private TechEntity techUserEntity;
	/**
	 * groupId and managerId stay plain ids, unlike language and entity, which of() resolves to
	 * objects.
	 */
	private Integer groupId;
	private Integer managerId;
	private String techUserMail;

	public TechUser() {
		// do nothing
	}

	/**
	 * Leaves id null, so two users made this way are equal until an id is set. For example, ("a",
	 * 1) and ("b", 0) compare equal.
	 */
	public TechUser(final String techUserName, final Integer techUserFlag) {
		this.techUserName = techUserName;
		this.techUserFlag = techUserFlag;
	}

	/**
	 * Language and entity are resolved through the given maps; a code with no entry leaves the
	 * field null.
	 */
	public static TechUser of(final ManagedObject mo, final Map<String, TLanguage> languageByIsoCode, final Map<Integer, TechEntity> techEntityById) {
		final var dto = new TechUser();

		dto.id = mo.get(TechUserType.ID);

		dto.language = languageByIsoCode.get(mo.get(TechUserType.LANGUAGE_ISO_CODE));

		dto.techUserName = mo.get(TechUserType.NAME);
		dto.techUserLongName = mo.get(TechUserType.LONG_NAME);
		dto.techUserGender = mo.get(TechUserType.GENDER);
		dto.techUserCode = mo.get(TechUserType.CODE);
		dto.techUserStatus = mo.get(TechUserType.STATUS);
		// The cast unboxes IS_GROUP, so a null column throws NullPointerException; true maps to 1,
		// false to 0.
		dto.techUserFlag = mo.get(TechUserType.IS_GROUP) ? 1 : 0;

		// If the entity id has no entry in the map, the entity stays null and getTechUserEntityId
		// then returns null.
		dto.techUserEntity = techEntityById.get(mo.get(TechUserType.TECH_USER_ENTITY_ID));
		dto.groupId = mo.get(TechUserType.TECH_GROUP_ID);
		dto.managerId = mo.get(TechUserType.MANAGER_ID);

		dto.techUserMail = mo.get(TechUserType.MAIL);

		return dto;
	}

	public Integer getId() {
		return id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public String getTechUserName() {
		return this.techUserName;
	}

	public void setTechUserName(final String techUserName) {
		this.techUserName = techUserName;
	}

	public String getTechUserLongName() {
		return this.techUserLongName;
	}

	public void setTechUserLongName(final String techUserLongName) {
		this.techUserLongName = techUserLongName;
	}

	public String getTechUserGender() {
		return this.techUserGender;
	}

	public void setTechUserGender(final String techUserGender) {
		this.techUserGender = techUserGender;
	}

	public String getTechUserCode() {
		return this.techUserCode;
	}

	public void setTechUserCode(final String techUserCode) {
		this.techUserCode = techUserCode;
	}

	public Integer getTechUserStatus() {
		return this.techUserStatus;
	}

	public void setTechUserStatus(final Integer techUserStatus) {
		this.techUserStatus = techUserStatus;
	}

	public Integer getTechUserFlag() {
		return this.techUserFlag;
	}

	public void setTechUserFlag(final Integer techUserFlag) {
		this.techUserFlag = techUserFlag;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(final Integer groupId) {
		this.groupId = groupId;
	}

	public Integer getManagerId() {
		return managerId;
	}

	public void setManagerId(final Integer managerId) {
		this.managerId = managerId;
	}

	@Override
	public String toString() {
		// Can return null when no name was loaded or set.
		return techUserName;
	}

	@Override
	public boolean equals(final Object other) {
		if (other instanceof final TechUser castOther) {
			// EqualsBuilder treats two null ids as equal, so users 7 and 7 match, and null and
			// null match, but 7 and null do not.
			return new EqualsBuilder().append(getId(), castOther.getId()).isEquals();
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashes the id alone, matching equals, so users with the same id share a hash whatever
		// their other fields hold.
		return new HashCodeBuilder().append(getId()).toHashCode();
	}

	public TLanguage getLanguage() {
		return language;
	}

	public void setLanguage(final TLanguage language) {
		this.language = language;
	}

	public TechEntity getTechUserEntity() {
		return techUserEntity;
	}

	public void setTechUserEntity(final TechEntity techUserEntity) {
		this.techUserEntity = techUserEntity;
	}

	/**
	 * Treats a null flag as a group, while isGroup treats it as not a group; a user built with the
	 * no-argument constructor answers true here and false there.
	 */
	public boolean group() {
		return techUserFlag == null || techUserFlag == 1;
	}

	public String getTechUserMail() {
		return techUserMail;
	}

	public void setTechUserMail(final String techUserMail) {
		this.techUserMail = techUserMail;
	}

	public String getLanguageId() {
		// Null when the language is null, including when of() found no entry for the row's ISO
		// code.
		return language != null ? language.getId() : null;
	}

	/**
	 * True only when the flag is exactly 1, so null and 0 both give false.
	 */
	public Boolean isGroup() {
		return Objects.equals(techUserFlag, 1);
	}

	public Integer getTechUserEntityId() {
		return techUserEntity != null ? techUserEntity.getId() : null;
	}
}
