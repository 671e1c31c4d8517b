/*
 * Sends one HTTP POST whose multipart/form-data body holds each text parameter as a part, followed
 * by one file part, and reports whether the server answered 200. The body is written by hand: each
 * part opens with the boundary line, the file is streamed in 1 KB chunks, and a closing boundary
 * ends the body.
 */
package com.talrovo.cometolife.util;

import com.talrovo.cometolife.bean.FormFile;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 以multipart/form-data方式上传文字参数和一个文件
 * 
 * */
public class SocketHttpRequester {

	/**
	 * The same string appears in the Content-Type header and in every delimiter, and it must not
	 * occur inside any part's content.
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612";

	/**
	 * 提交数据到服务器
	 * 
	 * @param path
	 *            上传路径
	 * @param params
	 *            文字参数, key为参数名, value为参数值
	 * @param file
	 *            上传的文件
	 * @return 服务器返回200时为true
	 */
	public static boolean post(String path, Map<String, String> params,
			FormFile file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path)
				.openConnection();
		// Connecting and reading each time out after 30 seconds and throw; every exception leaves
		// post without a return value.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + BOUNDARY);
		// Opening the output stream starts the request, so all request properties must be set
		// before this line.
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		// 文字参数
		for (Map.Entry<String, String> entry : params.entrySet()) {
			StringBuilder sb = new StringBuilder();
			// With params {a=1}, the part reads "--" + BOUNDARY, then Content-Disposition with
			// name="a", a blank line, then "1", each line ending in CRLF.
			sb.append("--").append(BOUNDARY).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"")
					.append(entry.getKey()).append("\"\r\n\r\n");
			sb.append(entry.getValue()).append("\r\n");
			out.write(sb.toString().getBytes("UTF-8"));
		}
		// 文件
		String contentType = file.getContentType() == null ? "application/octet-stream"
				: file.getContentType();
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"")
				.append(file.getParameterName()).append("\"; filename=\"")
				.append(file.getFileName()).append("\"\r\n");
		sb.append("Content-Type: ").append(contentType).append("\r\n\r\n");
		out.write(sb.toString().getBytes("UTF-8"));
		InputStream in = new FileInputStream(file.getFile());
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// The leading CRLF ends the file data, and the trailing "--" marks the last boundary.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();
		// Reading the response code waits for the server's reply; any code other than 200,
		// including other 2xx codes, returns false.
		int code = conn.getResponseCode();
		conn.disconnect();
		return code == 200;
	}
}
