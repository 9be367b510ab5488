/*
 * Runs a MoChecker over a MoSet and keeps the resulting messages keyed by managed object key, so
 * callers can ask whether the whole set or a single object has errors or warnings. Every
 * constructor path ends in the full constructor, which registers one UnicityMoCheck per object
 * type, each given that type's entry of the filter map. Each refresh clears the stored messages
 * and then lets the checker write new ones through the private Report adapter. When built with the
 * edition scope listener, the end of each edit on the MoSet triggers a refresh that passes false
 * for the custom checks flag and discards any exception.
 */
package com.brabetor.core.mo.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageLevelVisitor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoSetEditionScopeListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MoSetStatusHandler implements MoStatusProvider {

    private final MoSet moSet;
    private final MoChecker checker;

    /**
     * Holds several messages per key; Report writes into this same map and every query method
     * reads from it.
     */
    private final MultiValuesHashMap<Key, ReportMessage> reportMessages = new MultiValuesHashMap<Key, ReportMessage>();
    
    private Map<ObjectType, MoFilter> filterByObjectType = new HashMap<ObjectType, MoFilter>();

    /**
     * The filter accepts only objects the MoSet reports as new or updated, so the unicity check
     * skips all others; forceUnicityCheckOnAllMos is true so their values are still compared
     * against every object of the type. No listener is attached.
     */
    public static MoSetStatusHandler initWithOnlyModifiedMo(MoSet moSet, MoDescriptionHandler descriptionHandler,
            ObjectType... objectTypes) {
        MoFilter onlyModifiedMoFilter = mo -> moSet.isNew(mo.getKey()) || moSet.isUpdated(mo.getKey());
        Map<ObjectType, MoFilter> filterByObjectType = new HashMap<ObjectType, MoFilter>();
        for (ObjectType objectType : objectTypes) {
            filterByObjectType.put(objectType, onlyModifiedMoFilter);
        }
        return new MoSetStatusHandler(moSet, objectTypes, false, descriptionHandler, filterByObjectType, true);
    }

    /**
     * Attaches the edition scope listener; the varargs constructor below does not.
     */
    public MoSetStatusHandler(MoSet moSet, ObjectType[] objectTypes, MoDescriptionHandler descriptionHandler) {
        this(moSet, objectTypes, true, descriptionHandler);
    }

    public MoSetStatusHandler(MoSet moSet, MoDescriptionHandler descriptionHandler, ObjectType... objectTypes) {
        this(moSet, objectTypes, false, descriptionHandler);
    }

    public MoSetStatusHandler(MoSet moSet, ObjectType[] objectTypes, boolean withEditionScopeListener,
            MoDescriptionHandler descriptionHandler) {
        // With the empty map, get returns null for every type, so each UnicityMoCheck runs without
        // a filter and scans all objects of its type.
        this(moSet, objectTypes, withEditionScopeListener, descriptionHandler, Collections.<ObjectType, MoFilter>emptyMap(), true);
    }

    public MoSetStatusHandler(MoSet moSet, ObjectType[] objectTypes, boolean withEditionScopeListener,
            MoDescriptionHandler descriptionHandler, Map<ObjectType, MoFilter> filterByObjectType, boolean forceUnicityCheckOnAllMos) {
        this.moSet = moSet;
        this.filterByObjectType = filterByObjectType;
        this.checker = new MoChecker(objectTypes);
        // The checker must exist before this loop because addCheck delegates to it.
        for (ObjectType objectType : objectTypes) {
            addCheck(new UnicityMoCheck(objectType, descriptionHandler, filterByObjectType.get(objectType), forceUnicityCheckOnAllMos));
        }
        if (withEditionScopeListener) {
            moSet.addEditionScopeListener(new EditionScopeListener());
        }

    }

    public void addCheck(MoCheck check) {
        checker.addCheck(check);
    }

    public void addCheckWithoutFilterByType(MoCheck check) {
        checker.addCheckWithoutFilterByType(check);
    }

    /**
     * Any exception from refresh is discarded; because the map is cleared before the checker runs,
     * a failed run leaves only the messages reported before the failure.
     */
    public void safeRefresh() {
        try {
            refresh();
        } catch (Exception e) {
        }
    }

    private void safeRefresh(boolean runCustomCheks) {
        try {
            refresh(runCustomCheks);
        } catch (Exception e) {
        }
    }

    public void refresh() {
        refresh(true);
    }

    public void refresh(boolean runCustomChecks) {
        this.reportMessages.clear();
        // The Report wraps this same map instance, so every message the checker adds lands
        // directly in reportMessages.
        this.checker.run(this.moSet, null, new Report(this.reportMessages), null,
                null, runCustomChecks, this.filterByObjectType);
    }

    public void refresh(List<ManagedObject> mos) {
        // All stored messages are cleared, not only those of the given objects, so afterwards only
        // messages produced for mos remain.
        this.reportMessages.clear();
        this.checker.runOn(mos, this.moSet, null, new Report(this.reportMessages), null,
        		null, this.filterByObjectType);
    }

    public boolean hasMessages() {
        return !this.reportMessages.isEmpty();
    }

    public boolean hasErrors() {
        for (ReportMessage reportMessage : this.reportMessages.values()) {
            Integer messageLevel = reportMessage.getMessage().getLevel();
            if (Utils.equals(Message.ERROR, messageLevel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike hasErrors, this decides by dispatching each message to a visitor instead of comparing
     * getLevel; the single visitor's flag never resets, so the loop stops at the first message
     * whose visit calls error.
     */
    public boolean hasAtLeastOneError() {
        MessageErrorVisitor errorVisitor = new MessageErrorVisitor();
        Iterator<ReportMessage> iterator = this.reportMessages.valuesIterator();
        while (iterator.hasNext()) {
            ReportMessage reportMessage = iterator.next();
            reportMessage.getMessage().visit(errorVisitor);
            if (errorVisitor.isError) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list of the stored messages, across all objects, whose level equals level.
     */
    public List<ReportMessage> getMessageByLevel(Integer level) {
        return this.reportMessages.values().stream().filter(reportMessage -> {
            return Utils.equals(level, reportMessage.getMessage().getLevel());
        }).collect(Collectors.toList());
    }

    @Override
    public boolean hasErrors(ManagedObject managedObject) {
        return hasMessage(managedObject, Message.ERROR);
    }

    @Override
    public boolean hasWarnings(ManagedObject managedObject) {
        return hasMessage(managedObject, Message.WARNING);
    }

    /**
     * Looks only at messages stored under this object's key; no entry or an empty list gives
     * false, otherwise true as soon as one message has the expected level.
     */
    private boolean hasMessage(ManagedObject managedObject, Integer expectedMessageLevel) {
        List<ReportMessage> messages = this.reportMessages.get(managedObject.getKey());
        if (messages == null || messages.isEmpty()) {
            return false;
        }
        for (ReportMessage message : messages) {
            Integer messageLevel = message.getMessage().getLevel();
            if (Utils.equals(expectedMessageLevel, messageLevel)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The result is a new ArrayList, so changing it leaves the stored messages untouched.
     */
    public List<ReportMessage> getReportMessages() {
    	return new ArrayList<ReportMessage>(this.reportMessages.values());
    }

    
    /**
     * Adapter that turns each addMessage call from the checker into a ReportMessage stored under
     * the object's key.
     */
    private static class Report implements MoReport {

        private final MultiValuesHashMap<Key, ReportMessage> reportMessages;

        private Report(MultiValuesHashMap<Key, ReportMessage> reportMessages) {
            this.reportMessages = reportMessages;
        }

        @Override
        public void addMessage(Key moKey, Field field, Message message) {
            this.reportMessages.add(moKey, new ReportMessage(moKey, field, message));
        }

    }

    /**
     * Records whether any visited message was an error; warning and info visits leave the flag as
     * it is.
     */
    private static class MessageErrorVisitor implements MessageLevelVisitor {

        private boolean isError;

        @Override
        public void error(Message error) {
            this.isError = true;

        }

        @Override
        public void warning(Message warning) {
        }

        @Override
        public void info(Message info) {
        }

    }

    /**
     * Nothing happens when an edit starts; checks run once the edit ends.
     */
    private class EditionScopeListener implements MoSetEditionScopeListener {

        @Override
        public void startEdit() {

        }

        @Override
        public void endEdit() {
            MoSetStatusHandler.this.safeRefresh(false);
        }

    }
}
