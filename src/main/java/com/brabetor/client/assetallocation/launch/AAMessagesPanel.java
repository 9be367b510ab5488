/*
 * Asset allocation message panel that gives the shared message panel a fixed description of the
 * simulation message type. That description names the object type and the fields that hold the
 * result id, result text and status, and the integer that stands for each status level.
 */
package com.brabetor.client.assetallocation.launch;

import com.brabetor.client.panels.AbstractMessagePanel;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;

import java.util.List;
import java.util.Locale;

class AAMessagesPanel extends AbstractMessagePanel {

	private static final MessageType MESSAGE_TYPE = new MessageType() {

		@Override
		public ObjectType getObjectType() {
			return SimulationMessageType.INSTANCE;
		}

		@Override
		public IntegerField getResultIdField() {
			return SimulationMessageType.ID;
		}

		@Override
		public StringField getResultValueField() {
			return SimulationMessageType.RESULT_VALUE;
		}

		@Override
		public IntegerField getStatusIdField() {
			return SimulationMessageType.STATUS_ID;
		}

		// The status levels are -1 for undefined, 0 for error, 1 for warning and 2 for info. These
		// values must match the integers stored in the STATUS_ID field of the messages.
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

	AAMessagesPanel(List<Message> messages, MoAccess moAccess) {
		super(MESSAGE_TYPE, messages, moAccess);
	}

	@Override
	protected void loadData() {
		// Builds moSet without adding any objects, so this panel loads nothing itself and shows
		// the messages passed to the constructor.
		moSet = MoSetBuilder.init(Locale.getDefault()).getMoSet();
	}
}
