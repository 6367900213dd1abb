/*
 * Presents one FileChangeRequestData as a ChangeRequest. File name, target directory and its
 * parameter are forwarded to that data object, and getChanges returns it as the only change. Batch
 * and document ids are not kept: their setters ignore the value and their getters return null.
 */
package com.cytelin.v21.dataDistribution.filesend;

import java.math.BigDecimal;

import uk.co.calvanex.system.common.ChangeRequest;

public class FileChangeRequest extends ChangeRequest {

	
	protected FileChangeRequestData fileData = null;
	
	/**
	 * Starts with only the bytes; name and directories stay null until their setters are called.
	 */
	public FileChangeRequest (byte[] bytes) {
		super();
		fileData = new FileChangeRequestData();
		fileData.setData(bytes);
		
	}
	public FileChangeRequest(FileChangeRequestData fileChangeRequestData) {
		super();
		fileData = fileChangeRequestData;
	}
	
	public void setFileName(String filename) {
		fileData.setFileName(filename);
	}
	
	public String getFileName() {
		return fileData.getFileName();
	}
	
	public void setTargetDir(String targetdir) {
		fileData.setTargetDir(targetdir);
	}
	
	public String getTargetDir() {
		return fileData.getTargetDir();
	}
	
	public void setTargetDirParam(String targetdirparam) {
		fileData.setTargetDirParam(targetdirparam);
	}
	
	public String getTargetDirParam() {
		return fileData.getTargetDirParam();
	}
	
	public void setBatchId(BigDecimal bd) {
		//Do nothing
	}
	
	public BigDecimal getBatchId() {
		return null;
	}
	
	public void setDocumentId(BigDecimal bd) {
		//Do nothing
	}
	
	public BigDecimal getDocumentId() {
		return null;
	}
	
	public Object[] getChanges() {
		return new Object[] { fileData };	
	}
	
	/**
	 * Fixed monitor name used for every file change request.
	 */
	public String getMonitor() {
		return "FileChangeRequestMonitor";
	}
}
