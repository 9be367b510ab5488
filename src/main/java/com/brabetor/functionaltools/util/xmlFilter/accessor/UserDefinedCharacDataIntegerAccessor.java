/*
 * Fetches a portfolio's free value for one typogen type id and round-trips it as decimal text; in
 * XML it identifies itself by that id rather than by a field name.
 */
package com.brabetor.functionaltools.util.xmlFilter.accessor;

import java.util.Date;

public class UserDefinedCharacDataIntegerAccessor implements XmlDataAccessor<Integer>{

	private final Integer typogenTypeId;
	private final EntityMoProvider entityMoProvider;

	public UserDefinedCharacDataIntegerAccessor(final Integer typogenTypeId, final EntityMoProvider entityMoProvider) {
        this.typogenTypeId = typogenTypeId;
        this.entityMoProvider = entityMoProvider;
    }

	@Override
	public Integer getValue(final Integer portfolioId, final Integer portfShareId, final Date date) {
        // portfShareId is ignored. The portfolio id, type id and date go straight to the provider,
        // so with EntityMoProvider.NULL this throws InvalidCodeException.
        return entityMoProvider.getPortfolioFreeValue(portfolioId, typogenTypeId, date);
    }

	@Override
	public String getCharacType() {
		return XmlConstants.UNLIMITED_CHARAC;
	}

	@Override
	public String getAttributeFieldName() {
        // Same text as XmlConstants.TYPOGEN_TYPE, written literally here.
        return "typogenTypeId";
	}

	@Override
	public String getFieldName() {
		// String concatenation turns the id into text, e.g. 42 gives "42", and a null id gives
		// "null".
		return ""+typogenTypeId;
	}

	@Override
	public String stringifyValue(final Integer value) {
        return value == null
                ? "null"
                : value.toString();
    }

	@Override
	public Integer parseValue(final String value) {
        return "null".equals(value)
                ? null
                : Integer.valueOf(value);
    }

}
