// Stand-in for the cn.waps ad SDK, which can't be had here: only what the app calls. Its ads are
// plain placeholders, there are no online settings, and its points answer unpaid: the balance
// starts at 0 and only awardPoints raises it.
package cn.waps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppConnect {
	private static final String CURRENCY = "积分";
	private static AppConnect instance;
	private int points = 0;
	private AppListener offersCloseListener;

	private AppConnect() {
	}

	// Each registration starts a new session, with an empty balance.
	public static AppConnect getInstance(String appId, String channel, Context context) {
		instance = new AppConnect();
		return instance;
	}

	public static AppConnect getInstance(Context context) {
		return instance;
	}

	public String getConfig(String key, String defaultValue) {
		return defaultValue;
	}

	public void showBannerAd(Context context, LinearLayout layout) {
		TextView banner = new TextView(context);
		banner.setText("广告");
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.rgb(0, 90, 170));
		banner.setGravity(Gravity.CENTER);
		int height = (int) (50 * context.getResources().getDisplayMetrics().density);
		layout.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}

	public void showPopAd(Context context) {
		new AlertDialog.Builder(context).setMessage("广告").setNegativeButton("关闭", null).show();
	}

	public void setOffersCloseListener(AppListener listener) {
		offersCloseListener = listener;
	}

	public void showOffers(Context context) {
		AlertDialog offers = new AlertDialog.Builder(context).setTitle("积分墙").setMessage("下载应用获得积分")
				.setNegativeButton("关闭", null).create();
		offers.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (offersCloseListener != null) {
					offersCloseListener.onOffersClose();
				}
			}
		});
		offers.show();
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (points < amount) {
			notifier.getUpdatePointsFailed("积分不足: " + points + " < " + amount);
			return;
		}
		points -= amount;
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void awardPoints(int amount, UpdatePointsNotifier notifier) {
		points += amount;
		notifier.getUpdatePoints(CURRENCY, points);
	}
}
