/*
 * Shows the app's asset images one at a time in an ImageView, fitted and centred through an image
 * matrix, with a spinner, previous and next buttons, zoom buttons and drag-to-pan. The fields
 * startx, starty, scale, bitwidth and bitheight are shared state: showimage sets them for each new
 * image, and zoom_in, zoom_out and move update them so each new matrix starts from the current
 * placement. The last shown index is saved to preferences and restored once layout is done. While
 * ads are on, images past index 20 lead to the offer wall instead, and any successful points
 * callback turns ads off and restarts the activity.
 */
package com.fennovik.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import cn.waps.UpdatePointsNotifier;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity implements UpdatePointsNotifier{
  String[] images;
  Bitmap bitmap;
  ImageView imageview;
  int currentimg=0;
  Spinner spinner;
  int imageViewHeight;
  int imageViewWidth;
  boolean imageViewSizeisget=false;
  float scalex=0;
  float scaley=0;
  float scale=0;
  int startx=0;
  int starty=0;
  int bitwidth=0;
  int bitheight=0;
  AssetManager asset;
  LinearLayout miniLayout;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    imageview=(ImageView) findViewById(R.id.imageview);
    // init must come before GettingAdInfo so the SDK exists, and the flag must be loaded before
    // isShowAd is read.
    AdService.init(this);
    AdService.GettingAdInfo(this);
     
    if(AdService.isShowAd()){
    	AdService.BannerAd(this);//下面广告
    }else{
    	resetImageView();	
    }
    
    asset = getAssets();
    try {
		images=asset.list("");
	} catch (IOException e) {
		e.printStackTrace();
	}

    // The spinner lists three fewer entries than the number of asset names, labelled from 1, and
    // position i maps to images[i].
    String[] list=new String[images.length-3];
    for (int i = 0; i < images.length-3; i++) {
    	list[i]=String.valueOf(i+1);
	}
    spinner=(Spinner) findViewById(R.id.spinner);
    ArrayAdapter<String> adapter=new ArrayAdapter<String>(MainActivity.this, R.layout.list, list);
    spinner.setAdapter(adapter);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {	
			showimage(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	});
    detector=new GestureDetector(new GestureDetector.OnGestureListener() {   //手势创建
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
			// onScroll reports the previous point minus the current one, so negating it moves the
			// image with the finger, at half speed; the int cast happens before the division, so
			// distanceX 7.9 gives -7/2 = -3.
			move(-(int)distanceX/2,-(int)distanceY/2);
			return false;
		}	
		@Override
		public void onLongPress(MotionEvent e) {			
		}			
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			return false;
		}	
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	});  	
    imageview.setOnTouchListener(new View.OnTouchListener() {	
		@Override
		public boolean onTouch(View v, MotionEvent event) {  
			detector.onTouchEvent(event);
			// Returning true takes in the down event, so the view keeps getting the move events
			// the detector needs to fire onScroll.
			return true;
		}
	});
    // Posting defers the size read until after layout, when getWidth and getHeight are no longer
    // zero; it then restores the saved index.
    imageview.post(new Runnable() { //在布局文件加载完之后获得imageview的宽与高	
	
		@Override
		public void run() {
			if(images!=null){
			    currentimg=getImgNumber();
				imageViewHeight=imageview.getHeight();
				imageViewWidth=imageview.getWidth();
				showimage(currentimg);	 
			}
		}
	});
}


private void showimage(int number) {
	// While ads are on, any index above 20 shows the points dialog and does not change the image.
	if(number>20 && AdService.isShowAd()){
			new AlertDialog.Builder(MainActivity.this).setTitle("下载应用获得50积分 ，体验更多内容").setPositiveButton("确定",new DialogInterface.OnClickListener() {				
			@Override				
				public void onClick(DialogInterface dialog, int which) {
					AdService.Spendpoints(MainActivity.this,50);//消耗50
					AdService.ShowOffers(MainActivity.this);	//打开积分墙					
				}		
			}).create().show();	
		}else{
			imageViewHeight=imageview.getHeight();
			imageViewWidth=imageview.getWidth();	
			saveImgNumber(number);
			spinner.setSelection(number);
			//设置imageview为新图片前 回收不用的位图
			BitmapDrawable bt=(BitmapDrawable) imageview.getDrawable();
			// The old bitmap is freed before the next one is decoded, so two full images are not
			// held at once.
			if(bt!=null && !bt.getBitmap().isRecycled()){
				bt.getBitmap().recycle();
			}
	      try {
				BitmapFactory.Options	option=new BitmapFactory.Options();
				// The first decode reads only the width and height, so the fit scale comes out
				// without allocating pixels; the stream is then reopened for the real decode.
				option.inJustDecodeBounds=true;
				InputStream in=asset.open(images[number]);
				BitmapFactory.decodeStream(in, null, option);
				in.close();
				bitheight=option.outHeight;
				bitwidth=option.outWidth;
				scalex=(float)imageViewWidth/bitwidth;
				scaley=(float)imageViewHeight/bitheight;
				// The smaller ratio makes the whole image fit; for example, 240x200 in 480x800
				// gives scalex 2 and scaley 4, so scale is 2.
				scale=scalex<scaley?scalex:scaley;
				// Centers along the axis that the fitted image leaves room on. For example, a
				// 240x200 image in 480x800 gives scale 2 and starty (800-400)/2 = 200.
				if(scalex>scale){
					startx=(int) ((imageViewWidth-bitwidth*scale)/2);
				}else{
					startx=0;
				}
				if(scaley>scale){
					starty=(int) ((imageViewHeight-scale*bitheight)/2);
				}else{
					starty=0;
				}	
							
				Matrix mt=imageview.getImageMatrix();
				mt.preTranslate(-startx, -starty);
				// setScale replaces what the matrix held, and postTranslate then places the scaled
				// image's top-left corner at (startx, starty).
				mt.setScale(scale, scale);
				mt.postTranslate(startx, starty);
				imageview.setImageMatrix(mt);	
				in=asset.open(images[number]);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				imageview.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}   
		}
}


 
public void previouspage(View view){
	  //MATRIX 中的方法  preTranslate:先进行移动  再进行后面的操作 postTranslate先进行后面的操作再进行移动
	  currentimg--;
	  if(currentimg<0){
			currentimg++;
		}
	  else{
	     showimage(currentimg);	     
	  }
}
  

public void nextpage(View view){
	  currentimg++;
	  // Moves forward only while the index is inside the array and the name there does not end in
	  // "images"; otherwise the step is undone.
	  if(currentimg<images.length&&!images[currentimg].endsWith("images")){
		     showimage(currentimg);
	  }
	  else{
		  currentimg--;
	  }

}



public void zoom_in_button(View view){
	//为了实现放大缩小 和 滑动位置 要先把图片的起始位置记录下来	  
	 zoom_in(0.05f);		
}

public void zoom_out_button(View view){	 
	zoom_out(0.05f);
}

public void zoom_in(float zoomPercent){
	  //为了实现放大缩小 和 滑动位置 要先把图片的起始位置记录下来。	 
	 //缩放实现原理，先把图片位置移动到原图的左上角，根据放大倍数确定新图的边长，把新图的长宽同原图的长宽的差,平均分。为新图的左上角与原图的左上角的距离。这片距离即为新图的startx 和 starty
	  startx=Math.round(startx-scale*zoomPercent*bitwidth/2);
	  starty=Math.round(starty-scale*zoomPercent*bitheight/2);
	  System.out.println("startx::"+startx);
	  scale=scale*(1+zoomPercent);
	  Matrix mt=new Matrix();
	  mt.setScale(scale, scale);	 
	  mt.postTranslate(startx, starty);	  
	  imageview.setImageMatrix(mt);
	  imageview.setImageBitmap(bitmap);	 
}
public void zoom_out(float zoomPercent){
	 //为了实现放大缩小 和 滑动位置 要先把图片的起始位置记录下来。	 
	 startx=Math.round(startx+scale*zoomPercent*bitwidth/2/(1+zoomPercent));//缩放实现的原理，先把图片位置移动到原图的左上角，根据放大倍数确定新图的边长，把新图的长宽同原图的长宽的差,平均分。为新图的左上角与原图的左上角的距离。这片距离即为新图的startx 和 starty
	 starty=Math.round(starty+scale*zoomPercent*bitheight/2/(1+zoomPercent));  
	 scale=scale/(1+zoomPercent);
	 Matrix mt=imageview.getImageMatrix();
	 mt.setScale(scale, scale);
	 mt.postTranslate(startx, starty);
	 imageview.setImageMatrix(mt);
	 imageview.setImageBitmap(bitmap);     
}

private void move(int moveX,int moveY){
	 // startx and starty follow the pan so that a later zoom grows or shrinks around the moved
	 // image.
	 startx=startx+moveX;
	 starty=starty+moveY;
	 Matrix mt=imageview.getImageMatrix();
	 mt.postTranslate(moveX,moveY);
	 imageview.setImageMatrix(mt);
	 imageview.setImageBitmap(bitmap);
}

private void saveImgNumber(int id){
	SharedPreferences sp=MainActivity.this.getSharedPreferences("saveimagenumber", Activity.MODE_PRIVATE);
	sp.edit().putInt("id",id).commit();
}

private int getImgNumber(){
	SharedPreferences sp=MainActivity.this.getSharedPreferences("saveimagenumber", Activity.MODE_PRIVATE);
	// When nothing has been saved yet, startup shows index 0.
	return sp.getInt("id", 0);
}
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		new MenuInflater(this).inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
    public boolean onMenuItemSelected(int featureId, MenuItem item){
    	             switch (item.getItemId()) {   
    	             case R.id.cancel_AD:
    	            	// The dialog spends 50 points and opens the offer wall; getUpdatePoints
    	            	// then turns ads off when a points call succeeds.
    	            	new AlertDialog.Builder(MainActivity.this).setTitle("下载应用获得积分 ，体验无广告显示效果，获得更多内容！获得积分后请重新点击去除广告").setPositiveButton("确定",new DialogInterface.OnClickListener() {				
          			public void onClick(DialogInterface dialog, int which) {
          				AdService.Spendpoints(MainActivity.this,50);//消耗50
          				AdService.ShowOffers(MainActivity.this);	//打开积分墙	
          			}
          		}).create().show();	
    	            	break;
    	        }
    	             
    	          return super.onMenuItemSelected(featureId, item);
    }
    GestureDetector detector;
	
	
    /**
     * Sets the image view's margins to zero; onCreate calls it when no banner is added.
     */
    public void resetImageView() {
        RelativeLayout rl=(RelativeLayout) findViewById(R.id.relativeLayout);	
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams)imageview.getLayoutParams();
        mLayoutParams.setMargins(0, 0, 0, 0);
        imageview.setLayoutParams(mLayoutParams);
        rl.updateViewLayout(imageview, mLayoutParams);
    }

	@Override
	public void getUpdatePoints(String currency, int pointTotal) {
		System.out.println("获取积分成功arg0"+currency+ "arg1"+pointTotal);
		
		// Every successful points update stores the no-ads flag and starts MainActivity again, and
		// the next onCreate then skips the banner and the index-20 limit.
		AdService.SettingAdInfo(this, false);
		Intent intent=new Intent(this,MainActivity.class);
		startActivity(intent);
		//获取积分完成后进行的操作
		
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		System.out.println("获得积分失败arg0"+error);
	}

}
