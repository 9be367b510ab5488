/*
 * Carries one benchmark official-numbers calculation between caller and executor. The constructor
 * stores the request parameters, and getArgumentsImpl serializes them as five objects through
 * Arguments; the executing side rebuilds them with Arguments(byte[]). The executor encodes its
 * answer with serializeResults as the calculation date followed by AggregatedBenchmarkData MOs.
 * processOperationResult decodes that same layout into calculDate and resultList, which the
 * getters return, and both getters give null until it has run.
 */
package com.brabetor.interfaces.eqafia.operations;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Opération "Benchmark Official Numbers".
 *
 * <p>Les arguments du calcul des chiffres officiels par benchmark sont regroupés en un seul argument
 * sérialisé en byte[] pour l'appel à l'opération.</p>
 *
 * <p>Les résultats de l'opération sont une liste d'AggregatedBenchmarkData précédée de la date de calcul.</p>
 *
 */
public class BenchmarkOfficialNumbersOperationContext extends AbstractMoOperationContext {


    /**
     * Request parameters, fixed at construction and read only when getArgumentsImpl serializes
     * them.
     */
    private final Integer benchId;
    private final Integer classifId;
    private final Date date;
    private final Integer mode;
    private final String language;

    /**
     * Filled only by processOperationResult; both stay null before it runs.
     */
    private MoList resultList;
    private Date calculDate;

    /**
     * Constructeur.
     *
     * @param benchId     benchmark id
     */
    public BenchmarkOfficialNumbersOperationContext(Integer benchId, Integer classifId, Date date, Integer mode,
        String language, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.BMK_OFFICIAL_NUMBERS_CALCULATION, errorCallback);
        this.benchId = benchId;
        this.classifId = classifId;
        this.date = date;
        this.mode = mode;
        this.language = language;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // The five values are written as objects in the order benchId, classifId, mode, date,
        // language, which is the order Arguments(byte[]) reads them back; note that Arguments
        // takes mode before date, unlike this class's constructor.
        return (new Arguments(benchId, classifId, mode, date, language)).serialise();
    }

    /**
     * Traitement du résultat (sérialisé).
     *
     * @param result résultat de l'opération (sérialisé)
     */
    @Override
    public void processOperationResult(byte[] result) {
        // Only AggregatedBenchmarkData is registered here, so the serialized MOs are resolved
        // against that single type.
        ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init()
            .add(AggregatedBenchmarkDataType.INSTANCE)
            .getRepository();
        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
            // The date is read first because serializeResults writes it before the MOs.
            calculDate = (Date) objectInputStream.readObject();
            resultList = new MoList();
            boolean hasMore = true;
            // Reads MOs into the same resultList, call after call, until the serializer returns
            // false.
            while (hasMore) {
                hasMore = MoSerializer.deserialize(objectInputStream, repository, resultList);
            }
        });
    }

    /**
     * @param resultMos MO Aggregated Benchmark Data
     */
    public static byte[] serializeResults(Date calculDate, List<ManagedObject> resultMos) throws ApplicationException {
        // Executor-side counterpart of processOperationResult: it writes the calculation date,
        // then the MOs with every field of the AggregatedBenchmarkData type.
        return SerializationUtils.serializeInByteArray(objectOutputStream -> {
            objectOutputStream.writeObject(calculDate);
            MoSerializer.serialize(objectOutputStream, AggregatedBenchmarkDataType.INSTANCE,
                AggregatedBenchmarkDataType.INSTANCE.getFields(), resultMos, false
            );
        });
    }

    public List<ManagedObject> getResultMos() {
        return resultList;
    }

    public Date getCalculDate() {
        return calculDate;
    }


    /**
     * Classe d'argument.
     */
    public static class Arguments {

        // utilisée à des fins de s/d
        public Integer benchId;
        public Integer classifId;
        public Integer mode;
        public Date    date;
        public String  language;

        /**
         * Rebuilds the arguments on the executing side. Each cast relies on the exact write order
         * of serialise, so adding or reordering a value means changing both methods together.
         */
        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                benchId = (Integer) inputStream.readObject();
                classifId = (Integer) inputStream.readObject();
                mode = (Integer) inputStream.readObject();
                date = (Date) inputStream.readObject();
                language = (String) inputStream.readObject();
            });
        }

        private Arguments(Integer benchId, Integer classifId, Integer mode, Date date , String language) {
            this.benchId = benchId;
            this.classifId = classifId;
            this.mode = mode;
            this.date = date;
            this.language = language;
        }

        /**
         * Package-private, so only code in this package, such as the outer context, produces the
         * byte form.
         */
        byte[] serialise() throws IOException {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> {
                objectOutputStream.writeObject(benchId);
                objectOutputStream.writeObject(classifId);
                objectOutputStream.writeObject(mode);
                objectOutputStream.writeObject(date);
                objectOutputStream.writeObject(language);
            });
        }
    }

}
