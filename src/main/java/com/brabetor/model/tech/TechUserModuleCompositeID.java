package com.brabetor.model.tech;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Key pairing a module with a user; either may be null when compared in equals.
 */
@SuppressWarnings("serial")
public class TechUserModuleCompositeID implements Serializable {

	private TechBrabetorModule techBrabetorModule;
	private TechUser techUser;

	@Override
	public boolean equals(final Object other) {
		// A null or foreign argument gives false; null fields match only null fields.
		if (this == other) {
			return true;
		}
		if (!(other instanceof TechUserModuleCompositeID)) {
			return false;
		}
		final var that = (TechUserModuleCompositeID) other;
		return Objects.equals(this.techBrabetorModule, that.techBrabetorModule)
				&& Objects.equals(this.techUser, that.techUser);
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(getTechBrabetorModule())
				.append(getTechUser()).toHashCode();
	}

	public TechBrabetorModule getTechBrabetorModule() {
		return this.techBrabetorModule;
	}

	public void setTechBrabetorModule(final TechBrabetorModule techBrabetorModule) {
		this.techBrabetorModule = techBrabetorModule;
	}

	public TechUser getTechUser() {
		return techUser;
	}

	public void setTechUser(final TechUser user) {
		this.techUser = user;
	}
}
