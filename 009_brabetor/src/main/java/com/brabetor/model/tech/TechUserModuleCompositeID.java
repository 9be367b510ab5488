package com.brabetor.model.tech;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Key pairing a module with a user; both must be non-null for equals to work.
 */
@SuppressWarnings("serial")
public class TechUserModuleCompositeID implements Serializable {

	private TechBrabetorModule techBrabetorModule;
	private TechUser techUser;

	@Override
	public boolean equals(final Object other) {
		// Casts without a type check and dereferences its own fields, so a null or foreign
		// argument or a null field throws instead of giving false.
		final var that = (TechUserModuleCompositeID) other;
		return (this.techBrabetorModule.equals(that.techBrabetorModule))
				&& (this.techUser.equals(that.techUser));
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
