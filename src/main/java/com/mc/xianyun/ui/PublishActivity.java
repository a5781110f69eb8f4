/*
 * Collects a second-hand listing (photos, category, title, description, price and original price)
 * and posts it with the photo files as a multipart request. Photos enter the shared photos list
 * either as the camera's output file or as a copy of a gallery image in the app cache.
 * PhotoAdapter renders that list plus a trailing add cell. The category picker returns cid and fid
 * through onActivityResult. publish checks each field in a fixed order and shows the first
 * failure; when all pass, it attaches every photo as pic1, pic2 and so on, and finishes once the
 * server accepts.
 */
package com.mc.xianyun.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.sub.PubCateActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CustomDialog;
import com.mc.xianyun.widget.DialogListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布二手商品：图片（拍照或从相册选择，复制成应用自己的文件）、分类、标题、描述、价格、原价，
 * 检查后连同图片文件提交到 product/create。
 */
public class PublishActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult switches on to tell the camera, gallery and category
	 * results apart.
	 */
	private static final int REQUEST_CAMERA = 1, REQUEST_FILE = 2, REQUEST_CATE = 3;
	/** 标题最多字数 */
	private static final int TITLE_MAX = 30;
	Context mContext;
	GridView photoGridview;
	PhotoAdapter adapter;
	/**
	 * Files in the order they were added; their positions become the pic numbers sent by publish.
	 */
	List<File> photos = new ArrayList<File>();
	RelativeLayout cateWrap;
	TextView tvCate, btnSend;
	EditText etTitle, etContent, etPrice, etPriceFull;
	/** 拍照时相机写入的文件 */
	File cameraFile;
	/**
	 * 0 means no category has been chosen; publish refuses to send while cid is 0.
	 */
	int cid = 0, fid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		initView();
	}

	private void initView() {
		mContext = this;
		photoGridview = (GridView) findViewById(R.id.photo_gridview);
		adapter = new PhotoAdapter();
		photoGridview.setAdapter(adapter);
		photoGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一格是添加按钮
				if (position == photos.size()) {
					CustomDialog.createPhotoDialog(mContext, new DialogListener() {
						@Override
						public void showDialog(Object str) {
							// The dialog reports camera for the camera choice; any other value
							// opens the gallery.
							if (str.equals("camera")) {
								takePhoto();
							} else {
								pickPhoto();
							}
						}
					}).show();
				}
			}
		});

		cateWrap = (RelativeLayout) findViewById(R.id.cate_wrap);
		cateWrap.setOnTouchListener(Utils.TouchDark);
		cateWrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mContext, PubCateActivity.class), REQUEST_CATE);
			}
		});
		tvCate = (TextView) findViewById(R.id.tv_cate);
		etTitle = (EditText) findViewById(R.id.et_title);
		etContent = (EditText) findViewById(R.id.et_content);
		etPrice = (EditText) findViewById(R.id.et_price);
		etPriceFull = (EditText) findViewById(R.id.et_price_full);

		btnSend = (TextView) findViewById(R.id.btn_send);
		btnSend.setOnTouchListener(Utils.TouchDark);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}

	private void takePhoto() {
		// Named by the current time in the external cache dir. The field keeps the path until the
		// camera result arrives, and then the file is added as it is.
		cameraFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT tells the camera app to write the full image into that file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_FILE);
	}

	/** 把选中的图片内容复制成应用自己的文件 */
	private File copyPhoto(Uri uri) {
		// The copy gives publish a plain File to stream, just as it has for camera photos.
		File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns no more bytes.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return file;
		} catch (Exception e) {
			Utils.showToast(mContext, R.string.pic_acqiure_failure);
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result of any kind changes nothing, including a cancelled camera capture.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CAMERA:
			photos.add(cameraFile);
			adapter.notifyDataSetChanged();
			break;
		case REQUEST_FILE:
			File file = copyPhoto(data.getData());
			if (file != null) {
				photos.add(file);
				adapter.notifyDataSetChanged();
			}
			break;
		case REQUEST_CATE:
			// fid comes along with cid, and the label joins both names as c_name - f_name.
			cid = data.getIntExtra("cid", 0);
			fid = data.getIntExtra("fid", 0);
			tvCate.setText(data.getStringExtra("c_name") + " - " + data.getStringExtra("f_name"));
			break;
		}
	}

	private void publish() {
		String title = etTitle.getText().toString();
		String content = etContent.getText().toString();
		String price = etPrice.getText().toString();
		String priceFull = etPriceFull.getText().toString();
		// Checks stop at the first failure, so each tap shows only one toast.
		if (title.equals("")) {
			Utils.showToast(mContext, R.string.product_title_not_empty);
		} else if (title.length() > TITLE_MAX) {
			Utils.showToast(mContext, R.string.title_over_max);
		} else if (content.equals("")) {
			Utils.showToast(mContext, R.string.product_des_not_empty);
		} else if (price.equals("")) {
			Utils.showToast(mContext, R.string.product_price_not_empty);
		} else if (!price.matches("\\d+") || !priceFull.matches("\\d*")) {
			Utils.showToast(mContext, R.string.price_not_int);
		} else if (cid == 0) {
			Utils.showToast(mContext, R.string.not_cate);
		} else if (photos.size() < 2) {
			Utils.showToast(mContext, R.string.at_least_two_pic);
		} else {
			RequestParams params = new RequestParams();
			params.put("title", title);
			params.put("description", content);
			params.put("price", price);
			// price_full is sent even when it is empty.
			params.put("price_full", priceFull);
			params.put("cid", String.valueOf(cid));
			params.put("fid", String.valueOf(fid));
			try {
				for (int i = 0; i < photos.size(); i++) {
					File photo = photos.get(i);
					// Each photo is sent as pic1, pic2, and so on, with its file name and
					// image/jpeg as the type. A missing file stops the whole publish before any
					// request is made.
					params.put("pic" + (i + 1), new FileInputStream(photo), photo.getName(), "image/jpeg");
				}
			} catch (FileNotFoundException e) {
				Utils.showToast(mContext, R.string.pic_acqiure_failure);
				return;
			}
			HttpRequest.objAction(mContext, params, "http://xianyun.example/index.php?r=product/create",
					new AbstractHttpRequestCallBack<JSONObject>(mContext) {
						@Override
						public void onSuccess(JSONObject obj) {
							try {
								if (obj.getInt("return_code") == 1000) {
									Utils.showToast(mContext, R.string.publish_success);
									// The page closes only when the server accepts. Otherwise
									// return_info is shown and the form stays filled.
									finish();
								} else {
									Utils.showToast(mContext, obj.getString("return_info"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/** 已选图片，最后加一格添加按钮 */
	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the add button, so the grid is never empty.
			return photos.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Items are never looked up; the click handler works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				rowView = LayoutInflater.from(mContext).inflate(R.layout.item_product_photo, null);
			}
			ImageView ivImg = (ImageView) rowView.findViewById(R.id.iv_img);
			TextView tvName = (TextView) rowView.findViewById(R.id.tv_name);
			if (position == photos.size()) {
				// A recycled view may still have a pending load for a photo. Cancelling it keeps
				// that image from landing on the add cell.
				ImageLoader.getInstance().cancelDisplayTask(ivImg);
				ivImg.setImageResource(R.drawable.icon_pic_add);
				tvName.setVisibility(View.VISIBLE);
			} else {
				// Local photos are loaded through ImageLoader by their file URI.
				ImageLoader.getInstance().displayImage(Uri.fromFile(photos.get(position)).toString(), ivImg,
						XYApplication.options);
				tvName.setVisibility(View.GONE);
			}
			return rowView;
		}
	}
}
