/*
 * Resolves an image Uri to a local file path.
 */
package com.talrovo.cometolife.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 界面相关的工具
 * 
 * */
public class UiUtil {

	/**
	 * 取得Uri指向的图片的文件路径, 取不到时返回null
	 */
	public static String getPath(Uri uri, Context context) {
		// A file: Uri already carries the path, so no content query is made.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		try {
			Cursor cursor = context.getContentResolver().query(uri, null, null,
					null, null);
			if (cursor != null) {
				// getColumnIndex returns -1 when the provider has no _data column; moveToFirst is
				// false for an empty result, and path then stays null.
				int index = cursor.getColumnIndex("_data");
				if (index != -1 && cursor.moveToFirst()) {
					path = cursor.getString(index);
				}
				cursor.close();
			}
			// With no path from the provider, the content is copied to a cache file named by the
			// current time with a .jpg suffix, whatever its real type.
			if (path == null) {
				// 没有_data列时, 把内容复制到缓存文件
				File file = new File(context.getCacheDir(),
						System.currentTimeMillis() + ".jpg");
				InputStream in = context.getContentResolver().openInputStream(
						uri);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
				path = file.getPath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
}
