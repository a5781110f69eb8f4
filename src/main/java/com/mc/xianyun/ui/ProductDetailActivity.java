/*
 * Shows one product's detail page. It reads the product id from the launching intent and fetches
 * the product, its comments, its picture sizes and the viewer's collect flag in one request, then
 * fills the views from that response. Pull-to-refresh repeats the same fetch. The comment, delete
 * and collect actions each send their own request and, on success, patch the shared state (cList,
 * the product's counters, is_collect) and the matching views instead of reloading. The product
 * field stays null until the first fetch succeeds, so click handling waits for it.
 */
package com.mc.xianyun.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.adapter.PdCommentAdapter;
import com.mc.xianyun.adapter.PdDetailPicAdapter;
import com.mc.xianyun.domain.PicSize;
import com.mc.xianyun.domain.Product;
import com.mc.xianyun.domain.ProductComment;
import com.mc.xianyun.domain.SimpleReturn;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.sub.ReportActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CacheHelper;
import com.mc.xianyun.widget.CircularImageView;
import com.mc.xianyun.widget.CustomDialog;
import com.mc.xianyun.widget.DialogListener;
import com.mc.xianyun.widget.ExpandableHeightListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: onClick routes the collect, comment, chat, more and avatar views
 * by their view id.
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener{
	
	PullToRefreshScrollView scrollWrap;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ExpandableHeightListView picListview, cListView;
	TextView tvPriceFull, tvTime, btnChat, tvNickname ,tvDescription,
		tvCommentNum, tvCollectNum,tvPrice;
	ImageView ivGender, btnMore, ivCollect;
	CircularImageView avatar;
	LinearLayout commentWrap, collectWrap;
	
	Product product;
	Context mContext;
	PdDetailPicAdapter picAdapter;
	/**
	 * Picture sizes from the latest detail response, cleared and refilled in place on each fetch
	 * and handed to the picture adapter.
	 */
	List<PicSize> sList = new ArrayList<PicSize>();
	CustomDialog listener;
	/**
	 * pid and is_noti default to 0 when the intent lacks them. to_uid names who the next comment
	 * is addressed to, and is set just before the comment dialog opens.
	 */
	int pid, is_noti = 0 ,to_uid;
	DialogListener cListener, moreListener;
	/**
	 * Comments in display order, shared with cAdapter; delete and reply look entries up by list
	 * position, so this order must match the adapter's.
	 */
	List<ProductComment> cList = new ArrayList<ProductComment>();
	PdCommentAdapter cAdapter;
	String to_nickname;
	UserInfo loginInfo;
	/**
	 * 1 means the viewer has collected this product; it picks the delete rather than the create
	 * endpoint on the next collect tap.
	 */
	int is_collect = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initData because the fetch callback uses scrollWrap and mContext.
        setContentView(R.layout.activity_product_detail);
        initView();
        initData(); 
    }
    
    private void initView() {
    	mContext = this;
    	CacheHelper.init(mContext);
    	loginInfo = XYApplication.getInstance().getUserInfo();
    	imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
    	pid = getIntent().getIntExtra("pid", 0);
    	is_noti = getIntent().getIntExtra("is_noti", 0);
		picListview = (ExpandableHeightListView)this.findViewById(R.id.listView);
		
		scrollWrap = (PullToRefreshScrollView)findViewById(R.id.scroll_wrap);
		scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Refresh reruns the whole detail fetch; both its success and failure callbacks
				// end the refresh indicator.
				initData();
			}
		});
		
		tvPriceFull = (TextView)findViewById(R.id.tv_price_full);
		btnChat = (TextView)this.findViewById(R.id.btn_chat);
		tvTime = (TextView)this.findViewById(R.id.tv_time);
		tvCommentNum = (TextView)findViewById(R.id.tv_comment_num);
		tvCollectNum = (TextView)findViewById(R.id.tv_collect_num);
		tvDescription = (TextView)findViewById(R.id.tv_description);
		tvPrice = (TextView)findViewById(R.id.tv_price);
		tvNickname = (TextView)findViewById(R.id.tv_nickname);
		ivGender = (ImageView)findViewById(R.id.iv_gender);
		avatar = (CircularImageView)findViewById(R.id.avatar);
		ivCollect = (ImageView)findViewById(R.id.iv_collect);
		commentWrap = (LinearLayout)findViewById(R.id.comment_wrap);
		commentWrap.setOnTouchListener(Utils.TouchDark);
		commentWrap.setOnClickListener(this);
		collectWrap = (LinearLayout)findViewById(R.id.collect_wrap);
		collectWrap.setOnTouchListener(Utils.TouchDark);
		collectWrap.setOnClickListener(this);
		btnChat.setOnTouchListener(Utils.TouchDark);
		btnChat.setOnClickListener(this);
		
		cListView = (ExpandableHeightListView)findViewById(R.id.c_listView);
	    cListView.setExpanded(true);
		btnMore = (ImageView)findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);
		
		// Receives the typed text from the comment dialog and posts it addressed to to_uid and
		// to_nickname, whichever opener set them last; it reads product, so it assumes the detail
		// has loaded.
		cListener = new DialogListener(){ 
			@Override
			public void showDialog(Object content) {
				RequestParams params = new RequestParams(); 
				params.put("content",(String) content);
				params.put("to_uid", String.valueOf(to_uid));
				params.put("to_nickname", to_nickname);
				params.put("pid", String.valueOf(product.getPid()));
				HttpRequest.objAction(mContext, params, "http://shop.example/index.php?r=ProductComment/create", new AbstractHttpRequestCallBack<JSONObject>(mContext){
					@Override
					public void onSuccess(JSONObject obj) {
						try {
							// The server's saved comment is appended locally and the count bumped
							// by one, say 4 to 5, instead of refetching, then the page scrolls to
							// its bottom.
							ProductComment com =(ProductComment) Utils.readJson2Entity(obj.getString("comment"), new ProductComment());
							cList.add(com);
							cAdapter.setCommentList(cList);
							cAdapter.notifyDataSetChanged();
							product.setComment_num(product.getComment_num() + 1);
							tvCommentNum.setText(product.getComment_num() + "");
							Utils.showToast(mContext, R.string.comment_success);
							scrollWrap.getRefreshableView().fullScroll(ScrollView.FOCUS_DOWN);
						} catch (JSONException e) {
							// A malformed response is only logged; the list and the count stay
							// unchanged.
							e.printStackTrace();
						} 
					} 
				});
			}
		};
		
		cListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					final int position, long arg3) {
				// Only the product owner or the comment author may delete a comment
				if(product.getUid() == loginInfo.getUid() 
						|| cList.get(position).getUid() == loginInfo.getUid()){
					AlertDialog.Builder builder=new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);	
					builder.setMessage(R.string.comment_delete); 
					builder.setPositiveButton(R.string.delete,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// position is captured from the long press; commentDelete reads cList
							// at that index when it builds the request.
							commentDelete(position);
						}
					});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {}});
					builder.show();
				}
				// Returning true consumes the long press so no item click follows, even when no
				// dialog was shown.
				return true;
			}
		});
		
		cListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if(checkLogin(0, "")){
					// Tapping one's own comment does nothing; otherwise the reply goes to that
					// comment's author.
					if(cList.get(position).getUid() != loginInfo.getUid()){
						to_uid = cList.get(position).getUid();
						to_nickname = cList.get(position).getNickname();
						CustomDialog.createCommentDialog(mContext, cListener, "").show();
					}
				}  
			}
		});
		
		moreListener = new DialogListener(){
			@Override
			public void showDialog(Object content) {
				// Only "report" is acted on; any other choice from the more dialog is ignored.
				String trans = (String) content;
				if(trans.equals("report")){
					Intent reportIntent = new Intent(mContext, ReportActivity.class);
					reportIntent.putExtra("pid", product.getPid());
					reportIntent.putExtra("title", product.getTitle());
					startActivity(reportIntent);
				}
			}
		};
    }
    
    private void initData(){
    	RequestParams params = new RequestParams();
    	params.put("pid", String.valueOf(pid));
    	// One response carries the keys product, comment, pic_size and is_collect; if any is
    	// missing getString or getInt throws, updateUi is skipped, and the refresh still ends
    	// below.
    	HttpRequest.objAction(mContext, params, "http://shop.example/index.php?r=product/detail", new AbstractHttpRequestCallBack<JSONObject>(mContext) {
			@Override
			public void onSuccess(JSONObject obj) {
				try {
					product = (Product) Utils.readJson2Entity(obj.getString("product"), new Product());
					
					List<ProductComment> pTrans = Utils.readJson2EntityList(obj.getString("comment"), new ProductComment());
					// Clearing and refilling keeps the same list objects that the adapters and
					// listeners already hold.
					cList.clear();
					cList.addAll(pTrans);
					
					List<PicSize> sTrans = Utils.readJson2EntityList(obj.getString("pic_size"), new PicSize());
					sList.clear();
					sList.addAll(sTrans);
					
					is_collect = obj.getInt("is_collect");
					
					updateUi();
				} catch (JSONException e) {   
					e.printStackTrace();
				}
				// Placed after the try/catch so the indicator stops even when parsing fails.
				scrollWrap.onRefreshComplete();
				// Opened from a notification: jump down to the comments
				if(is_noti == 0){
					// A normal opening only scrolls to y = 20, near the top.
					scrollWrap.getRefreshableView().smoothScrollTo(0, 20);
				}
				else {
					scrollWrap.getRefreshableView().fullScroll(ScrollView.FOCUS_DOWN);
				}
			}
			@Override
			public void onFailure(String error) {
				scrollWrap.onRefreshComplete();
			}	
		});
    }
    
    /**
     * Needs product non-null; it builds fresh picture and comment adapters on every successful
     * fetch.
     */
    private void updateUi(){ 
    	tvNickname.setText(product.getNickname()); 
    	tvPriceFull.setText("￥" + product.getPrice_full()); 
    	// The full price is shown struck through by OR-ing the strike flag into the existing paint
    	// flags.
    	tvPriceFull.getPaint().setFlags(tvPriceFull.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
    	tvTime.setText(Utils.transTime(product.getCreated_time()));
    	tvDescription.setText(product.getDescription()); 
    	tvPrice.setText("￥" + product.getPrice()); 
    	tvCommentNum.setText(product.getComment_num() + "");
    	
    	// Only 1 shows the male icon; any other gender value shows the female icon.
    	if(product.getGender() == 1){
    		ivGender.setImageResource(R.drawable.icon_item_male);
    	}
    	else{
    		ivGender.setImageResource(R.drawable.icon_item_female);
    	}
    	
    	imageLoader.displayImage(Utils.getAvatarUrl(product.getUid()), avatar, XYApplication.options);
    	// The picture adapter is given the product id, its picture count and the shared size list.
    	picAdapter = new PdDetailPicAdapter(mContext, product.getPid(), product.getPic_num(), sList);
		picListview.setAdapter(picAdapter);
		picListview.setExpanded(true);
		picListview.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		}); 
		// The comment adapter also gets the owner's uid.
		cAdapter = new PdCommentAdapter(mContext, product.getUid());
		cAdapter.setCommentList(cList);
		cListView.setAdapter(cAdapter);
		
		// Only the selected icon is set here; the plain icon comes from the layout.
		if(is_collect == 1) ivCollect.setImageResource(R.drawable.icon_collect_select);
		tvCollectNum.setText(product.getCollect_num() + "");
		avatar.setOnTouchListener(Utils.TouchDark);
		// The avatar becomes clickable only once a product has loaded.
		avatar.setOnClickListener(this);
    }
    
    /**
     * Sends the cid of the comment at position; on success it removes that index and lowers the
     * count by one, for example 5 to 4.
     */
    private void commentDelete(final int position){
    	RequestParams params = new RequestParams();
    	params.put("cid", String.valueOf(cList.get(position).getCid()));
    	HttpRequest.simpleAction(mContext, params, "http://shop.example/index.php?r=ProductComment/delete", new AbstractHttpRequestCallBack<SimpleReturn>(mContext) {
			@Override
			public void onSuccess(SimpleReturn obj) {
				cList.remove(position);
				product.setComment_num(product.getComment_num() - 1);
				tvCommentNum.setText(product.getComment_num() + "");
				cAdapter.notifyDataSetChanged();
			}
		});
    }

	@Override
	public void onClick(View v) {
		if(product == null) return;	// every action needs the product, which is not loaded yet
		switch(v.getId()){
			case R.id.btn_more:
				CustomDialog.createPdMoreDialog(mContext,moreListener).show();
				break;
			case R.id.collect_wrap:
				if(checkLogin(0, "")){
					RequestParams params = new RequestParams();
			    	params.put("pid", String.valueOf(product.getPid()));
			    	String url = "http://shop.example/index.php?r=collect/create";
			    	// The same tap adds or removes the collect, depending on the current flag.
			    	if(is_collect == 1) url = "http://shop.example/index.php?r=collect/delete";
			    	HttpRequest.simpleAction(mContext, params, url, new AbstractHttpRequestCallBack<SimpleReturn>(mContext) {
						@Override
						public void onSuccess(SimpleReturn obj) {
							// Any code other than 1000 shows the server's message and changes
							// nothing. On 1000 the flag flips and the count moves by one, for
							// example 7 to 8 when collecting, with the icon following.
							if(obj.getReturn_code() != 1000){
								Utils.showToast(mContext, obj.getReturn_info());
							}
							else{
								if(is_collect == 1){
									product.setCollect_num(product.getCollect_num() - 1);
									is_collect = 0;
									ivCollect.setImageResource(R.drawable.icon_collect);
								}
								else{
									product.setCollect_num(product.getCollect_num() + 1);
									is_collect = 1;
									ivCollect.setImageResource(R.drawable.icon_collect_select);
									Utils.showToast(mContext, R.string.collect_success);
								}
								tvCollectNum.setText(product.getCollect_num() + "");
							}
						}
					});
				}
				break;
			case R.id.comment_wrap:
				if(checkLogin(0, "")){
					// A comment started from the comment button is addressed to the product owner.
					to_uid = product.getUid();
					to_nickname = product.getNickname();
					CustomDialog.createCommentDialog(mContext, cListener, "").show();
				}
				break;
			case R.id.btn_chat:
				// checkLogin is given "uid;nickname", for example "12;nick". The chat user name is
				// "user_" plus the owner's uid, giving "user_12".
				if(checkLogin(1, product.getUid() + ";" + product.getNickname())){
					Intent chatIntent = new Intent(mContext, ChatActivity.class);
					chatIntent.putExtra("to_username", "user_" + product.getUid());
					chatIntent.putExtra("to_nickname", product.getNickname());
					startActivity(chatIntent);
				}
				break;
			case R.id.avatar:
				// Opens the seller's profile, passing the owner's uid as p_uid.
				startActivity(new Intent(mContext, ProfileActivity.class).putExtra("p_uid", product.getUid()));
				break;
		}
	}
}
