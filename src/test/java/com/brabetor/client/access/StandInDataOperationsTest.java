/*
 * Starts one StandInTestServer for the whole class, stores rows through its MoService, then runs
 * operation contexts through the client's MoAccessProxy and checks what each context holds
 * afterwards. store turns each ManagedObject into create and update changes in a MoSet and applies
 * them as one serialized change set. The reports folder is a temporary directory named in a system
 * property before the server is built, and the template test writes a report design there. Every
 * context gets FAIL as its error callback, so an operation error fails the test.
 */
package com.brabetor.client.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetImpl;
import com.brabetor.core.mo.utils.serializer.MoChangeSetSerializer;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.ws.interfaces.MoService;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.operations.DEPreviewExtractOpContext;
import com.brabetor.interfaces.dataextract.operations.DEReadFormatOpContext;
import com.brabetor.interfaces.dataextract.operations.ExportParamType;
import com.brabetor.interfaces.datamgt.operations.benchmark.BenchmarkConstituentCheckOperationContext;
import com.brabetor.interfaces.reporting.operations.TemplateFullInformationContext;
import com.brabetor.interfaces.reporting.operations.TemplateListOperationContext;
import com.brabetor.interfaces.reporting.types.TemplateInformation;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.StandInSettings;

/**
 * Operations of the stand-in server read back by their contexts through the client's MoAccessProxy.
 */
public class StandInDataOperationsTest {
	/**
	 * Rethrows any operation error as an AssertionError carrying it.
	 */
	private static final MoOperationErrorCallback FAIL = e -> {
		throw new AssertionError(e);
	};
	/**
	 * Shared by all tests. Rows stored by one test are not removed before the next.
	 */
	private static StandInTestServer standIn;
	private static Path reports;
	private static MoService moService;
	private static MoAccessProxy moAccess;
	private static int userId;

	@BeforeClass
	public static void startServer() throws Exception {
		// Named in the system property before the server is constructed.
		reports = Files.createTempDirectory("standin-reports");
		System.setProperty(StandInSettings.REPORTS, reports.toString());
		standIn = new StandInTestServer("standin-data-test");
		moService = standIn.moService;
		moAccess = standIn.moAccess();
		userId = standIn.userId;
	}

	@AfterClass
	public static void stopServer() {
		standIn.stop();
		System.clearProperty(StandInSettings.REPORTS);
	}

	/**
	 * Creates each row's key in a new MoSet, then sets every non-key field whose value is not
	 * null. All rows are sent in one serialized change set under userId.
	 */
	private static void store(ManagedObject... mos) throws Exception {
		MoSet moSet = new MoSetImpl();
		for (ManagedObject mo : mos) {
			moSet.create(mo.getKey());
			for (Field field : mo.getObjectType().getFields()) {
				// Key fields are already given by create, and null values are not sent.
				if (!mo.getObjectType().getKeyFields().contains(field) && mo.get(field) != null) {
					moSet.update(mo.getKey(), field, mo.get(field));
				}
			}
		}
		moService.applyChanges(MoChangeSetSerializer.serialize(moSet), userId, null);
	}

	@Test
	public void aSubBenchmarkThatContainsItsParentIsReportedAndAnotherIsNot() throws Exception {
		Date begin = new Date(0);
		// The stored definition of benchmark 1 has benchmark 2 as its entity.
		store(ManagedObjectBuilder.initWithDefaultValues(BenchmarkDefinitionType.INSTANCE).set(BenchmarkDefinitionType.BENCHMARK_ID, 1)
				.set(BenchmarkDefinitionType.ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK).set(BenchmarkDefinitionType.ENTITY_ID, 2).set(BenchmarkDefinitionType.BEGIN_DATE, begin).getMo());

		// Checks benchmark 2 against two sub-benchmarks: 1, whose stored definition holds 2, and
		// 3, which has no stored definition.
		BenchmarkConstituentCheckOperationContext context = new BenchmarkConstituentCheckOperationContext(2, FAIL);
		context.addConstituent(1, TEntityTypeType.BENCHMARK, begin);
		context.addConstituent(3, TEntityTypeType.BENCHMARK, begin);
		moAccess.runOperation(context);

		// A single message, keyed by the definition whose entity is benchmark 1.
		assertEquals(1, context.getMessages().size());
		Key reported = context.getMessages().keySet().iterator().next();
		assertEquals(1, (int) reported.getValue(BenchmarkDefinitionType.ENTITY_ID));
		assertEquals("msg.benchmarkDefinition.invalidSubBenchmark", context.getMessages().get(reported).getKey());
	}

	@Test
	public void aFormatOnTheHoldingUniverseReadsBackTypedAndPreviewsItsFilteredOrderedRows() throws Exception {
		Date day = new Date(0);
		// Three instruments of portfolio 1 on the same day, with quantities 5, 20 and 12.
		store(holding(1, day, 5d), holding(2, day, 20d), holding(3, day, 12d));
		// Exports only quantity, under header Qty, and keeps rows above the MIN prompt, whose
		// default is 10. instrId is not exported, and rows are ordered by quantity, highest first.
		String xml = "<format code='H' name='H' universe='Holding'><prompts><prompt name='MIN' type='DOUBLE' promptTypeId='1' defaultValue='10'/></prompts>"
				+ "<fields><field uniqueName='quantity' isExported='true' isGroupBy='false' header='Qty' variable=''><filter><greater value='MIN'/></filter></field>"
				+ "<field uniqueName='instrId' isExported='false' isGroupBy='false' header='' variable=''/></fields>"
				+ "<orderBy><field uniqueName='quantity' asc='false'/></orderBy></format>";

		// Read with an empty prompt map.
		DEReadFormatOpContext read = DEReadFormatOpContext.initWithPromptValues(7, xml, Collections.emptyMap(), FAIL);
		moAccess.runOperation(read);
		MoList fieldMos = read.getResults().filter(DEGfxFormatSelectedFieldType.INSTANCE);
		// The typed read is expected to give quantity the DOUBLE data type and to mark the
		// unexported instrId hidden.
		assertEquals(DataType.DOUBLE, fieldMos.findMo(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME, "quantity").get(DEGfxFormatSelectedFieldType.TYPE_ID));
		assertEquals(Boolean.TRUE, fieldMos.findMo(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME, "instrId").get(DEGfxFormatSelectedFieldType.IS_HIDDEN));

		// MAX_ROWS 10 is above the three stored rows, so the limit cuts nothing.
		ManagedObject exportParamMo = ManagedObjectBuilder.initWithDefaultValues(ExportParamType.INSTANCE).set(ExportParamType.WITH_FORMAT, false)
				.set(ExportParamType.MAX_ROWS, 10).getMo();
		// With no prompt values, MIN is expected to take its default of 10.
		DEPreviewExtractOpContext preview = new DEPreviewExtractOpContext(xml, Collections.emptyMap(), Locale.ENGLISH, FAIL, exportParamMo);
		moAccess.runOperation(preview);
		assertEquals("Qty", preview.getHeaders()[0]);
		// 5 is not greater than 10 and drops out, while 20 and 12 remain in descending order.
		assertEquals(2, preview.getValues().length);
		assertEquals(20d, preview.getValues()[0][0]);
		assertEquals(12d, preview.getValues()[1][0]);
	}

	/**
	 * All holdings share portfolio 1 and HOLD_TYPE_ID 1; only the instrument and the quantity
	 * vary.
	 */
	private static ManagedObject holding(int instrumentId, Date date, double quantity) {
		return ManagedObjectBuilder.initWithDefaultValues(ATTRHoldingType.INSTANCE).set(ATTRHoldingType.PORTFOLIO_ID, 1).set(ATTRHoldingType.INSTR_ID, instrumentId)
				.set(ATTRHoldingType.DATE, date).set(ATTRHoldingType.HOLD_TYPE_ID, 1).set(ATTRHoldingType.QUANTITY, quantity).getMo();
	}

	@Test
	public void aReportDesignIsListedInItsCategoryAndGivesItsParametersAsPrompts() throws Exception {
		// The test expects the folder under BIRT, Performance, to become the design's category
		// name.
		Path category = Files.createDirectories(reports.resolve("BIRT").resolve("Performance"));
		// A design with one date parameter, END_DATE.
		Files.write(category.resolve("monthly.rptdesign"), ("<report><parameters><scalar-parameter name='END_DATE'><property name='dataType'>date</property>"
				+ "</scalar-parameter></parameters></report>").getBytes(StandardCharsets.UTF_8));

		// Only this test writes into the class's reports folder, so exactly one MO_BIRT template
		// is expected.
		TemplateListOperationContext list = new TemplateListOperationContext(TTemplateTypeType.MO_BIRT.getId(), FAIL);
		moAccess.runOperation(list);
		assertEquals(1, list.getResults().getCount());
		TemplateInformation document = list.getResults().get(0);
		assertEquals(Collections.singletonList("Performance"), document.getCategoryNames());

		// Asks for details by the BirtPath that the listing returned.
		TemplateFullInformationContext details = new TemplateFullInformationContext(TTemplateTypeType.MO_BIRT.getId(), document.getBirtPath(), FAIL);
		moAccess.runOperation(details);
		// The report name is the file name without its extension, and the parameter comes back as
		// a variable with a non-zero field type id.
		assertEquals(Collections.singletonList("monthly"), details.getResults().getReports());
		assertEquals("END_DATE", details.getResults().getVariables().get(0).getVariableName());
		assertTrue(details.getResults().getVariables().get(0).getFieldTypeId() != 0);
	}
}
