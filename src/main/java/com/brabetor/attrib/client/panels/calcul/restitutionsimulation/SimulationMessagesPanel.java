/*
 * Shows the messages returned by a simulation by plugging SimulationMessageType into
 * AbstractMessagePanel. The MESSAGE_TYPE adapter maps the panel's generic accessors onto that
 * type's key, value and status fields and its four status codes. The constructor passes the
 * adapter, the message list and the access object to the base panel. loadData builds the panel's
 * moSet only from cached typologies and the initial mos of the generic typology types, with no
 * server query. The typologies loaded here are those the panel can resolve while showing the
 * messages.
 */
package com.brabetor.attrib.client.panels.calcul.restitutionsimulation;

import com.brabetor.client.panels.AbstractMessagePanel;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.List;

/**
 * Panel listing the messages encountered during a simulation
 */
public class SimulationMessagesPanel extends AbstractMessagePanel {

	/**
	 * Holds no state, so a single static instance serves every panel.
	 */
	private static final AbstractMessagePanel.MessageType MESSAGE_TYPE = new AbstractMessagePanel.MessageType() {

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

		@Override
		public int getStatusUndefined() {
			return SimulationMessageType.STATUS_UNDEFINED;
		}

		@Override
		public int getStatusError() {
			return SimulationMessageType.STATUS_ERROR;
		}

		@Override
		public int getStatusWarning() {
			return SimulationMessageType.STATUS_WARNING;
		}

		@Override
		public int getStatusInfo() {
			return SimulationMessageType.STATUS_INFO;
		}

		// Resource key of the icon used for warning messages.
		@Override
		public String getIconWarning() {
			return "warning.icon";
		}
	};

	public SimulationMessagesPanel(final List<Message> messages, final MoAccess moAccess) {
		// The base panel takes the adapter first, so the field and status mapping is available
		// when the messages are handled.
		super(MESSAGE_TYPE, messages, moAccess);
	}

	@Override
	protected void loadData() {
		// Built from the cache and the generic typologies' initial mos, in the user's locale, with
		// no query to the server.
		this.moSet = MoSetBuilder.init(this.moAccess.getLocale())
				.addAll(this.moAccess.getFromCache(TValuationPointType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE,
						TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE, TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE))
				.addAll(TTypogenTypeType.INSTANCE.getInitialMos()).addAll(TTypogenTypeLgType.INSTANCE.getInitialMos()).getMoSet();
	}
}
