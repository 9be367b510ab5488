/*
 * Links a user id to at most one profile within a module. The of factory builds it from a
 * ManagedObject row and a map of profiles grouped by module id. Equality and hashing cover the
 * user and the profile, not the module id.
 */
package com.brabetor.model.tech;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUserProfileType;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@SuppressWarnings("serial")
public class TechUserProfile implements Serializable {

	private Integer techUser;

	// peut etre null
	private TechProfile techProfile;

	private Integer brabetorModuleId;

	public static TechUserProfile of(final ManagedObject mo,
	        final Map<Integer, Set<TechProfile>> profileByModuleId) {

		final var dto = new TechUserProfile();
		dto.techUser = mo.get(TechUserProfileType.TECH_GUID);
		dto.brabetorModuleId = mo.get(TechUserProfileType.TECH_BRABETOR_MODULE_ID);

		final var techProfileId = mo.get(TechUserProfileType.TECH_PROFILE_ID);
		if (techProfileId != null) {
			// Picks the first profile in the module's set whose id equals the row's profile id,
			// skipping null entries, so with profile id 12 and no such profile in the set,
			// techProfile stays null.
			dto.techProfile = profileByModuleId.get(dto.brabetorModuleId).stream().filter(Objects::nonNull).filter(profile -> techProfileId.equals(profile.getId())).findFirst().orElse(null);
		}

		return dto;
	}

	@Override
	public String toString() {
		// User 7 with a profile named ADMIN prints 7:ADMIN, and with no profile it prints 7:null.
		return this.getTechUser() + ":" + this.getTechProfile();
	}

	@Override
	public boolean equals(final Object other) {
		if (other instanceof final TechUserProfile castOther) {
			// The profile comparison uses TechProfile.equals, so only the profile id matters.
			return new EqualsBuilder().append(this.getTechUser(), castOther.getTechUser())
					.append(this.getTechProfile(), castOther.getTechProfile()).isEquals();
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.getTechUser())
				.append(this.getTechProfile()).toHashCode();
	}

	public TechProfile getTechProfile() {
		return this.techProfile;
	}

	public Integer getTechUser() {
		return this.techUser;
	}

	public void setTechProfile(final TechProfile techProfile) {
		this.techProfile = techProfile;
	}

	public void setTechUser(final Integer user) {
		this.techUser = user;
	}

	public Integer getBrabetorModuleId() {
		return brabetorModuleId;
	}

	public Integer getTechProfileId() {
		return techProfile != null ? techProfile.getId() : null;
	}
}
