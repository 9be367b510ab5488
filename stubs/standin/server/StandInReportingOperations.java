/*
 * Stand-in of the application server (the client's host, which is not part of this code): the
 * MoService.run operations of reporting.
 */
package standin.server;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.interfaces.reporting.operations.AuditDetailsCreationOperationContext;
import com.brabetor.interfaces.reporting.operations.CheckBirtRepositoryOperationContext;
import com.brabetor.interfaces.reporting.operations.CopyReportOperationContext;
import com.brabetor.interfaces.reporting.operations.FormatGenerationOperationContext;
import com.brabetor.interfaces.reporting.operations.LoadPdfOperationContext;
import com.brabetor.interfaces.reporting.operations.ReportingCheckOperationContext;
import com.brabetor.interfaces.reporting.operations.TemplateFullInformationContext;
import com.brabetor.interfaces.reporting.operations.TemplateListOperationContext;
import com.brabetor.interfaces.reporting.types.TemplateFullInformation;
import com.brabetor.interfaces.reporting.types.TemplateInformation;
import com.brabetor.interfaces.reporting.types.TemplateList;
import com.brabetor.interfaces.reporting.types.Variable;
import com.brabetor.interfaces.reporting.types.checks.ResultBuilder;
import com.brabetor.interfaces.reporting.types.inputdata.InputDataImpl;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The report documents are the files of the folder of the setting {@link StandInSettings#REPORTS}:
 * in the sub-folder named by the template type (BIRT, VRS...), each file is a document whose
 * categories are the sub-folders it lies in and whose path there is its BIRT path. A document's
 * details are its one report, named by the document, and the prompts its report design declares
 * (scalar-parameter elements). The report files that the client loads or copies are paths in the same
 * folder. Generating reports is the work of a report engine that the code does
 * not hold: a template's report in a format (the Reporter's View) is an execution of the template's
 * report generation treatment ended at once on error ({@link StandInTreatmentLaunches}); the
 * asynchronous generations, their downloads and their workflow validation have no handler here and
 * get the stand-in's empty answer, which their contexts read as no execution and no report.
 */
public class StandInReportingOperations {

	public static void register(Map<OperationConstants, StandInOperation> operations) {
		Path folder = Paths.get(new StandInSettings().getReportsFolder()).toAbsolutePath().normalize();
		operations.put(OperationConstants.TEMPLATE_LIST_OPERATION, (arguments, userId) -> SerializationUtils.serializeInByteArray(
				new TemplateList(documents(folder, new TemplateListOperationContext.TemplateListArgument(arguments).getTemplateTypeId()))));
		operations.put(OperationConstants.TEMPLATE_FULL_INFORMATION_OPERATION, (arguments, userId) -> details(folder, arguments));
		operations.put(OperationConstants.CHECK_BIRT_REPOSITORY_OPERATION, (arguments, userId) -> CheckBirtRepositoryOperationContext.serializeData(
				new TemplateList(documents(folder, TTemplateTypeType.MO_BIRT.getId()))));
		operations.put(OperationConstants.LOAD_PDF_OPERATION, (arguments, userId) -> {
			Path file = inFolder(folder, LoadPdfOperationContext.getFileName(arguments));
			return file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
		});
		operations.put(OperationConstants.COPY_REPORT_OPERATION, (arguments, userId) -> copyReport(folder, arguments));
		operations.put(OperationConstants.REPORTING_CHECK_OPERATION, StandInReportingOperations::check);
		operations.put(OperationConstants.AUDIT_DETAILS_CREATION_OPERATION, StandInReportingOperations::createAudit);
		operations.put(OperationConstants.PDF_FUSION_OPERATION, (arguments, userId) -> SerializationUtils.serializeInByteArray(new InputDataImpl()));
		operations.put(OperationConstants.FORMAT_GENERATION_OPERATION, StandInReportingOperations::generateFormat);
	}

	private static String typeName(Integer templateTypeId) {
		for (ManagedObject typeMo : TTemplateTypeType.INSTANCE.getInitialMos()) {
			if (typeMo.get(TTemplateTypeType.ID).equals(templateTypeId)) {
				return typeMo.get(TTemplateTypeType.NAME);
			}
		}
		return null;
	}

	/** The file at the relative path in the folder; null for a path out of it. */
	private static Path inFolder(Path folder, String relativePath) {
		if (relativePath == null) {
			return null;
		}
		Path file = folder.resolve(relativePath).normalize();
		return file.startsWith(folder) ? file : null;
	}

	/**
	 * The documents of the template type, sorted by path, each with its owner and its BIRT path.
	 */
	private static List<TemplateInformation> documents(Path folder, Integer templateTypeId) throws IOException {
		String typeName = typeName(templateTypeId);
		Path typeFolder = typeName == null ? null : inFolder(folder, typeName);
		if (typeFolder == null || !Files.isDirectory(typeFolder)) {
			return new ArrayList<>();
		}
		List<Path> files;
		try (Stream<Path> walk = Files.walk(typeFolder)) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		List<TemplateInformation> documents = new ArrayList<>();
		for (Path file : files) {
			Path relative = typeFolder.relativize(file);
			List<String> categoryNames = new ArrayList<>();
			for (int i = 0; i < relative.getNameCount() - 1; i++) {
				categoryNames.add(relative.getName(i).toString());
			}
			TemplateInformation document = new TemplateInformation(documentName(file), categoryNames, Files.getOwner(file).getName(), null, null, null,
					relative.toString());
			document.setHasError(parameters(file) == null);
			documents.add(document);
		}
		return documents;
	}

	private static String documentName(Path file) {
		String name = file.getFileName().toString();
		int extension = name.lastIndexOf('.');
		return extension > 0 ? name.substring(0, extension) : name;
	}

	/**
	 * The document at the BIRT path: its report, named by the document, and its report design's
	 * parameters as prompts.
	 */
	private static byte[] details(Path folder, byte[] arguments) throws IOException {
		TemplateFullInformationContext.TemplateFullInformationArgument args = new TemplateFullInformationContext.TemplateFullInformationArgument(arguments);
		String typeName = typeName(args.getTemplateTypeId());
		Path typeFolder = typeName == null ? null : inFolder(folder, typeName);
		Path file = typeFolder == null ? null : inFolder(typeFolder, args.getTemplateName());
		if (file == null || !Files.isRegularFile(file)) {
			throw new IOException("No document " + args.getTemplateName() + " among the " + typeName + " documents of " + folder);
		}
		List<Variable> variables = parameters(file);
		List<String> paths = documents(folder, args.getTemplateTypeId()).stream().map(TemplateInformation::getBirtPath).collect(Collectors.toList());
		return SerializationUtils.serializeInByteArray(new TemplateFullInformation(paths.indexOf(typeFolder.relativize(file).toString()), documentName(file),
				Collections.singletonList(documentName(file)), variables == null ? new ArrayList<>() : variables));
	}

	/**
	 * The scalar parameters of a report design (name, data type, hidden, default value); none for a
	 * file that is no XML document, null for an XML document that cannot be read.
	 */
	private static List<Variable> parameters(Path file) {
		List<Variable> variables = new ArrayList<>();
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			root = builder.parse(file.toFile()).getDocumentElement();
		} catch (Exception e) {
			return isXml(file) ? null : variables;
		}
		NodeList parameters = root.getElementsByTagName("scalar-parameter");
		for (int i = 0; i < parameters.getLength(); i++) {
			Element parameter = (Element) parameters.item(i);
			String dataType = "string";
			boolean hidden = false;
			String defaultValue = null;
			NodeList children = parameter.getElementsByTagName("*");
			for (int j = 0; j < children.getLength(); j++) {
				Element child = (Element) children.item(j);
				String name = child.getAttribute("name");
				if ("dataType".equals(name)) {
					dataType = child.getTextContent().trim();
				} else if ("hidden".equals(name)) {
					hidden = Boolean.parseBoolean(child.getTextContent().trim());
				} else if ("defaultValue".equals(name)) {
					defaultValue = child.getTextContent().trim();
				}
			}
			variables.add(new Variable(fieldTypeId(dataType), parameter.getAttribute("name"), hidden, defaultValue));
		}
		return variables;
	}

	private static boolean isXml(Path file) {
		try {
			byte[] start = Files.readAllBytes(file);
			return new String(start, 0, Math.min(start.length, 64), java.nio.charset.StandardCharsets.UTF_8).trim().startsWith("<");
		} catch (IOException e) {
			return false;
		}
	}

	/** The field type of a report design's data type (string, integer, float, decimal, date...). */
	private static int fieldTypeId(String dataType) {
		switch (dataType) {
			case "integer":
				return TFieldTypeType.INTEGER_ID;
			case "float":
			case "decimal":
				return TFieldTypeType.DOUBLE_ID;
			case "boolean":
				return TFieldTypeType.BOOLEAN_ID;
			case "date":
				return TFieldTypeType.DATE_ID;
			case "dateTime":
				return TFieldTypeType.TIMESTAMP_ID;
			default:
				return TFieldTypeType.STRING_ID;
		}
	}

	/**
	 * Copies a report of the folder to another path of the folder.
	 */
	private static byte[] copyReport(Path folder, byte[] arguments) throws Exception {
		CopyReportOperationContext args = CopyReportOperationContext.extractFileNames(arguments);
		Path source = inFolder(folder, args.getSourceFileName());
		Path target = inFolder(folder, args.getTargetFileName());
		if (source == null || target == null || !Files.isRegularFile(source)) {
			throw new IOException("No report " + args.getSourceFileName() + " to copy in " + folder);
		}
		Files.createDirectories(target.getParent());
		Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
		return new byte[0];
	}

	/**
	 * The checks of the generation or of the template: the code holds no check of their
	 * documents, so the result names the checked entity and holds no error.
	 */
	private static byte[] check(byte[] arguments, int userId) throws Exception {
		ReportingCheckOperationContext.Argument args = new ReportingCheckOperationContext.Argument(arguments);
		ResultBuilder results = new ResultBuilder();
		try (Db db = DbFactory.getDb()) {
			if (args.getGenerationId() != null) {
				results.enterGeneration(args.getGenerationId(), name(db, RepGenerationType.INSTANCE, RepGenerationType.ID, RepGenerationType.NAME, args.getGenerationId()));
				results.leave();
			}
			if (args.getTemplateId() != null) {
				results.enterTemplate(args.getTemplateId(), name(db, RepTemplateType.INSTANCE, RepTemplateType.ID, RepTemplateType.NAME, args.getTemplateId()));
				results.leave();
			}
		}
		return SerializationUtils.serializeInByteArray(results.get());
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static String name(Db db, ObjectType objectType, com.brabetor.core.metamodel.Field idField, com.brabetor.core.metamodel.Field nameField, Integer id) {
		ManagedObject mo = db.getQueryBuilder(objectType, Constraints.equal(idField, id)).select(nameField).getQuery().executeAsMoList().getFirstOrNull();
		return mo == null ? null : (String) mo.get(nameField);
	}

	/**
	 * A new audit of the generation, started now by the user, for its run on the new values.
	 */
	private static byte[] createAudit(byte[] arguments, int userId) throws Exception {
		Integer generationId = new AuditDetailsCreationOperationContext.Argument(arguments).getNewValuesDataStructure().getGenerationId();
		try (Db db = DbFactory.getDb()) {
			int auditId = db.getNextId(RepAuditType.INSTANCE, 1);
			CreateBuilder createBuilder = db.getCreateBuilder(RepAuditType.INSTANCE);
			createBuilder.insert(RepAuditType.ID, auditId);
			createBuilder.insert(RepAuditType.GENERATION_ID, generationId);
			createBuilder.insert(RepAuditType.START_DATE, new Date());
			createBuilder.insert(RepAuditType.USER_ID, userId);
			createBuilder.getCreator().create();
			db.commit();
			return AuditDetailsCreationOperationContext.serializeData(auditId);
		}
	}

	/**
	 * The report of a template in a format, as the Reporter's View asks it: the execution of the
	 * template's report generation treatment (Quick Reporting, on the template), ended at once on
	 * error, since the stand-in renders no report.
	 */
	private static byte[] generateFormat(byte[] arguments, int userId) throws Exception {
		Integer templateId = new FormatGenerationOperationContext.FormatOperationArgument(arguments).getReportId();
		return FormatGenerationOperationContext.serializeResult(StandInTreatmentLaunches.launch(TreatmentDefinitionInstances.MO_REPORT_FROM_TEMPLATE.getId(),
				new Integer[]{TEntityTypeType.REPORTING_TEMPLATE, templateId}, "renders no report", null));
	}
}
