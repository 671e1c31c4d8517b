/*
 * Shows the image whose file path arrives in the PATH extra. On OK it writes the image's centred
 * square as a JPEG in the cache directory and returns that file's path in a PATH extra with
 * RESULT_OK. Cancel, or an error while writing, returns RESULT_CANCELED with no data.
 */
package com.talrovo.cometolife.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talrovo.cometolife.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪头像: 显示PATH指向的图片, 确定时保存居中的正方形部分并返回它的PATH
 * 
 * */
public class CropImageActivity extends Activity implements View.OnClickListener {

	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("PATH"));
		ImageView crop_image = (ImageView) findViewById(R.id.crop_image);
		crop_image.setImageBitmap(mBitmap);
		findViewById(R.id.okBtn).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			saveCrop();
			break;
		case R.id.cancelBtn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	/**
	 * 保存居中的正方形部分为jpg, 并返回它的路径
	 */
	private void saveCrop() {
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		// The square side is the shorter edge, and the offsets centre it, e.g. a 400x300 image
		// gives size 300 and origin (50, 0).
		int size = Math.min(width, height);
		Bitmap crop = Bitmap.createBitmap(mBitmap, (width - size) / 2,
				(height - size) / 2, size, size);
		// The millisecond timestamp gives each saved crop its own file name in the cache
		// directory.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis()
				+ ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("PATH", file.getPath());
		setResult(RESULT_OK, intent);
		finish();
	}
}
