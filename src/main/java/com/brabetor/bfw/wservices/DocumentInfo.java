/*
 * Serializable bean that holds a source path plus a target path, directory and name for a
 * document. The one-argument constructor sets only the source path, and no setter keeps the target
 * fields consistent with each other.
 */
package com.brabetor.bfw.wservices;

import java.io.Serializable;

public class DocumentInfo implements Serializable {
	private String srcPath;
	private String targetPath;
	private String targetDirectory;
	private String targetName;

	public DocumentInfo() {
	}

	public DocumentInfo(String documentPath) {
		srcPath = documentPath;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public String getSrcPath() {
		return srcPath;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public String getTargetDirectory() {
		return targetDirectory;
	}

	public void setTargetDirectory(String targetDirectory) {
		this.targetDirectory = targetDirectory;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

}
