/*
 * Represents a user's membership in one module. It holds a composite id pairing user and module,
 * the group user, account dates, status, external code, login credentials, retry count and an
 * in-memory profile set. The of factory builds it from a ManagedObject row and resolves the user,
 * module and group ids through lookup maps supplied by the caller. The profile set is transient
 * and is a HashSet owned by this object: setProfiles copies its input and readObject recreates it
 * after deserialization. Equality and hashing go through the composite id.
 */
package com.brabetor.model.tech;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUserModuleType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@SuppressWarnings("serial")
public class TechUserModule implements Serializable {

	/**
	 * Equality of this id compares the referenced module and user objects with their own equals,
	 * so for the module only its id counts.
	 */
	private TechUserModuleCompositeID id;

	// groupe auquel l'utilisateur appartient
	private TechUser techGroup;

	private String techUserDesc;

	private Date techUserLastLoginDate;

	private Date techUserCreationDate;

	private Date techUserPasswdModificationDate;

	private Integer techUserModuleStatus;

	private String techUserExtCode;

	private String techUserLogin;

	private String techUserPasswd;

	/**
	 * The default of 3 applies only to instances built by the constructor, because of overwrites
	 * it with the row value.
	 */
	private Integer techRetryCount = 3;

	/**
	 * Transient, so a deserialized instance starts with an empty profile set.
	 */
	private transient HashSet<TechProfile> profiles = new HashSet<>();

	public TechUserModule() {
		// Do nothing
	}

	/**
	 * Field initializers do not run on deserialization, so without this step the transient
	 * profiles field would be null and addProfile would throw.
	 */
	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		profiles = new HashSet<>();
	}

	public static TechUserModule of(final ManagedObject mo, final Map<Integer, TechUser> techUserById,
			final Map<Integer, TechBrabetorModule> moduleById) {

		final var pk = new TechUserModuleCompositeID();
		// A user or module id that is absent from its map leaves that half of the key null.
		pk.setTechUser(techUserById.get(mo.get(TechUserModuleType.TECH_USER_ID)));
		pk.setTechBrabetorModule(moduleById.get(mo.get(TechUserModuleType.TECH_BRABETOR_MODULE_ID)));

		final var dto = new TechUserModule();

		dto.id = pk;
		// The group is looked up in the same map as the user, keyed by a separate group id column.
		dto.techGroup = techUserById.get(mo.get(TechUserModuleType.TECH_GROUP_ID));
		dto.techUserDesc = mo.get(TechUserModuleType.TECH_USER_DESC);
		dto.techUserLastLoginDate = mo.get(TechUserModuleType.TECH_USER_LAST_LOGIN_DATE);
		dto.techUserCreationDate = mo.get(TechUserModuleType.TECH_USER_CREATION_DATE);
		dto.techUserPasswdModificationDate = mo.get(TechUserModuleType.TECH_USER_PASSWD_MODIF_DATE);
		dto.techUserModuleStatus = mo.get(TechUserModuleType.TECH_USER_MODULE_STATUS);
		dto.techUserExtCode = mo.get(TechUserModuleType.TECH_USER_EXT_CODE);
		dto.techUserLogin = mo.get(TechUserModuleType.TECH_USER_LOGIN);
		dto.techUserPasswd = mo.get(TechUserModuleType.TECH_USER_PASSWD);
		dto.techRetryCount = mo.get(TechUserModuleType.TECH_RETRY_COUNT);

		return dto;
	}

	public TechUserModuleCompositeID getId() {
		return id;
	}

	public void setId(final TechUserModuleCompositeID id) {
		this.id = id;
	}


	public String getTechUserDesc() {
		return this.techUserDesc;
	}

	public void setTechUserDesc(final String techUserDesc) {
		this.techUserDesc = techUserDesc;
	}

	public Date getTechUserLastLoginDate() {
		return this.techUserLastLoginDate;
	}

	public void setTechUserLastLoginDate(final Date techUserLastLoginDate) {
		this.techUserLastLoginDate = techUserLastLoginDate;
	}

	public Date getTechUserCreationDate() {
		return this.techUserCreationDate;
	}

	public void setTechUserCreationDate(final Date techUserCreationDate) {
		this.techUserCreationDate = techUserCreationDate;
	}

	public Date getTechUserPasswdModificationDate() {
		return this.techUserPasswdModificationDate;
	}

	public void setTechUserPasswdModificationDate(
	        final Date techUserPasswdModificationDate) {
		this.techUserPasswdModificationDate = techUserPasswdModificationDate;
	}

	public Integer getTechUserModuleStatus() {
		return this.techUserModuleStatus;
	}

	public void setTechUserModuleStatus(final Integer techUserModuleStatus) {
		this.techUserModuleStatus = techUserModuleStatus;
	}

	public String getTechUserExtCode() {
		return this.techUserExtCode;
	}

	public void setTechUserExtCode(final String techUserExtCode) {
		this.techUserExtCode = techUserExtCode;
	}

	public Integer getTechRetryCount() {
		return this.techRetryCount;
	}

	public void setTechRetryCount(final Integer techRetryCount) {
		this.techRetryCount = techRetryCount;
	}

	@Override
	public String toString() {
		// Only id and login are printed, and the password and dates are left out.
		return new ToStringBuilder(this).append("id", this.getId())
				.append("login", techUserLogin).toString();
	}

	/**
	 * Equality is delegated to the composite id.
	 */
	@Override
	public boolean equals(final Object other) {
		if (other instanceof final TechUserModule castOther) {
			return new EqualsBuilder().append(this.getId(), castOther.getId())
					.isEquals();
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.getId()).toHashCode();
	}


	public Set<TechProfile> getProfiles() {
		return profiles;
	}

	public List<TechProfile> getProfilesList() {
		// Returns a fresh list on each call, so changes to it do not reach the set, unlike the
		// live set returned by getProfiles.
		return new ArrayList<>(profiles);
	}

	public void setProfiles(final Set<TechProfile> profiles) {
		// Copies into a new HashSet so later changes to the caller's set do not leak in, and a
		// null argument throws NullPointerException.
		this.profiles = new HashSet<>(profiles);
	}

	public void addProfile(final TechProfile profile) {
		// A second profile with the same id is not added, because TechProfile equality uses only
		// the id.
		profiles.add(profile);
	}

	public void removeProfile(final TechProfile profile) {
		profiles.remove(profile);
	}

	public TechUser getTechGroup() {
		return techGroup;
	}

	public void setTechGroup(final TechUser techGroup) {
		this.techGroup = techGroup;
	}

	public String getTechUserLogin() {
		return this.techUserLogin;
	}

	public void setTechUserLogin(final String techUserLogin) {
		this.techUserLogin = techUserLogin;
	}

	public String getTechUserPasswd() {
		return this.techUserPasswd;
	}

	public void setTechUserPasswd(final String techUserPasswd) {
		this.techUserPasswd = techUserPasswd;
	}

	public Integer getTechGroupId() {
		// Returns null instead of throwing when no group is set.
		return techGroup != null ? techGroup.getId() : null;
	}
}
