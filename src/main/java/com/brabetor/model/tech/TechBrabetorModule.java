/*
 * Holds one module's id, name and code, plus the profile and user-profile sets attached to it, and
 * builds them from a ManagedObject row in of. The of factory reads the three columns, then looks
 * up both sets by the module id in maps that the caller has already grouped, so the module holds
 * the very set objects stored in those maps. Identity rests on the id alone. Custom serialization
 * swaps the sets for HashSet copies before writing.
 */
package com.brabetor.model.tech;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@SuppressWarnings("serial")
public class TechBrabetorModule implements Serializable {

	/**
	 * This is the only input to equals and hashCode, so two modules whose ids are both null
	 * compare equal.
	 */
	private Integer id;

	private String techBrabetorModuleName;

	private String techBrabetorModuleCode;

	/**
	 * Either set stays null when the grouping map has no entry for this module's id.
	 */
	private Set<TechProfile> profiles;
	private Set<TechUserProfile> userProfiles;

	public TechBrabetorModule(final String techBrabetorModuleName,
	        final String techBrabetorModuleCode) {
		this.techBrabetorModuleName = techBrabetorModuleName;
		this.techBrabetorModuleCode = techBrabetorModuleCode;
	}

	public TechBrabetorModule() {
		// DO NOTHING
	}

	public static TechBrabetorModule of(final ManagedObject mo,
			final Map<Integer, Set<TechProfile>> profileByModuleId,
			final Map<Integer, Set<TechUserProfile>> userProfileByModuleId) {
		final var dto = new TechBrabetorModule();

		dto.id = mo.get(TechBrabetorModuleType.ID);
		dto.techBrabetorModuleName = mo.get(TechBrabetorModuleType.TECH_BRABETOR_MODULE_NAME);
		dto.techBrabetorModuleCode = mo.get(TechBrabetorModuleType.TECH_BRABETOR_MODULE_CODE);

		// With id 5 and no key 5 in profileByModuleId, Map.get returns null, so profiles is null
		// rather than empty.
		dto.profiles = profileByModuleId.get(dto.id);
		dto.userProfiles = userProfileByModuleId.get(dto.id);

		return dto;
	}

	// remplace les ensembles par des HashSet avant la serialisation
	@SuppressWarnings("squid:S1068")
	private void writeObject(final java.io.ObjectOutputStream out)
	        throws IOException {
		// The copies replace the fields on this live object, so after serialization the getters
		// return these HashSets and no longer the sets shared with the caller's maps.
		if (profiles != null) {
			profiles = new HashSet<>(profiles);
		}
		if (userProfiles != null) {
			userProfiles = new HashSet<>(userProfiles);
		}

		out.defaultWriteObject();
	}

	public Integer getId() {
		return id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public String getTechBrabetorModuleName() {
		return this.techBrabetorModuleName;
	}

	public void setTechBrabetorModuleName(final String techBrabetorModuleName) {
		this.techBrabetorModuleName = techBrabetorModuleName;
	}

	public String getTechBrabetorModuleCode() {
		return this.techBrabetorModuleCode;
	}

	public void setTechBrabetorModuleCode(final String techBrabetorModuleCode) {
		this.techBrabetorModuleCode = techBrabetorModuleCode;
	}

	@Override
	public String toString() {
		return techBrabetorModuleName;
	}

	@Override
	public boolean equals(final Object other) {
		if (other instanceof final TechBrabetorModule castOther) {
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

	public Set<TechProfile> getProfiles() {
		return profiles;
	}

	public void setProfiles(final Set<TechProfile> profiles) {
		this.profiles = profiles;
	}

	public Set<TechUserProfile> getUserProfiles() {
		return userProfiles;
	}

	public void setUserProfiles(final Set<TechUserProfile> userProfiles) {
		this.userProfiles = userProfiles;
	}

	/**
	 * The set is created lazily, so the first add still works when of found no entry for this
	 * module.
	 */
	public void addUserProfile(final TechUserProfile userProfile) {
		if (userProfiles == null) {
			userProfiles = new HashSet<>();
		}
		userProfiles.add(userProfile);
	}

	/**
	 * Unlike addUserProfile, this does nothing while the set is still null.
	 */
	public void removeUserProfile(final TechUserProfile userProfile) {
		if (userProfiles != null) {
			userProfiles.remove(userProfile);
		}
	}
}
