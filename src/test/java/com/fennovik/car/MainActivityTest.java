/*
 * Drives MainActivity under Robolectric and checks the picture viewer: the spinner list, showing
 * and saving the chosen picture, previous and next, zoom and drag. Pictures are told apart by
 * their top-left pixel, compared with the same pixel decoded from the asset. Where the shown
 * picture sits is read from the nine values of the ImageView's matrix. The static helpers are
 * shared with AdServiceTest, and each one idles the main looper so posted work, such as the
 * spinner's selection callback, has run before the asserts.
 */
package com.fennovik.car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picture viewer's jobs, through MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static MainActivity start() {
		// setup runs create, start and resume and makes the activity visible; the idle then runs
		// what those steps posted.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Picks a picture in the spinner, as a user's tap does, and lets the selection reach the listener. */
	static void pick(MainActivity activity, int number) {
		activity.spinner.setSelection(number);
		// The selection reaches the listener only once the main looper runs, hence the idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int savedNumber(Context context) {
		// -1 means no number has been saved yet.
		return context.getSharedPreferences("saveimagenumber", Context.MODE_PRIVATE).getInt("id", -1);
	}

	/** The colour of the shown picture, which tells the placeholder pictures apart. */
	static int shownColour(MainActivity activity) {
		return ((BitmapDrawable) activity.imageview.getDrawable()).getBitmap().getPixel(0, 0);
	}

	static int assetColour(MainActivity activity, int number) throws Exception {
		// images holds asset names indexed like the spinner, so number is both the spinner
		// position and the array index.
		return BitmapFactory.decodeStream(activity.getAssets().open(activity.images[number])).getPixel(0, 0);
	}

	static float[] matrix(MainActivity activity) {
		// The 3x3 matrix is read row by row into nine floats, and MSCALE_X, MTRANS_X and MTRANS_Y
		// index the scale and the shifts.
		float[] values = new float[9];
		activity.imageview.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void startListsThePicturesAndShowsTheSavedOneFittedAndCentred() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes at once, so the saved 5 is in place before start reads it.
		context.getSharedPreferences("saveimagenumber", Context.MODE_PRIVATE).edit().putInt("id", 5).commit();
		MainActivity activity = start();

		// The spinner lists every asset entry but three, and its items are labelled from "1".
		assertEquals(context.getAssets().list("").length - 3, activity.spinner.getCount());
		assertEquals("1", activity.spinner.getItemAtPosition(0));
		assertEquals(5, activity.spinner.getSelectedItemPosition());
		assertEquals(assetColour(activity, 5), shownColour(activity));
		int width = activity.imageview.getWidth(), height = activity.imageview.getHeight();
		// The placeholders are 120 by 80, and fitting takes the smaller ratio. For example, a 480
		// by 400 view gives min(4, 5) = 4, a 480 by 320 picture and offsets of 0 and (400 - 320) /
		// 2 = 40, truncated to int.
		float scale = Math.min(width / 120f, height / 80f);
		float[] values = matrix(activity);
		assertEquals(scale, values[Matrix.MSCALE_X], 1e-4);
		assertEquals((int) ((width - 120 * scale) / 2), values[Matrix.MTRANS_X], 0);
		assertEquals((int) ((height - 80 * scale) / 2), values[Matrix.MTRANS_Y], 0);
	}

	@Test
	public void pickingInTheSpinnerShowsThePictureAndSavesItsNumber() throws Exception {
		MainActivity activity = start();
		pick(activity, 3);

		assertEquals(3, savedNumber(activity));
		assertEquals(assetColour(activity, 3), shownColour(activity));

		// A picture larger than the view both ways is centred along the axis that it leaves room on.
		activity.imageview.setLayoutParams(new RelativeLayout.LayoutParams(60, 60));
		pick(activity, 4);
		float[] values = matrix(activity);
		// In a 60 by 60 view the scale is min(60/120, 60/80) = 0.5, so the picture is 60 by 40 and
		// is shifted by 0 across and (60 - 40) / 2 = 10 down.
		assertEquals(0.5f, values[Matrix.MSCALE_X], 1e-4);
		assertEquals(0, values[Matrix.MTRANS_X], 0);
		assertEquals(10, values[Matrix.MTRANS_Y], 0);
	}

	@Test
	public void previousAndNextStepThroughThePicturesAndStopAtTheEnds() throws Exception {
		MainActivity activity = start();
		// Previous at picture 0 stays at 0 rather than wrapping.
		activity.previouspage(null);
		assertEquals(0, activity.currentimg);
		assertEquals(0, activity.spinner.getSelectedItemPosition());

		activity.nextpage(null);
		activity.nextpage(null);
		assertEquals(2, savedNumber(activity));
		assertEquals(assetColour(activity, 2), shownColour(activity));
		activity.previouspage(null);
		assertEquals(1, savedNumber(activity));
		assertEquals(assetColour(activity, 1), shownColour(activity));

		// Setting currentimg directly skips the save, so next on the last picture must leave both
		// the index and the saved 1 unchanged.
		activity.currentimg = activity.images.length - 1;
		activity.nextpage(null);
		assertEquals(activity.images.length - 1, activity.currentimg);
		assertEquals(1, savedNumber(activity));
	}

	@Test
	public void zoomScalesByFivePercentAboutTheCentre() {
		MainActivity activity = start();
		float[] before = matrix(activity);
		// (60, 40) is the centre of the 120 by 80 picture in its own pixels, and mapping it
		// through the matrix gives its place on screen.
		float[] centre = {60, 40};
		activity.imageview.getImageMatrix().mapPoints(centre);

		activity.zoom_in_button(null);
		float[] zoomed = matrix(activity);
		// Each zoom-in multiplies the scale by 1.05 and keeps that screen point fixed to within a
		// pixel.
		assertEquals(before[Matrix.MSCALE_X] * 1.05f, zoomed[Matrix.MSCALE_X], 1e-4);
		float[] zoomedCentre = {60, 40};
		activity.imageview.getImageMatrix().mapPoints(zoomedCentre);
		assertEquals(centre[0], zoomedCentre[0], 1);
		assertEquals(centre[1], zoomedCentre[1], 1);

		activity.zoom_out_button(null);
		float[] restored = matrix(activity);
		// One step out undoes one step in, restoring the scale and, within a pixel, the shift.
		assertEquals(before[Matrix.MSCALE_X], restored[Matrix.MSCALE_X], 1e-4);
		assertEquals(before[Matrix.MTRANS_X], restored[Matrix.MTRANS_X], 1);

		// As many steps out as in bring the picture back to where it was.
		for (int i = 0; i < 5; i++) activity.zoom_in_button(null);
		for (int i = 0; i < 5; i++) activity.zoom_out_button(null);
		float[] returned = matrix(activity);
		// The shifts are compared with zero tolerance, so five steps each way must land exactly
		// where they began.
		assertEquals(before[Matrix.MTRANS_X], returned[Matrix.MTRANS_X], 0);
		assertEquals(before[Matrix.MTRANS_Y], returned[Matrix.MTRANS_Y], 0);
	}

	@Test
	public void dragPansThePictureByHalfTheDistance() {
		MainActivity activity = start();
		float[] before = matrix(activity);
		long now = SystemClock.uptimeMillis();
		// The finger moves 40 right and 20 down, and the picture must move by half of that, 20 and
		// 10.
		activity.imageview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		activity.imageview.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 140, 120, 0));

		float[] after = matrix(activity);
		assertEquals(before[Matrix.MTRANS_X] + 20, after[Matrix.MTRANS_X], 0);
		assertEquals(before[Matrix.MTRANS_Y] + 10, after[Matrix.MTRANS_Y], 0);
	}
}
