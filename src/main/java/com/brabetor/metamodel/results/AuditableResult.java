/*
 * Lists the fields a result type exposes for running date, user, instrument, portfolio, benchmark,
 * configuration and instrument release number, plus its ObjectType.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public interface AuditableResult {

    public static final KeyInfo ROOT_ID = TypeKeyInfoGenerator.createKey();
    /**
     * ID reuses ROOT_ID, typed as KeyInfo<AuditableResult>, so both constants name one key.
     */
    public static final KeyInfo<AuditableResult> ID = ROOT_ID;

    public ObjectType getObjectType();

    public DateField getRunningDateField();

    public LinkField getUserField();

    public LinkField getInstrumentField();

    public LinkField getPortfolioField();

    public LinkField getBenchmarkField();

    public LinkField getConfigurationField();

    public IntegerField getInstrReleaseNumberField();
}
