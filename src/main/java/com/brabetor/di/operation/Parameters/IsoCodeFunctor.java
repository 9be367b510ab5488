/*
 * Supplies the "isoCode" parameter by reading the LANG_DEFAULT row of the parameter table and
 * returning its value, falling back to the JVM's default locale language when the row or its value
 * is missing.
 */
package com.brabetor.di.operation.Parameters;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.operation.ParameterFunctor;
import com.brabetor.metamodel.functions.treatment.DrimParamType;

import java.util.Locale;

public class IsoCodeFunctor implements ParameterFunctor {

	/**
	 * Shared single instance; the private constructor keeps callers on it.
	 */
	public static final ParameterFunctor INSTANCE = new IsoCodeFunctor();

	private IsoCodeFunctor() {

	}

	@Override
	public String getName() {
		return "isoCode";
	}

	@Override
	public String getValue(Integer sessionId, Db db) {
		final MoList mos = db.getQueryBuilder(DrimParamType.INSTANCE, Constraints.equal((Field) DrimParamType.PARAMETER, "LANG_DEFAULT")).selectAll().getQuery()
				.executeAsMoList();
		final ManagedObject defaultLangMo = mos.getFirstOrNull();
		// No row, or an empty value, takes the fallback; with a default locale of fr_FR that
		// yields "fr".
		if (defaultLangMo == null || StringUtils.isEmptyString((String) defaultLangMo.get((Field) DrimParamType.VALUE))) {
			return Locale.getDefault().getLanguage();
		}
		return (String) defaultLangMo.get((Field) DrimParamType.VALUE);
	}

}
