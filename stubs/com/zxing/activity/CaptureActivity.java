/* Stand-in for the zxing CaptureActivity (a camera scanner is a device): the code is typed in and returned as the String extra "result". */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talrovo.cometolife.R;

public class CaptureActivity extends Activity implements View.OnClickListener {

	private EditText et_qr_string; // 输入的编码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		et_qr_string = (EditText) findViewById(R.id.et_qr_string);
		findViewById(R.id.return_scan_result).setOnClickListener(this);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_scan_result: // 返回扫描结果
			Intent intent = new Intent();
			intent.putExtra("result", et_qr_string.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_cancel_scan: // 取消
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
