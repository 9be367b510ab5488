/*
 * Stand-in of the application server (the client's host, which is not part of this code): the extended
 * model reads of its AdministrationService.
 */
package standin.server;

import com.brabetor.metamodel.ExtendedModelHandlerFromFile;

/**
 * The extended model and its views are the files that the server's system properties name
 * ({@link ExtendedModelHandlerFromFile}); none gives the empty document, which the client reads as no
 * extended type and no view.
 */
public class StandInAdministrationService {

	public String getExtendedModelXml() {
		return ExtendedModelHandlerFromFile.readXmlFile();
	}

	public String getExtendedModelViews() {
		return ExtendedModelHandlerFromFile.readViewXmlFile();
	}
}
