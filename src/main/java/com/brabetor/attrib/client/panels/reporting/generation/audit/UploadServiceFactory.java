/*
 * Supplies the upload strategy used by UploadAction; createUploadService returns only the
 * attachment implementation, which sends a local file to a target directory under a given file
 * name. The checked BsmApplicationException is wrapped in RuntimeException so UploadService
 * declares no checked exception, and callers catch it as a plain Exception.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.wservices.DocumentInfo;
import com.brabetor.bfw.wservices.FileInfo;
import com.brabetor.client.upload.FileUploadUtils;

import java.io.File;

class UploadServiceFactory {
	static UploadServiceFactory init() {
		return new UploadServiceFactory();
	}
	UploadService createUploadService() {
		return new UploadAsAttachmentService();
	}

	interface UploadService {
		void upload(String fileToUploadName, String reportFileName, String targetTempDirectory);
	}

	private static class UploadAsAttachmentService implements UploadService {
		@Override
		public void upload(String fileToUploadName, String reportFileName, String targetTempDirectory) {
			DocumentInfo documentInfo = new DocumentInfo(fileToUploadName);
			documentInfo.setTargetName(reportFileName);
			try {
				FileInfo fileInfo = new FileInfo(new File(fileToUploadName), targetTempDirectory);
				// The target name is set separately, so the stored file can be named differently
				// from the local source.
				fileInfo.setTargetFileName(reportFileName);
				FileUploadUtils.upload(fileInfo);
			} catch (BsmApplicationException appEx) {
				throw new RuntimeException(appEx);
			}
		}
	}

}
