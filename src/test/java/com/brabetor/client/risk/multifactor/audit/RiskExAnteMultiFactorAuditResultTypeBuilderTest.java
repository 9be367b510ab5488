/*
 * Feeds a MultiFactorAuditOperationContext a hand-built serialized result that has no risk factor.
 * It then runs the security-audit result builder over an empty MoList and checks that exactly one
 * row of the builder's object type lands in the set builder.
 */
package com.brabetor.client.risk.multifactor.audit;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.risk.operations.multifactor.MultiFactorAuditOperationContext;
import com.brabetor.metamodel.risk.RiskFactorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.junit.Test;

public class RiskExAnteMultiFactorAuditResultTypeBuilderTest {

	@Test
	public void securityAuditWithoutCurrencyFactorBuildsItsRows() {
		// The two dates are the epoch and one day later, 86400000 ms.
		MultiFactorAuditOperationContext context = new MultiFactorAuditOperationContext(1, 2, 3, new Date(0), new Date(86400000L), 4,
				MoOperationErrorCallback.EMPTY);
		// No risk factor, so no currency factor and no exchange rate.
		context.processOperationResult(SerializationUtils.serializeInByteArray(out -> {
			// The stream holds, in this sequence: an empty RiskFactorType list, a null, and a list
			// of the same two dates. Then come several lists, two doubles, an empty Double list
			// and an empty Integer set.
			MoSerializer.serialize(out, RiskFactorType.INSTANCE, Collections.emptyList(), false);
			out.writeObject(null);
			out.writeObject(new ArrayList<>(Arrays.asList(new Date(0), new Date(86400000L))));
			out.writeObject(new ArrayList<>());
			out.writeObject(new ArrayList<>(Arrays.asList(0.02)));
			out.writeObject(new ArrayList<>());
			out.writeObject(new ArrayList<>());
			out.writeObject(new ArrayList<>(Arrays.asList(0.01)));
			out.writeObject(0.1);
			out.writeObject(0.2);
			out.writeObject(new ArrayList<Double>());
			out.writeObject(new HashSet<Integer>());
		}));
		// The security-audit builder is created over an empty MoList.
		RiskExAnteMultiFactorAuditResultTypeBuilder builder = RiskExAnteMultiFactorAuditResultTypeBuilder.initForSecurityAudit(new MoList());
		MoSetBuilder moSetBuilder = MoSetBuilder.init(Locale.ENGLISH);

		builder.createAuditResultMos(moSetBuilder, context);

		// One row is built even though no factor exists.
		assertEquals(1, moSetBuilder.getMoSet().getAll(builder.getObjectType()).size());
	}
}
