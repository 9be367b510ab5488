/*
 * Message panel that lists run messages through the preview message object type. MESSAGE_TYPE
 * tells the shared panel which fields hold the id, the result text and the status, and which
 * integers encode each status.
 */
package com.brabetor.client.dataextract.run;

import com.brabetor.client.panels.AbstractMessagePanel;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;

import java.util.List;
import java.util.Locale;

class DEMessagesPanel extends AbstractMessagePanel {

    private static final MessageType MESSAGE_TYPE = new MessageType() {

        @Override
        public ObjectType getObjectType() {
            return PreviewMessageType.INSTANCE;
        }

        @Override
        public IntegerField getResultIdField() {
            return PreviewMessageType.ID;
        }

        @Override
        public StringField getResultValueField() {
            return PreviewMessageType.RESULT_VALUE;
        }

        @Override
        public IntegerField getStatusIdField() {
            return PreviewMessageType.STATUS_ID;
        }

        // Status codes are -1 for undefined, 0 for error, 1 for warning and 2 for info. Stored
        // STATUS_ID values have to use the same numbers for messages to be classified.
        @Override
        public int getStatusUndefined() {
            return -1;
        }

        @Override
        public int getStatusError() {
            return 0;
        }

        @Override
        public int getStatusWarning() {
            return 1;
        }

        @Override
        public int getStatusInfo() {
            return 2;
        }

        @Override
        public String getIconWarning() {
            return "icon.warning";
        }
    };

    DEMessagesPanel(final List<Message> messages, final MoAccess moAccess) {
        super(MESSAGE_TYPE, messages, moAccess);
    }

    @Override
    protected void loadData() {
        // Builds a fresh MoSet for the JVM default locale; nothing is fetched through moAccess
        // here.
        moSet = MoSetBuilder.init(Locale.getDefault()).getMoSet();
    }
}
