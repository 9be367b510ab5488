package com.brabetor.bfw.wservices;

import java.io.Serializable;

/**
 * Where an uploaded file was written on the server. Each value has a getter and a setter so that it
 * crosses the web service.
 */
public class ServerDocumentInfo implements Serializable {
	private String fullPath;
	private String targetDirectory;
	private String targetFileName;

	public ServerDocumentInfo() {
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getTargetDirectory() {
		return targetDirectory;
	}

	public void setTargetDirectory(String targetDirectory) {
		this.targetDirectory = targetDirectory;
	}

	public String getTargetFileName() {
		return targetFileName;
	}

	public void setTargetFileName(String targetFileName) {
		this.targetFileName = targetFileName;
	}

}
