/*
 * Two connection-mode flags with a static factory that captures the given values in an anonymous
 * implementation.
 */
package com.brabetor.client.access;

public interface UserConnectionMode
{
    boolean isEntitySetManuallyManaged();

    boolean isUserPasswordManagedByBone();

    static UserConnectionMode createUserConnectionMode(final boolean entitySetManuallyManaged, final boolean isUserPasswordManagedByBone)
    {
        return new UserConnectionMode() {
            public boolean isEntitySetManuallyManaged()
            {
                return entitySetManuallyManaged;
            }

            public boolean isUserPasswordManagedByBone()
            {
                return isUserPasswordManagedByBone;
            }
        };
    }

    /**
     * Default mode with both flags set to true.
     */
    UserConnectionMode NULL = createUserConnectionMode(true, true);
}
