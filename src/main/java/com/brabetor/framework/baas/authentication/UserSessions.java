/*
 * Brings a user's database records in line with an authenticated UserProfile, then opens a session
 * and returns its ticket. The one public static entry point creates a fresh instance for each
 * login, and the userId field carries the technical user id from step to step. First the user
 * module is looked up by lowercased login. When profiles come from configuration, the user must
 * have at least one profile code, and the user is created or updated. When entity groups come from
 * configuration and the user's entity uses group-based authorisation, the group links are
 * replaced. Each step commits on its own, so rows written by earlier steps stay committed if a
 * later step throws.
 */
package com.brabetor.framework.baas.authentication;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.framework.baas.AuthenticationTicket;
import com.brabetor.framework.baas.exception.InvalidLoginException;
import com.brabetor.framework.baas.exception.UserDeactivatedException;
import com.brabetor.framework.baas.exception.UserNotInAnyGroupsException;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechProfileType;
import com.brabetor.metamodel.tech.TechUserModuleType;
import com.brabetor.metamodel.tech.TechUserProfileType;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserSessions {

    private final Db db;

    /**
     * Set while the user is created or updated, then set again from the user module, and read by
     * the group and profile inserts.
     */
    private int userId;

    /**
     * Update the security profile of the user in BRABETOR database and create a new session.
     * @param userProfile
     * @param connectionType
     * @param isEntitySetManuallyManaged
     * @param isSecurityProfilesManuallyManaged
     * @param db
     * @throws UserNotInAnyGroupsException User not in any groups for BRABETOR security profiles
     * @throws UserDeactivatedException User deactivated in the user administration
     * @throws InvalidLoginException invalid login or password
     */
    public static AuthenticationTicket updateProfileAndCreateSession(final UserProfile userProfile, final int connectionType,
            final boolean isEntitySetManuallyManaged, final boolean isSecurityProfilesManuallyManaged, final Db db)
            throws UserNotInAnyGroupsException, UserDeactivatedException, InvalidLoginException {

        // A new instance per call keeps userId from leaking between concurrent logins.
        return new UserSessions(db)
                .create(userProfile, connectionType, isEntitySetManuallyManaged, isSecurityProfilesManuallyManaged);
    }

    private UserSessions(final Db db) {
        this.db = db;
    }

    private AuthenticationTicket create(final UserProfile userProfile, final int connectionType, final boolean isEntitySetManuallyManaged,
            final boolean isSecurityProfilesManuallyManaged) throws UserNotInAnyGroupsException, UserDeactivatedException, InvalidLoginException {
        // The code below treats null as meaning there is no module record yet for this login.
        ManagedObject userModuleMo = AuthenticateManagerUtils.getUserModuleMo(userProfile.getLoginLowerCase(), db);

        // Profiles come from the configuration only when they are not managed manually by the administrator
        if (!isSecurityProfilesManuallyManaged) {
            // Throws before anything is written when the profile list is empty.
            checkIsProfileConfigured(userProfile);
            userModuleMo = manageTechUser(userProfile, userModuleMo);
        }

        // Yields 0 when there is still no module record, which can only happen when profiles are
        // managed manually. That 0 is then used for entity groups and the session.
        this.userId = getTechUserIdFromUserModule(userModuleMo);

        if (!isEntitySetManuallyManaged) {
            updateUserEntityGroupAssocs(userProfile, this.userId);
        }

        AuthenticationTicket ticket = AuthenticateManagerUtils.registerNewSession(userProfile.getLogin(), this.userId, connectionType);

        // Only an existing or newly created module record gets its last login updated.
        if (userModuleMo != null) {
            AuthenticateManagerUtils.updateLastLoggingInAction(userModuleMo, db);
        }

        return ticket;
    }

    private ManagedObject manageTechUser(final UserProfile userProfile, ManagedObject userModuleMo) {
        if (userModuleMo == null) {
            // A first login creates the user, its module record and its profiles.
            userModuleMo = createTechUserModuleAndProfiles(userProfile);
        } else {
            // A returning user keeps the same module record; only the user fields and profiles are
            // refreshed.
            updateTechUserAndProfiles(userProfile, userModuleMo);
        }
        return userModuleMo;
    }

    /**
     * This method has to update the following data: <br>
     * <ul>
     * <li>TECH_USER: name, long name, mail, language code.</li>
     * <li>TECH_USER_PROFILE: the security profile</li>
     * </ul>
     *
     * @param userProfile
     * @param userModuleMo
     */
    private void updateTechUserAndProfiles(final UserProfile userProfile, final ManagedObject userModuleMo) {
        // User is already in B1, so we update its data
        this.userId = userModuleMo.get(TechUserModuleType.TECH_USER_ID);

        updateTechUserFrom(userModuleMo, userProfile);
        // If admin profile, we don't update
        if (!TechUserType.ADMIN_ID.equals(this.userId)) {
            // The administrator user keeps its stored profiles whatever the directory says.
            deleteAndCreateProfiles(this.userId, userProfile.getProfileCodes());
        }

        db.commit();
    }

    private ManagedObject createTechUserModuleAndProfiles(final UserProfile userProfile) {

        final ManagedObject techUserMo = createTechUserFrom(userProfile);
        // Leaves userId unchanged when no object comes back, so the module record below would then
        // carry the previous value.
        if (techUserMo != null) {
            this.userId = techUserMo.get(TechUserType.ID);
        }

        final ManagedObject userModuleMo = createTechUserModuleFrom(this.userId, userProfile.getLoginLowerCase());

        createUserProfiles(this.userId, TechBrabetorModuleType.B_ONE, userProfile.getProfileCodes());

        return userModuleMo;
    }

    private static void checkIsProfileConfigured(final UserProfile userProfile) throws UserNotInAnyGroupsException {
        final List<String> profileCodes = userProfile.getProfileCodes();
        // A list with no codes means no profile was configured for any of the user's groups.
        if (profileCodes.isEmpty()) {
            throw new UserNotInAnyGroupsException();
        }
    }

    private int getTechUserIdFromUserModule(final ManagedObject userModuleMo) {
        if (userModuleMo != null) {
            return userModuleMo.get(TechUserModuleType.TECH_USER_ID);
        }

        return 0;
    }

    private void updateUserEntityGroupAssocs(final UserProfile userProfile, final int userId) {
        ManagedObject techUserMo = getCurrentTechUserMo(userId);
        // The user's entity decides whether group links are synchronised at all.
        Integer authorisationType = getTechEntityIdAuthorisationType(techUserMo.get(TechUserType.TECH_USER_ENTITY_ID));

        if (!TechEntityType.GROUP_BASED_AUTHORISATION.equals(authorisationType)) {
            return;
        }

        // Deletes all of the user's links and then recreates them from the current group codes.
        // For example, links to A and B before a login with codes B and C become links to B and C,
        // provided both groups exist.
        db.getDeleteBuilder(EntityUserGroupAssocType.INSTANCE, Constraints.equal(EntityUserGroupAssocType.USER_ID, userId)).getDeleter().delete();
        createUserEntityGroupAssocs(userProfile.getGroupCodes());

        db.commit();
    }

    private Integer getTechEntityIdAuthorisationType(final Integer techEntityId) {
        ManagedObject techEntityMo = db.getQueryBuilder(TechEntityType.INSTANCE, Constraints.equal(TechEntityType.ID, techEntityId))
                .select(TechEntityType.SECURITY_FLAG).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

        return techEntityMo.get(TechEntityType.SECURITY_FLAG);
    }

    private ManagedObject getCurrentTechUserMo(final int userId) {
        return db.getQueryBuilder(TechUserType.INSTANCE, Constraints.equal(TechUserType.ID, userId))
                .select(TechUserType.TECH_USER_ENTITY_ID)
                .getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
    }

    private void createUserEntityGroupAssocs(final List<String> groupCodes) {
        // Loads every entity group and filters in memory by external code, so codes with no
        // matching group are ignored.
        List<ManagedObject> entityGroupMos = db.getQueryBuilder(EntityGroupType.INSTANCE).select(EntityGroupType.EXT_CODE).getQuery().executeAsMoList();
        entityGroupMos = MoUtils.filter(entityGroupMos, new InMoFilter(EntityGroupType.EXT_CODE, groupCodes));
        for (ManagedObject entityGroupMo : entityGroupMos) {
            db.getCreateBuilder(EntityUserGroupAssocType.INSTANCE).insert(EntityUserGroupAssocType.USER_ID, this.userId)
                    .insert(EntityUserGroupAssocType.GROUP_ID, entityGroupMo.get(EntityGroupType.ID)).getCreator().create();
        }
    }

    private ManagedObject createTechUserFrom(final UserProfile userProfile) {
        final String userCommonName = userProfile.getLongName();
        final String userName = userProfile.getShortName();
        final String mail = userProfile.getMail();
        final String languageCode = userProfile.getLanguageIsoCode();

        // Takes the next id from the database. NAME falls back to the lowercased login when there
        // is no short name. CODE is the uppercased login, so "jdoe" becomes "JDOE". The user is
        // created activated and attached to the secured entity.
        final ManagedObject techUserMo = ManagedObjectBuilder.init(TechUserType.INSTANCE)
                .set(TechUserType.ID, db.getNextId(TechUserType.INSTANCE, 1))
                .set(TechUserType.NAME, userName == null ? userProfile.getLoginLowerCase() : userName)
                .set(TechUserType.CODE, userProfile.getLogin().toUpperCase())
                .set(TechUserType.LONG_NAME, userCommonName)
                .set(TechUserType.IS_GROUP, false)
                .set(TechUserType.STATUS, TechUserType.ACTIVATED_STATUS)
                .set(TechUserType.TECH_USER_ENTITY_ID, TechEntityType.BRABETOR_SECURED_ENTITY_ID)
                .set(TechUserType.MAIL, mail).set(TechUserType.LANGUAGE_ISO_CODE, languageCode)
                .getMo();

        db.insert(techUserMo);
        db.commit();
        return techUserMo;
    }

    private void updateTechUserFrom(final ManagedObject techUserModuleMo, final UserProfile userProfile) {
        final UpdateBuilder updater = db.getUpdateBuilder(TechUserType.INSTANCE,
                Constraints.equal(TechUserType.ID, techUserModuleMo.get(TechUserModuleType.TECH_USER_ID)));

        final String longName = userProfile.getLongName();
        // Long name and name are overwritten only when present, so stored values survive a missing
        // attribute.
        if (longName != null) {
            updater.update(TechUserType.LONG_NAME, longName);
        }

        final String name = userProfile.getShortName();
        if (name != null) {
            updater.update(TechUserType.NAME, name);
        }

        final String mail = userProfile.getMail();
        // Mail and language are written even when null, clearing any stored value.
        updater.update(TechUserType.MAIL, mail);

        final String languageCode = userProfile.getLanguageIsoCode();
        updater.update(TechUserType.LANGUAGE_ISO_CODE, languageCode);

        // Nothing reaches the database until this call runs the collected updates.
        updater.getUpdater().update();
    }

    private ManagedObject createTechUserModuleFrom(final Integer userId, final String login) {
        // Links the new user id to the lowercased login for this module and stamps the creation
        // date with the current time.
        final ManagedObject techUserModuleMo = ManagedObjectBuilder.init(TechUserModuleType.INSTANCE)
                .set(TechUserModuleType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE)
                .set(TechUserModuleType.TECH_USER_ID, userId)
                .set(TechUserModuleType.TECH_USER_LOGIN, login)
                .set(TechUserModuleType.TECH_USER_CREATION_DATE, new Date())
                .set(TechUserModuleType.TECH_RETRY_COUNT, TechBrabetorModuleType.B_ONE)
                .set(TechUserModuleType.TECH_USER_MODULE_STATUS, 1)
                .getMo();

        db.insert(techUserModuleMo);
        db.commit();
        return techUserModuleMo;
    }

    private void deleteAndCreateProfiles(final Integer userId, final List<String> profileCodes) {
        // The constraint is only on the user id, so this removes the user's profile rows for every
        // module before the recreation below.
        db.getDeleteBuilder(TechUserProfileType.INSTANCE, Constraints.equal(TechUserProfileType.TECH_GUID, userId)).getDeleter().delete();

        createUserProfiles(userId, TechBrabetorModuleType.B_ONE, profileCodes);
    }

    private void createUserProfiles(final Integer userId, final Integer moduleId, final List<String> profileCodes) {
        // Loads every profile and keeps those whose code is in the list. For example, codes ADM
        // and X where only ADM exists create a single row, and unknown codes are dropped without
        // error.
        List<ManagedObject> profileMos = db.getQueryBuilder(TechProfileType.INSTANCE).select(TechProfileType.ID).select(TechProfileType.CODE)
                .getQuery().executeAsMoList();

        List<ManagedObject> filteredProfileMos = new ArrayList<ManagedObject>();
        for (ManagedObject mo : profileMos) {
            String code = mo.get(TechProfileType.CODE);
            if (profileCodes.contains(code)) {
                filteredProfileMos.add(mo);
            }
        }
        // Create the user profiles matching the given profile codes
        List<Integer> profileIds = MoUtils.getValues(filteredProfileMos, TechProfileType.ID);
        for (Integer profileId : profileIds) {
            db.getCreateBuilder(TechUserProfileType.INSTANCE).insert(TechUserProfileType.TECH_GUID, userId)
                    .insert(TechUserProfileType.TECH_BRABETOR_MODULE_ID, moduleId).insert(TechUserProfileType.TECH_PROFILE_ID, profileId)
                    .getCreator().create();
        }

        // Commits the new profile rows, together with the deletion before them when called from
        // the update path.
        db.commit();
    }
}
