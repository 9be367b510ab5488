/*
 * Lists the three user authorisation modes, each pairing a display label from the resources with
 * its TechEntityType id. toString returns the label, so the constants can be shown directly in
 * Swing lists or combos. The reverse lookup maps ids back to a state, falling back to
 * PORTFOLIO_BASED.
 */
package com.brabetor.framework.baas.client.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.metamodel.tech.TechEntityType;

enum AuthorisationState {

    /**
     * Labels are resolved once, when the enum is first loaded.
     */
    ENTITY_BASED(ATRResource.getString("user.authorisation.entityBased"),
            TechEntityType.ENTITY_BASED_AUTHORISATION),
    PORTFOLIO_BASED(ATRResource.getString("user.authorisation.portfolioBased"),
            TechEntityType.PORTFOLIO_BASED_AUTHORISATION),
    GROUP_BASED(ATRResource.getString("user.authorisation.groupBased"),
            TechEntityType.GROUP_BASED_AUTHORISATION);

    private final String name;
    private final Integer authorisationId;

    AuthorisationState(String name, Integer authorisationId) {
        this.name = name;
        this.authorisationId = authorisationId;
    }

    Integer getAuthorisationId() {
        return authorisationId;
    }

    @Override
    public String toString() {
        return name;
    }

    static AuthorisationState[] getAuthorisationStates() {
        // A new array is returned on each call, so a caller may change it without affecting
        // others.
        return new AuthorisationState[] {ENTITY_BASED, PORTFOLIO_BASED, GROUP_BASED};
    }

    /**
     * The constant is the receiver of equals, so a null id is safe. Null or any id other than the
     * entity-based and group-based ones yields PORTFOLIO_BASED.
     */
    static AuthorisationState getAuthorisationStateFromAuthorisationId(Integer authorisationId) {
        if (TechEntityType.ENTITY_BASED_AUTHORISATION.equals(authorisationId)) {
            return ENTITY_BASED;
        }
        if (TechEntityType.GROUP_BASED_AUTHORISATION.equals(authorisationId)) {
            return GROUP_BASED;
        }
        return PORTFOLIO_BASED;
    }

}
