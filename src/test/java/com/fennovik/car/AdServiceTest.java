/*
 * Tests the ad and points behaviour of MainActivity and AdService under Robolectric. Results are
 * read from the "AdSetting" preference, the view tree, the dialogs the shadows record and the
 * activity started next. The static helpers from MainActivityTest start the activity and pick
 * pictures, and press clicks a dialog button and idles the main looper so the click's effects land
 * before the asserts. With the stub AppConnect, whose balance starts at 0, a 50-point spend fails
 * unless points were awarded first. The unpaid paths keep ads on, while awarding 50 turns them off
 * and restarts MainActivity.
 */
package com.fennovik.car;

import static com.fennovik.car.MainActivityTest.assetColour;
import static com.fennovik.car.MainActivityTest.pick;
import static com.fennovik.car.MainActivityTest.savedNumber;
import static com.fennovik.car.MainActivityTest.shownColour;
import static com.fennovik.car.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The banner, the points and the offers wall, through MainActivity and AdService. */
@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
	/**
	 * A missing "isShowAd" key reads as true, so ads count as on until false is stored.
	 */
	static boolean adsOn(Context context) {
		return context.getSharedPreferences("AdSetting", Context.MODE_PRIVATE).getBoolean("isShowAd", true);
	}

	static RelativeLayout content(MainActivity activity) {
		return (RelativeLayout) activity.findViewById(R.id.relativeLayout);
	}

	/** Asserts that the latest dialog is showing, presses its button and returns the dialog then showing. */
	static AlertDialog press(int button) {
		// Takes the newest dialog the shadow recorded, so a dialog opened by an earlier click
		// becomes this call's target.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		// Runs what the click posted, such as a follow-up dialog or a started activity, before the
		// caller asserts; the pressed dialog is returned so callers can check with assertNotSame
		// that a new one took its place.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** A spend of 50 points on the empty balance fails: ads stay on and nothing new starts. */
	static void assertUnpaid(MainActivity activity) {
		assertTrue(adsOn(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void bannerLiesBelowThePictureUntilAdsAreOff() {
		MainActivity activity = start();
		RelativeLayout content = content(activity);
		// The banner is the content's last child, and it must span the full width, sit on the
		// bottom edge and not overlap the picture.
		View banner = content.getChildAt(content.getChildCount() - 1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.getHeight() > 0);
		assertEquals(content.getWidth(), banner.getWidth());
		assertEquals(content.getHeight(), banner.getBottom());
		assertTrue(banner.getTop() >= activity.imageview.getBottom());
		// setNoAd must hide the banner in place, without a restart.
		AdService.setNoAd();
		assertEquals(View.GONE, banner.getVisibility());

		// After SettingAdInfo(activity, false), a fresh start lays out one child fewer and leaves
		// no bottom margin under the picture.
		AdService.SettingAdInfo(activity, false);
		MainActivity adFree = start();
		assertEquals(content.getChildCount() - 1, content(adFree).getChildCount());
		assertEquals(0, ((RelativeLayout.LayoutParams) adFree.imageview.getLayoutParams()).bottomMargin);
	}

	@Test
	public void lockedPictureAsksForPointsAndOpensTheOffersWall() throws Exception {
		MainActivity activity = start();
		// While ads are on, picture 21 is locked: the pick saves 0 and keeps showing picture 0.
		pick(activity, 21);
		assertEquals(0, savedNumber(activity));
		assertEquals(assetColour(activity, 0), shownColour(activity));

		// Positive on the points prompt brings a new dialog, the offers wall, to the front;
		// closing it with its negative button tries the 50-point spend, which fails on the stub's
		// empty balance.
		AlertDialog points = press(AlertDialog.BUTTON_POSITIVE);
		assertUnpaid(activity);
		assertNotSame(points, press(AlertDialog.BUTTON_NEGATIVE));
		assertUnpaid(activity);
	}

	@Test
	public void removeAdsMenuAsksForPointsAndOpensTheOffersWall() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.cancel_AD);
		AlertDialog points = press(AlertDialog.BUTTON_POSITIVE);
		assertUnpaid(activity);
		// The newer dialog, still showing, is the one the positive button opened.
		assertNotSame(points, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void closingTheOffersWallSpendsFiftyPoints() {
		MainActivity activity = start();
		// getInstance(Context) in the stub returns the session opened last, so these 50 points are
		// what the close-time spend finds; the empty callbacks ignore the award's answer.
		AppConnect.getInstance(activity).awardPoints(50, new UpdatePointsNotifier() {
			public void getUpdatePoints(String currency, int pointTotal) {
			}

			public void getUpdatePointsFailed(String error) {
			}
		});
		AdService.ShowOffers(activity);
		// Closing the offers wall dismisses it and fires the close listener, and with 50 points on
		// hand the spend succeeds, ads go off and MainActivity is started again.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(adsOn(activity));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void paidPointsTurnAdsOffAndOpenEveryPicture() throws Exception {
		MainActivity activity = start();
		// AwardPoints must turn ads off and restart MainActivity, and the restart's intent is kept
		// to build the paid activity from.
		AdService.AwardPoints(activity, 50);
		assertFalse(adsOn(activity));
		Intent again = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());

		MainActivity paid = Robolectric.buildActivity(MainActivity.class, again).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Three children is the ad-free count, one fewer than with the banner.
		assertEquals(3, content(paid).getChildCount());
		pick(paid, 21);
		assertEquals(21, savedNumber(paid));
		assertEquals(assetColour(paid, 21), shownColour(paid));
	}

	@Test
	public void getPointAnswersThroughTheCallbacksAndPopAdShows() {
		MainActivity activity = start();
		// The stub answers getPoints at once with a balance of 0, yet GetPoint must still leave
		// ads off.
		AdService.GetPoint(activity);
		assertFalse(adsOn(activity));

		AdService.PopAd(activity);
		// ShadowDialog also records AlertDialogs, so the latest dialog is the pop-up that PopAd
		// showed.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
