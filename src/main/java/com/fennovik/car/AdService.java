/*
 * Wraps the AppConnect ad SDK in static helpers for banner, pop-up and offer-wall ads and for
 * getting, spending and awarding points. The show-ads flag lives in the "AdSetting" preferences,
 * and GettingAdInfo copies it into the static field that isShowAd and BannerAd read. Each points
 * call casts the context to UpdatePointsNotifier, so the caller must implement it and receives the
 * outcome in its callbacks. init should run before the other calls, because it sets up the SDK
 * instance with the app id.
 */
package com.fennovik.car;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.waps.AppConnect;
import cn.waps.AppListener;
import cn.waps.UpdatePointsNotifier;

public class AdService  {
	private static LinearLayout miniLayout;
	/**
	 * Cached copy of the stored flag; only GettingAdInfo reloads it, and setShowAd changes it
	 * without saving it.
	 */
	private static boolean isShowAd;
	private static LinearLayout adlayout;
	public static int mount=0;//返回积分
	public static void GetPoint(Context context){//获取积分
		AppConnect.getInstance(context).getPoints((UpdatePointsNotifier) context);
	}
	
    public static LinearLayout getMiniLayout() {
		return miniLayout;
	}

	public static boolean isShowAd() {
		return isShowAd;
	}

	public static void setShowAd(boolean isShowAd) {
		AdService.isShowAd = isShowAd;
	}

	public static void setMiniLayout(LinearLayout miniLayout) {
		AdService.miniLayout = miniLayout;
	}

	public static void init(final Context context){
		AppConnect.getInstance("YOUR_APP_ID", "qq", context);
		// Closing the offer wall always spends 50 points, so the context passed to init must also
		// be an UpdatePointsNotifier.
		AppConnect.getInstance(context).setOffersCloseListener(new AppListener() {  
		    @Override  
		    public void onOffersClose() {  
		        Spendpoints(context, 50);
		        System.out.println("关闭积分墙时的操作代码");
		    }  
		});
	}
	public static void BannerAd(Context context) {
		String showAdConfig=AppConnect.getInstance(context).getConfig("ShowAd", "yes");
	     // Only the exact remote value "no" suppresses the banner; the default "yes" or any other
	     // value goes on to the local flag.
	     if(!"no".equals(showAdConfig)){
	    	 GettingAdInfo(context);
	    	 if(isShowAd){
		    	 adlayout = new LinearLayout(context);
		    	 adlayout.setGravity(Gravity.CENTER_HORIZONTAL);
		    	 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		    	 AppConnect.getInstance(context).showBannerAd(context, adlayout);
		    	 // The banner is pinned to the bottom of R.id.relativeLayout, so the context must
		    	 // be an Activity whose layout has that view.
		    	 layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	 ((RelativeLayout) ((Activity) context).findViewById(R.id.relativeLayout)).addView(adlayout, layoutParams);
	    	 }
	    }
		
	}
	/**
	 * Works only after BannerAd has created adlayout in this process.
	 */
	public static void setNoAd(){
		adlayout.setVisibility(View.GONE);
	}
	public static void PopAd(Context context){
		AppConnect.getInstance(context).showPopAd(context);
	}
	public static void SettingAdInfo(Context context,boolean showAd){//自己的广告状态
		SharedPreferences sp = context.getSharedPreferences("AdSetting", Activity.MODE_PRIVATE); 
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("isShowAd", showAd);
		ed.commit();
	}
    public static void GettingAdInfo(Context context){//得到自己的广告状态
    	SharedPreferences sp = context.getSharedPreferences("AdSetting", Activity.MODE_PRIVATE);
    	// A missing key counts as true, so ads show until SettingAdInfo stores false.
    	isShowAd=sp.getBoolean("isShowAd", true);//默认显示广告	
    }
    public static void Spendpoints(Context context,int numberofpoints){//消耗积分
    	AppConnect.getInstance(context).spendPoints(numberofpoints, (UpdatePointsNotifier) context);
    }
    public static void AwardPoints(Context context,int numberofpoints){//奖积分
    	AppConnect.getInstance(context).awardPoints(numberofpoints, (UpdatePointsNotifier) context);
    }
    public static void ShowOffers(Context context){//打开积分墙
    	AppConnect.getInstance(context).showOffers(context); 
    }
}
