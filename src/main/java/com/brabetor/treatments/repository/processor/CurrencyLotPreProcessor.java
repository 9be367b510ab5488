/*
 * Expands a currency-lot treatment into one parallel child per currency in the lot. Unlike the
 * sentinel-based processors, resolve expands on every call. It names the sequence after the lot,
 * resolves the lot's currencies through CurrencyLotCompositionService taken from the services
 * repository, and sorts them. It then hands each currency id to SequencePreProcessorUtils to build
 * the child record under the configured signature.
 */
package com.brabetor.treatments.repository.processor;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.functionaltools.lotcomposition.CurrencyLotCompositionService;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CurrencyLotPreProcessor implements SequencePreProcessor {

    private final LinkField lotIdField;
    private final LinkField idField;
    private final int signatureId;
    private final Db db;
    private final ServicesRepository servicesRepository;

    /**
     * lotIdField is read from the parent record. idField, lotIdField and signatureId are passed
     * unchanged to the shared child builder.
     */
    public CurrencyLotPreProcessor(LinkField lotIdField, LinkField idField, int signatureId, ServicesRepository servicesRepository, Db db) {
        this.lotIdField = lotIdField;
        this.idField = idField;
        this.signatureId = signatureId;
        this.servicesRepository = servicesRepository;

        this.db = db;
    }

    @Override
    public Sequence resolve(ManagedObject treatmentLotMo, Long taskExecId, int userId) throws MessageException {
        Integer currencyLotId = treatmentLotMo.get(lotIdField);

        Collection currencyLotMos = AuthorizedMoRetriever.executeAsMoList(CurrencyLotType.INSTANCE, Constraints.equal(CurrencyLotType.ID, currencyLotId), userId, db);

        // Fallback name when the user cannot see the lot or it does not exist. A lot id of 7 gives
        // "7". A null lot id gives "null" through string concatenation.
        String lotName = "" + currencyLotId;
        if (!currencyLotMos.isEmpty()) {
            ManagedObject currencyLotMo = (ManagedObject) currencyLotMos.iterator().next();
            lotName = currencyLotMo.get(CurrencyLotType.NAME);
        }

        CurrencyLotCompositionService currencyLotCompositionService = servicesRepository.get(CurrencyLotCompositionService.class);
        // The lot composition is resolved for userId, separately from the lot lookup above. An
        // invisible lot can therefore still yield currencies.
        List<Integer> currencyIds = currencyLotCompositionService.resolve(currencyLotId, userId);

        // Sorting in ascending order makes the children be added in currency-id order, whatever
        // order the service returns.
        Collections.sort(currencyIds);
        SequencialTreatments sequencialTreatments = SequenceBuilder.init(lotName, treatmentLotMo, taskExecId);
        ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();

        // With no currencies, the empty parallel block is still closed before the sequential
        // builder's result is returned. The caller thus gets a named but empty sequence instead of
        // null.
        if (currencyIds.isEmpty()) {
            parallelTreatments.endParallel();
            return sequencialTreatments.get();
        }

        for (Integer currencyId : currencyIds) {
            ManagedObject execMo = SequencePreProcessorUtils.createInternalExecMo(currencyId, treatmentLotMo, idField, lotIdField, signatureId);
            parallelTreatments.addTreatment(execMo);
        }
        return parallelTreatments.endParallel().get();
    }
}
