/*
 * Renders a generation output link as text by reading its delivery type id and delivery id. It
 * looks up the matching delivery object in the supplied set and passes it to the stringifier
 * registered for that delivery type. The on-the-fly type has no stored object, so a fixed constant
 * object is rendered instead.
 */
package com.brabetor.attrib.client.panels.reporting;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryBPortalType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryFileSystemType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryOnTheFlyType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryPrinterType;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;
import com.brabetor.metamodel.reporting.generation.RepGenerationOutputLinkType;

/**
 * MoStringifier, d'une cible de distribution.
 */
public class DeliveryStringifier implements MoStringifier {
	/**
	 * Source of the per-type stringifiers, fetched once in the constructor and reused on every
	 * call.
	 */
	private final MoDescriptionHandler descriptionHandler;

	//----------------------------------------------------------------------------------------------

	/**
	 * Constructeur.
	 */
	public DeliveryStringifier(MoAccess moAccess) {
		this.descriptionHandler = moAccess.getDescriptionHandler();
	}

	//----------------------------------------------------------------------------------------------

	/** {@inheritDoc} */
	public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
		// The type id selects the branch below, and the delivery id is the key of the target
		// object of that type.
		Integer deliverytypeId = mo.get(RepGenerationOutputLinkType.DELIVERY_TYPE_ID);
		Integer deliveryId = mo.get(RepGenerationOutputLinkType.DELIVERY_ID);

		// Calling equals on the constant keeps a null type id from throwing; a null id matches no
		// branch and falls through to the null return.
		if (TDeliveryTypeType.DELIVERY_FILE_SYSTEM_ID.equals(deliverytypeId)) {
			ManagedObject deliveryMo = moSet.getMo(KeyBuilder.createSingle(RepDeliveryFileSystemType.INSTANCE, deliveryId));
			return descriptionHandler.getStringifier(RepDeliveryFileSystemType.INSTANCE).toString(deliveryMo, moSet);
		} else if (TDeliveryTypeType.DELIVERY_MAIL_ID.equals(deliverytypeId)) {
			ManagedObject deliveryMo = moSet.getMo(KeyBuilder.createSingle(RepDeliveryMailType.INSTANCE, deliveryId));
			return descriptionHandler.getStringifier(RepDeliveryMailType.INSTANCE).toString(deliveryMo, moSet);
		} else if (TDeliveryTypeType.DELIVERY_PRINTER_ID.equals(deliverytypeId)) {
			ManagedObject deliveryMo = moSet.getMo(KeyBuilder.createSingle(RepDeliveryPrinterType.INSTANCE, deliveryId));
			return descriptionHandler.getStringifier(RepDeliveryPrinterType.INSTANCE).toString(deliveryMo, moSet);
		} else if (TDeliveryTypeType.DELIVERY_B_PORTAL_ID.equals(deliverytypeId)) {
			ManagedObject deliveryMo = moSet.getMo(KeyBuilder.createSingle(RepDeliveryBPortalType.INSTANCE, deliveryId));
			return descriptionHandler.getStringifier(RepDeliveryBPortalType.INSTANCE).toString(deliveryMo, moSet);
		} else if (TDeliveryTypeType.DELIVERY_ON_THE_FLY_ID.equals(deliverytypeId)) {
			// This branch renders a fixed object, so deliveryId is not used.
			return descriptionHandler.getStringifier(RepDeliveryOnTheFlyType.INSTANCE).toString(RepDeliveryOnTheFlyType.MO_ON_THE_FLY, moSet);
		}

		// Any type id other than the five handled ones yields null, so callers must accept a
		// missing description.
		return null;
	}
}
