/*
 * Sends the text typed in the feedback box to the server's feedback endpoint when the send button
 * is tapped. Empty input is refused locally. A return code of 1000 shows a success toast and
 * closes the screen; any other code shows the server's return_info.
 */
package com.mc.xianyun.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.domain.SimpleReturn;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.BaseActivity;
import com.mc.xianyun.utils.Utils;

public class FeedbackActivity extends BaseActivity {
	Context mContext;
	Button btnBack;
	TextView btnSend;
	EditText etFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		mContext = this;
		btnSend = (TextView) findViewById(R.id.btn_send);
		btnSend.setOnTouchListener(Utils.TouchDark);
		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendFeedback();
			}

		});
		etFeedback = (EditText) findViewById(R.id.et_feedback);
	}

	private void sendFeedback() {
		String txFeedback = etFeedback.getText().toString();
		// Only an exactly empty string is refused; input made only of spaces is still sent.
		if (txFeedback.equals("")) {
			Utils.showToast(mContext, R.string.feedback_not_empty);
		} else {
			RequestParams params = new RequestParams();
			params.put("fb_content", txFeedback);
			String url = "http://api.example/index.php?r=setting/feedback";
			HttpRequest.simpleAction(mContext, params, url,
					new AbstractHttpRequestCallBack<SimpleReturn>(mContext) {

						@Override
						public void onSuccess(SimpleReturn obj) {
							// 1000 is the success code; the screen stays open for any other code
							// so the user can edit and resend.
							if (obj.getReturn_code() == 1000) {
								Utils.showToast(mContext,
										R.string.feedback_success);
								finish();
							} else {
								Utils.showToast(mContext, obj.getReturn_info());
							}
						}
					});
		}
	}
}
