/*
 * Works out which portfolio ids the current user should see in the approval table, based on the
 * user's group and the approval status of each portfolio validation state. The constructor finds
 * the user's group from a user-module record and then fixes the associate and manager flags once.
 * filterPortfoliosToDisplay reads all portfolios and validation states from the panel context's
 * MoSet. It picks matching portfolios through several status and last-modifier queries, each
 * resolved through user-module records, and merges their ids into one set.
 */
package com.brabetor.client.datamgt.dates.adic;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioValidationStateType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechUserModuleType;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.HashSet;
import java.util.Set;

class User {

    private final MoPanelContext moPanelContext;

    private final MoSet globalMoSet;
    /**
     * True when no group names the user's group as its manager; set once and not recomputed when
     * the MoSet is later reset.
     */
    private final boolean isAssociate;
    /**
     * True when the user's group record is missing or has a null MANAGER_ID, so no manager group
     * sits above this group.
     */
    private final boolean isManager;
    private final Integer groupId;


    User(final MoPanelContext moPanelContext) {
        this.moPanelContext = moPanelContext;
        // globalMoSet must be assigned before getGroupId runs, because that method reads it;
        // groupId must in turn be set before the two flags below, since both lookups key on it.
        globalMoSet = moPanelContext.getMoSet();
        groupId = getGroupId();

        isAssociate = getManagedGroupsMoIds().isEmpty();
        isManager = getManagerId() == null;
    }

    boolean isAssociate() {
        return isAssociate;
    }

    boolean isManager() {
        return isManager;
    }

    private Integer getManagerId() {
        final ManagedObject userGroupMo = getUserGroupMo();
        if (userGroupMo == null) {
            return null;
        } else {
            return userGroupMo.get(TechUserType.MANAGER_ID);
        }
    }

    /**
     * Returns a fresh set of portfolio ids. Associates get unstated portfolios plus those set to
     * status 2 by the manager group. Others get status 0 set by users of managed groups, status 2
     * set by the manager group, and status 1 set by members of their own group. A portfolio found
     * by several queries appears once, because the ids go into a HashSet.
     */
    Set<Integer> filterPortfoliosToDisplay() {
        final MoList allPortfoliosMo = globalMoSet.getAll(PortfolioType.INSTANCE);

        if (isAssociate()) {
            final MoList portfoliosWithNoValidationStateMo = getPortfoliosWithNoValidationStateMo(allPortfoliosMo);
            final MoList rejectedByNPlus1PortfolioMoList = getRejectedNPlus1Portfolios(allPortfoliosMo);
            return createFilteredPortfolioIdsList(portfoliosWithNoValidationStateMo, rejectedByNPlus1PortfolioMoList);
        } else {
            final MoList validatedByManagedGroupsPortfolioMoList = getValidatedByManagedGroupsPortfolioMoList(allPortfoliosMo);
            final MoList rejectedByNPlus1PortfolioMoList = getRejectedNPlus1Portfolios(allPortfoliosMo);
            final MoList rejectedByMyGroupPortfolioMoList = getRejectedByMyGroupPortfolios(allPortfoliosMo);
            return createFilteredPortfolioIdsList(validatedByManagedGroupsPortfolioMoList,
                    rejectedByNPlus1PortfolioMoList, rejectedByMyGroupPortfolioMoList);
        }
    }

    /**
     * A portfolio passes when no validation state with a non-null approval status refers to it.
     * Because the second id set is a subset of the first, any portfolio with no state at all also
     * passes, through either branch of the OrFilter.
     */
    private MoList getPortfoliosWithNoValidationStateMo(final MoList allPortfoliosMo) {
        final MoList allPortfolioValidatationStatesMo = globalMoSet.getAll(PortfolioValidationStateType.INSTANCE);
        final MoList allPortfolioValidatationStatesWithApprovalStatusMo = globalMoSet.getAll(PortfolioValidationStateType.INSTANCE,
                new IsNotNullFilter(PortfolioValidationStateType.APPROVAL_STATUS));
        return allPortfoliosMo.filter(new OrFilter(
                new NotInMoFilter(PortfolioType.ID, allPortfolioValidatationStatesMo.getUniqueValues(PortfolioValidationStateType.PORTFOLIO_ID)),
                new NotInMoFilter(PortfolioType.ID, allPortfolioValidatationStatesWithApprovalStatusMo.getUniqueValues(PortfolioValidationStateType.PORTFOLIO_ID)))
        );
    }

    /**
     * Finds states with approval status 0 whose last modifier belongs to any group managed by this
     * user's group, and keeps the portfolios those states point to.
     */
    private MoList getValidatedByManagedGroupsPortfolioMoList(final MoList allPortfoliosMo) {
        final MoList managedUsersMoList = getManagedUsersMoList();
        final MoList portfolioValidatationStatesValidatedByManagedUsers = globalMoSet.getAll(
                PortfolioValidationStateType.INSTANCE,
                new AndFilter(approvalStatusIsFilter(0), lastModificationUserInMoListFilter(managedUsersMoList))
        );
        return allPortfoliosMo.filter(new InMoFilter(PortfolioType.ID, portfolioValidatationStatesValidatedByManagedUsers.getUniqueValues(PortfolioValidationStateType.PORTFOLIO_ID)));
    }

    /**
     * Returns an empty list when the user's group record is absent; otherwise keeps portfolios
     * with a status-2 state last modified by a member of the group named in MANAGER_ID.
     */
    private MoList getRejectedNPlus1Portfolios(final MoList allPortfoliosMo) {
        final ManagedObject userGroupMo = getUserGroupMo();
        if (userGroupMo == null) {
            return MoList.empty();
        }

        final Integer managerGroupId = userGroupMo.get(TechUserType.MANAGER_ID);
        final MoList managerMoList = globalMoSet.getAll(TechUserModuleType.INSTANCE,
                new MoFieldFilter(TechUserModuleType.TECH_GROUP_ID, managerGroupId));

        final MoList portfolioValidatationStatesRejectedByManagers = globalMoSet.getAll(
                PortfolioValidationStateType.INSTANCE,
                new AndFilter(approvalStatusIsFilter(2), lastModificationUserInMoListFilter(managerMoList))
        );
        return allPortfoliosMo.filter(new InMoFilter(PortfolioType.ID, portfolioValidatationStatesRejectedByManagers.getUniqueValues(PortfolioValidationStateType.PORTFOLIO_ID)));
    }

    /**
     * Like getRejectedNPlus1Portfolios, but it uses status 1 and the members of the user's own
     * group, which include the current user.
     */
    private MoList getRejectedByMyGroupPortfolios(final MoList allPortfoliosMo) {
        final ManagedObject userGroupMo = getUserGroupMo();
        if (userGroupMo == null) {
            return MoList.empty();
        }

        // The group record was found by key groupId, so its ID is the group the user-module
        // records point to through TECH_GROUP_ID.
        final Integer userGroupId = userGroupMo.get(TechUserType.ID);
        final MoList otherUsersInSameGroupMoList = globalMoSet.getAll(TechUserModuleType.INSTANCE,
                new MoFieldFilter(TechUserModuleType.TECH_GROUP_ID, userGroupId));

        final MoList portfolioValidatationStatesRejectedByManagers = globalMoSet.getAll(
                PortfolioValidationStateType.INSTANCE,
                new AndFilter(approvalStatusIsFilter(1), lastModificationUserInMoListFilter(otherUsersInSameGroupMoList))
        );
        return allPortfoliosMo.filter(new InMoFilter(PortfolioType.ID, portfolioValidatationStatesRejectedByManagers.getUniqueValues(PortfolioValidationStateType.PORTFOLIO_ID)));
    }

    /**
     * Matches states whose APPROVAL_STATUS equals the given code; callers pass 0, 1 and 2, not
     * only a rejection code.
     */
    private MoFieldFilter approvalStatusIsFilter(final int rejected) {
        return new MoFieldFilter(PortfolioValidationStateType.APPROVAL_STATUS, rejected);
    }

    /**
     * Merges the PortfolioType.ID values of each sublist; empty sublists add nothing, so an empty
     * varargs call yields an empty set.
     */
    private Set<Integer> createFilteredPortfolioIdsList(final MoList... sublists) {
        final Set<Integer> portfolioIds = new HashSet<>();
        for (MoList sublist : sublists) {
            portfolioIds.addAll(sublist.getUniqueValues(PortfolioType.ID));
        }
        return portfolioIds;
    }

    /**
     * Turns user-module records into their TECH_USER_ID values, so that states can be matched on
     * the user who last modified them.
     */
    private InMoFilter lastModificationUserInMoListFilter(final MoList usersMoList) {
        return new InMoFilter(PortfolioValidationStateType.LAST_MODIFICATION_USER, usersMoList.getUniqueValues(TechUserModuleType.TECH_USER_ID));
    }

    /**
     * May return null when no TechUserType record has key groupId; each caller checks for that.
     */
    private ManagedObject getUserGroupMo() {
        return globalMoSet.findMo(KeyBuilder.createSingle(TechUserType.INSTANCE, groupId));
    }

    /**
     * Ids of records flagged IS_GROUP whose MANAGER_ID equals the user's group; an empty result is
     * what makes the user an associate.
     */
    private Set<Integer> getManagedGroupsMoIds() {
        return globalMoSet.getAll(TechUserType.INSTANCE, new AndFilter(
                new MoFieldFilter(TechUserType.IS_GROUP, Boolean.TRUE),
                new MoFieldFilter(TechUserType.MANAGER_ID, groupId)
        )).getUniqueValues(TechUserType.ID);
    }

    private Integer getGroupId() {
        final int userId = moPanelContext.getMoAccess().getUserId();
        // The key combines the logged-in user id with the B_ONE module, so the group found is the
        // user's group within that module.
        final ManagedObject techUserModuleMo = globalMoSet.findMo(KeyBuilder.init(TechUserModuleType.INSTANCE)
                .set(TechUserModuleType.TECH_USER_ID, userId)
                .set(TechUserModuleType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE)
                .getKey());
        // The lookup result is dereferenced directly, so a user-module record for this user and
        // module must exist.
        return techUserModuleMo.get(TechUserModuleType.TECH_GROUP_ID);
    }

    /**
     * Recomputes the managed group ids on each call and returns every user-module record that
     * belongs to any of those groups.
     */
    private MoList getManagedUsersMoList() {
        return globalMoSet.getAll(TechUserModuleType.INSTANCE,
                new InMoFilter(TechUserModuleType.TECH_GROUP_ID, getManagedGroupsMoIds()));
    }

}
