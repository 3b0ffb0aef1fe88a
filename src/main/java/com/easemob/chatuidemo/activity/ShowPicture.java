/*
 * Shows the image URLs from the "DATA" extra in a swipeable pager, starting at the "index" string
 * extra, with a position/total counter. onCreate starts a thread whose only work is to post
 * MSG_SUCCESS to mHandler, which then sets the adapter on the UI thread. Each page is a
 * ZoomImageView filled by Universal Image Loader. When an image finishes loading, it is decoded
 * again from the disc cache at screen size. If the image is at least twice as tall as it is wide,
 * it is instead handed to an external image viewer and this activity closes.
 */
package com.easemob.chatuidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.R;
import com.easemob.chatuidemo.utils.ZoomImageView;
import com.easemob.chatuidemo.video.util.CustomProgressDialog;
import com.easemob.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

public class ShowPicture extends BaseActivity1 {
	protected static final int MSG_SUCCESS = 0;
	String[] imageUrls;
	private ViewPager mViewPager;
	private ImageView[] mImageViews;
	TextView tv;
	int index;
	 private CustomProgressDialog progressload;
	ArrayList<Bitmap> list=new ArrayList<Bitmap>();
	protected ImageLoader imageLoader ;
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpic);
		imageLoader = ImageLoader.getInstance();
		// Disc caching is needed because onLoadingComplete reads the downloaded file back from the
		// disc cache; RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY) 
		.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
		.build();
		ActivityManager.addActivity(this, "ShowPicture");
		
		tv=(TextView) findViewById(R.id.tv);
	
		 imageUrls=getIntent().getExtras().getStringArray("DATA");
		 // index must be a whole-number string; for example "2" with five URLs starts on the third
		 // image and shows 3/5.
		 index=Integer.parseInt(getIntent().getStringExtra("index"));
		 mImageViews = new ImageView[imageUrls.length];
		tv.setText((index+1)+"/"+imageUrls.length);
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		// 给ViewPager设置监听
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		
		
		// The dialog stays up until a page image finishes or fails to load.
		progressload = CustomProgressDialog.createDialog(this);
		progressload.show();
		progressload.setCancelable(true);
		new Thread(downloadRun).start();

	}
	
	
	Runnable downloadRun = new Runnable() {
		
		@Override
		public void run() {
			
			// The handler reads only msg.what, so the empty list sent as payload is never looked
			// at.
			mHandler.obtainMessage(MSG_SUCCESS, list).sendToTarget();
		}
	};
	protected boolean pageLoaded=true;
	protected Bitmap bit;
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:				
				mViewPager.setAdapter(pagerAdapter);
				mViewPager.setCurrentItem(index);
				// Keeps up to five pages on each side of the current one, so nearby images are not
				// reloaded when swiping back.
				mViewPager.setOffscreenPageLimit(5);

				break;

	

			default:
				break;
			}
		}
	};

	/**
	 * 裁剪效果
	 * 
	 */
	
	public static Bitmap cropWithCanvas(Bitmap bitmap, Rect drawRegion) {
	  // Copies drawRegion of bitmap into a new RGB_565 bitmap of the region's size. Example:
	  // Rect(10, 20, 110, 70) gives a 100 by 50 bitmap holding source pixels x 10 to 109 and y 20
	  // to 69.
	  Rect rSrc, rDst;
	  rSrc = drawRegion;
	  rDst = new Rect(0, 0, drawRegion.width(), drawRegion.height());

	  Bitmap croppedBitmap = Bitmap.createBitmap(
	  drawRegion.width(), 
	  drawRegion.height(), 
	  Bitmap.Config.RGB_565);

	  Canvas cvsImage = new Canvas(croppedBitmap);
	  cvsImage.drawBitmap(bitmap, rSrc, rDst, null);
	  
	  return croppedBitmap;
	}
	/**
	 * 判断网络是否连接
	 * 
	 * @param context
	 *            (上下文)
	 * @return boolean
	 */
	public boolean isNetworkConnected(Context context) {
	    // Returns false for a null context or no active network; otherwise returns whether the
	    // active network is available.
	    if (context != null) {
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	        if (mNetworkInfo != null) {
	            return mNetworkInfo.isAvailable();
	        }
	    }
	    return false;
	}
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			tv.setText((position + 1) + "/" + imageUrls.length);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// mImageViews[position] is set only once that page's image has loaded and been shown
			// inside the pager.
			container.removeView(mImageViews[position]);// 删除页卡
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) { // 这个方法用来实例化页卡
		
			// The view is returned at once, but it is added to the container only in
			// onLoadingComplete; isViewFromObject relies on the returned object being this same
			// view.
			final ZoomImageView imageView = new ZoomImageView(getApplicationContext());
			progressload.setCancelable(true);
			imageLoader.displayImage(imageUrls[position], imageView,options,
		  new SimpleImageLoadingListener() {
		    private Bitmap bitmap;
		 
		    public void onLoadingStarted(String imageUri, View view) {
		      
		    }
		 
		    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		        progressload.dismiss();
		        switch (failReason.getType()) {
		        case IO_ERROR:
		           
		            break;
		        case DECODING_ERROR:
		      
		            break;
		        case OUT_OF_MEMORY://内存溢出
		            break;
		        case UNKNOWN:
		            break;
		        }
		    }
		 
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    	int h = loadedImage.getHeight();
		        int w = loadedImage.getWidth();
		        DisplayMetrics dm = new DisplayMetrics();
		    	  //取得窗口屬性
		         getWindowManager().getDefaultDisplay().getMetrics(dm);
		         int screenWidth=dm.widthPixels;
		         int screenHeigh=dm.heightPixels;
		       
		         File  path = imageLoader.getDiscCache().get(imageUri);
		       
		        // Integer division: a 1000-wide image 1999 high gives 1 and stays in the pager,
		        // 2000 high gives 2 and goes to the external viewer, and any image wider than tall
		        // gives 0.
		        if (h/w < 2) {
					 // Decodes the cached file scaled to the screen size rather than using
					 // loadedImage directly.
					 bitmap = ImageUtils.decodeScaleImage(path.getPath(), screenWidth, screenHeigh);
					
					      imageView.setImageBitmap(bitmap);  
		
			   			 container.addView(imageView);// 添加页卡
						 mImageViews[position] = imageView;
			    		 progressload.dismiss();
				
					
		       }
		        else{
		        	 File file=new File(path.getPath());
			     
					
					if (file != null && file.exists()) {
						progressload.dismiss();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						Uri uri = Uri.fromFile(file);//在使用Intent意图调用其他应用、其他组件的时候就需要将文件的路径转换成Uri路径。
				
						intent.setDataAndType(uri, "image/*");
						
						
						startActivity(intent);
						finish();
					}
				}
				
		    }

			
		  });
			 
		
		
			return imageView;
		}
	};
	
}
