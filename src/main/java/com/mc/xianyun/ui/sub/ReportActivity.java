/*
 * Sends a report about one product. The screen shows the title passed in the launching intent, and
 * a tap on the send button posts the typed text with the intent's pid through
 * HttpRequest.simpleAction. Empty text only shows a toast and sends nothing. The activity finishes
 * only when the server answers with return code 1000; any other answer shows the server's
 * return_info, and the user can edit the text and send again.
 */
package com.mc.xianyun.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.domain.SimpleReturn;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.BaseActivity;
import com.mc.xianyun.utils.Utils;

/**
 * 举报商品：显示商品标题（intent 的 title），把填写的举报内容连同 pid 发给服务器。
 */
public class ReportActivity extends BaseActivity {
	Context mContext;
	TextView tvTitle, btnSend;
	EditText etReport;
	int pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		initView();
	}

	private void initView() {
		mContext = this;
		// With no pid extra this is 0, and that 0 is sent as is.
		pid = getIntent().getIntExtra("pid", 0);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getIntent().getStringExtra("title"));
		etReport = (EditText) findViewById(R.id.et_report);
		btnSend = (TextView) findViewById(R.id.btn_send);
		// TouchDark returns false, so the click listener below still fires after the pressed-dark
		// effect.
		btnSend.setOnTouchListener(Utils.TouchDark);
		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendReport();
			}

		});
	}

	private void sendReport() {
		String content = etReport.getText().toString();
		// Only the exact empty string is refused; text made only of spaces is sent.
		if (content.equals("")) {
			Utils.showToast(mContext, R.string.not_empty);
		} else {
			RequestParams params = new RequestParams();
			params.put("pid", String.valueOf(pid));
			params.put("content", content);
			HttpRequest.simpleAction(mContext, params,
					"http://api.example/index.php?r=product/report",
					new AbstractHttpRequestCallBack<SimpleReturn>(mContext) {

						@Override
						public void onSuccess(SimpleReturn obj) {
							// Only 1000 is handled as success here; every other code falls to the
							// server message below.
							if (obj.getReturn_code() == 1000) {
								Utils.showToast(mContext, R.string.report_success);
								finish();
							} else {
								Utils.showToast(mContext, obj.getReturn_info());
							}
						}
					});
		}
	}
}
