/*
 * Describes one file field of an upload form: the local file, the name to send it under, the form
 * field name and a content type that may be null. All four are set once in the constructor and
 * only read through getters.
 */
package com.talrovo.cometolife.bean;

import java.io.File;

/**
 * 上传的文件 (表单中的一个文件字段)
 * 
 * */
public class FormFile {

	private String fileName; // 上传时的文件名
	private File file; // 本地文件
	private String parameterName; // 表单字段名
	private String contentType; // 内容类型, 为null时用application/octet-stream

	public FormFile(String fileName, File file, String parameterName,
			String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
