/*
 * Access that allows any level except NO_ACCESS, as ProfileManager reports it for one unit right.
 * To build a refusal, it renders the right's name with its type's stringifier against a fresh
 * MoSet for the stored locale. The name fills msg.not.accessible, or msg.not.accessible.for.user
 * together with the user.
 */
package com.brabetor.core.rights;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.Locale;

class Accessible implements Access {
	private final ManagedObject unitRight;
	private final ProfileManager profileManager;
	private final Locale locale;
	
	Accessible(ManagedObject unitRight, final ProfileManager profileManager, Locale locale) {
		this.unitRight = unitRight;
		this.profileManager = profileManager;
		this.locale = locale;
	}

	@Override
	public boolean isAllowed() {
		// RESTRICTED_ACCESS and FULL_ACCESS both pass, and so does a null level. The constant
		// comes first, so null does not throw.
		return !ProfileManager.NO_ACCESS.equals(profileManager.getAccess(unitRight));
	}
	
	@Override
	public String getFailedMessageAsString() {
		final MoStringifier stringifier = TypeStringifiers.getStringifier(unitRight.getObjectType());
		// A new MoSet is built on every call, in both message methods.
		final String name = stringifier.toString(unitRight, MoSetBuilder.init(locale).getMoSet());
		final Message message = Message.error("msg.not.accessible").set("RIGHT", name);
		return message.toString();
	}
	
	@Override
	public Message getFailedMessage(String userName) {
		final MoStringifier stringifier = TypeStringifiers.getStringifier(unitRight.getObjectType());
		final String name = stringifier.toString(unitRight, MoSetBuilder.init(locale).getMoSet());
		return Message.error("msg.not.accessible.for.user").set("RIGHT", name).set("USER", userName);
	}
}
