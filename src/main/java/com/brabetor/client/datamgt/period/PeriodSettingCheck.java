/*
 * Rejects period settings that reuse a code. For each changed setting it looks for another setting
 * with the same EXT_CODE but a different ID, and if one exists it reports an error on the code
 * field with the code filled in.
 */
package com.brabetor.client.datamgt.period;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractChangeMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.period.PeriodSettingType;

class PeriodSettingCheck extends AbstractChangeMoCheck {
	@Override
	public ObjectType getTargetType() {
		return PeriodSettingType.INSTANCE;
	}

	@Override
	public ObjectType[] getOtherExpectedTypes() {
		return new ObjectType[0];
	}


	@Override
	protected void processChangedMo(ManagedObject mo, ReadOnlyMoSet moSet, MoReport report) {

		String code = mo.get(PeriodSettingType.EXT_CODE);
		Integer moId = mo.get(PeriodSettingType.ID);
		// Excluding the setting's own ID keeps it from matching itself; a single match is enough
		// for the error.
		MoList periodSettingMos = moSet.getAll(PeriodSettingType.INSTANCE, new AndFilter(
				new MoFieldFilter(PeriodSettingType.EXT_CODE, code),
				new MoFieldExcludedFilter(PeriodSettingType.ID, moId)));

		ManagedObject periodSettingMo = periodSettingMos.getFirstOrNull();
		if (periodSettingMo != null) {
			report.addMessage(mo.getKey(), PeriodSettingType.EXT_CODE,
					Message.error("msg.period.settings.code.already.used").set("CODE", code));
		}
	}

	@Override
	public void reset() {

	}
}
