/* Stand-in for the andbase library's AbFileUtil: the app's picture folder. */
package com.ab.util;

import android.content.Context;

import java.io.File;

public class AbFileUtil {

	/** 应用文件目录下的图片目录(不存在时创建) */
	public static String getImageDownloadDir(Context context) {
		File dir = new File(context.getFilesDir(), "image");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
