package com.brabetor.gui.mo.panel.utils;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.operations.generic.CheckDeletionOperationContext;
import com.brabetor.gui.MoOperationErrorCallbackDialog;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Same functionality with {@link DeleteMoFunctor}, but use {@link CheckDeletionOperationContext} to check what need to be deleted
 */
public class CheckAndDeleteMoFunctor implements MoFunctor {
    private final MoAccess moAccess;
    private final Component parent;
    private final MoFunctor functor;
    private final MoSet moSet;
    private final ObjectTypesRepository objectTypesRepository;
    private final List<LinkField> ignoredLinks = new ArrayList<>();
    private final Map<ObjectType, LinkField> linkFieldByObjectType;
    private final boolean cascadeDeleteAllowed;

    /**
     * Cascade delete is available, since a moSet is given.
     */
    public CheckAndDeleteMoFunctor(MoAccess moAccess, MoSet moSet, Component parent, ObjectTypesRepository objectTypesRepository) {
        this(moAccess, new DeleteMoFunctor(moSet, true), moSet, parent, objectTypesRepository);
    }

    /**
     * Cascade delete is not available, since no moSet is given.
     *
     * @param functor moFunctor to delete mo if the process was accurate
     */
    public CheckAndDeleteMoFunctor(MoAccess moAccess, MoFunctor functor, Component parent, ObjectTypesRepository objectTypesRepository) {
        this(moAccess, functor, null, parent, objectTypesRepository);
    }

    private CheckAndDeleteMoFunctor(MoAccess moAccess, MoFunctor functor, MoSet moSet, Component parent, ObjectTypesRepository objectTypesRepository) {
        this.moAccess = moAccess;
        this.parent = parent;
        this.moSet = moSet;
        this.cascadeDeleteAllowed = moSet != null;
        this.functor = functor;
        this.objectTypesRepository = objectTypesRepository;
        this.linkFieldByObjectType = new HashMap<>();
    }

    /**
     * All the link field given will be ignore durung the process, that mean the references will be ignore when doinf the deletion checking
     *
     * @param ignoredField {@link LinkField} given to ignore
     * @return itself
     */
    public CheckAndDeleteMoFunctor ignoreLink(LinkField ignoredField) {
        ignoredLinks.add(ignoredField);
        return this;
    }

    @Override
    public void accept(ManagedObject moToDelete) {
        // MOs still new in the local set have no stored references, so the deletion check is
        // skipped.
        if (moSet != null && moSet.isNew(moToDelete.getKey())) { //mo has been create locally (in moSet) => check not needed
            cascadeDelete(moToDelete);
            functor.accept(moToDelete);
            return;
        }

        // Nothing is deleted, cascade included, unless the check reports success.
        boolean status = checkMoIsNotReferenced(moToDelete);
        if (status) {
            cascadeDelete(moToDelete);
            functor.accept(moToDelete);
        }
    }

    /**
     * Runs the deletion check operation for this one key, with ignored links left out and any
     * messages shown in a dialog; true means deletion may go on.
     */
    private boolean checkMoIsNotReferenced(ManagedObject mo) {
        CheckDeletionOperationContext operationContext = CheckDeletionOperationContext.init(mo.getObjectType(), moAccess.getDescriptionHandler(), objectTypesRepository, new MoOperationErrorCallbackDialog(parent))
                .addKey(mo.getKey())
                .showMessage(new ShowMessagesDialog(parent))
                .setIgnoredLinks(ignoredLinks);
        moAccess.runOperation(operationContext);

        return operationContext.getResultStatus();
    }

    /**
     * Deletes, through the same functor, the child MOs in the local set whose link field holds the
     * parent's target id value.
     */
    private void cascadeDelete(ManagedObject parentMo) {
        if (!cascadeDeleteAllowed) {
            return;
        }
        for (Map.Entry<ObjectType, LinkField> objectTypeLinkFieldEntry : linkFieldByObjectType.entrySet()) {
            ObjectType childObjectType = objectTypeLinkFieldEntry.getKey();
            LinkField childLinkfield = objectTypeLinkFieldEntry.getValue();
            // The link holds the value of the target's id field, so the filter compares that value
            // and not the whole key.
            Object parentKeyValue = parentMo.get(MoLinkUtils.getTargetIdField(childLinkfield));
            MoFieldFilter parentKeyfilter = new MoFieldFilter((Field) childLinkfield, parentKeyValue);

            MoList mosToDelete = moSet.getAll(childObjectType, parentKeyfilter);
            for (ManagedObject moToDelete : mosToDelete) {
                // Children go through the functor directly, with no reference check of their own.
                functor.accept(moToDelete);
            }
        }
    }

    /**
     * On deletion, delete all MOs  having the {@code targetObjectType} and linked to the parentMo by {@code targetLinkField}.
     *
     * @param targetObjectType objectType having the {@code targetLinkedField}
     * @param targetLinkField  field linking to the parent mo
     */
    void addCascadeDeleteOn(ObjectType targetObjectType, LinkField targetLinkField) {
        if (cascadeDeleteAllowed) {
            // The cascaded link is ignored during the check, because those children are deleted
            // with the parent and must not block it.
            if (!ignoredLinks.contains(targetLinkField)) {
                ignoreLink(targetLinkField);
            }
            // One cascade link per child type; a second call for the same type replaces the first.
            linkFieldByObjectType.put(targetObjectType, targetLinkField);
        } else {
            throw new InvalidCodeException("Cascade delete is only available if the deleteFunctor is build with a moSet");
        }
    }
}
