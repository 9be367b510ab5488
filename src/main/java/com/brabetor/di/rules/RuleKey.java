/*
 * Names a rule by its object type and rule name, with equality and hashing defined on those two
 * values.
 */
package com.brabetor.di.rules;

import com.brabetor.core.metamodel.ObjectType;

public class RuleKey{

    private final String ruleName;
    private final ObjectType drimObjectType;

    public RuleKey(ObjectType drimObjectType, String ruleName) {
        this.drimObjectType = drimObjectType;
        this.ruleName = ruleName;
    }

    public ObjectType getDrimObjectType() {
        return drimObjectType;
    }

    public String getRuleName() {
        return ruleName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RuleKey ruleKey = (RuleKey) o;

        // Object types are compared through getName, so two distinct ObjectType instances that
        // share a name give equal keys.
        if (drimObjectType != null ? !drimObjectType.getName().equals(ruleKey.drimObjectType.getName()) : ruleKey.drimObjectType != null) return false;
        return !(ruleName != null ? !ruleName.equals(ruleKey.ruleName) : ruleKey.ruleName != null);

    }

    @Override
    public int hashCode() {
        int result = ruleName != null ? ruleName.hashCode() : 0;
        // The hash uses the type's name in place of the type, matching equals, so keys that are
        // equal also hash alike.
        result = 29 * result + (drimObjectType != null ? drimObjectType.getName().hashCode() : 0);
        return result;
    }

}
