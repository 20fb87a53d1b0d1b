/*
 * Moves the picture with one finger and scales it with two, about their midpoint, by building up a
 * single Matrix that becomes the image matrix after every move. Down and pointer-up events record
 * where dragging continues from, and a second finger down records the starting distance.
 * ACTION_MOVE turns the change since then into a translate or a scale. keepOnScreen then maps the
 * drawable's bounds through the matrix and shifts the picture back by what shift computes. The
 * screen sizes must be set first; while they are 0 nothing is held on screen.
 */
package com.android.books.curl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView whose picture follows one finger and scales with the distance of two, kept within
 * the screen size it is given.
 */
public class DragImageView extends ImageView {
	private Activity mActivity;
	private int screen_W, screen_H;
	/**
	 * Holds every translation and scale so far; each step is posted after the earlier ones, so it
	 * works in screen coordinates.
	 */
	private Matrix matrix = new Matrix();
	private float lastX, lastY;
	private float lastDistance;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The image matrix is only used with ScaleType.MATRIX, so without this the picture would
		// not follow the matrix.
		setScaleType(ScaleType.MATRIX);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays drags on from where it is.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float d = distance(event);
				// lastDistance is 0 until a second finger has come down, and this check keeps it
				// from being a divisor; for example, fingers 40 apart moving to 80 apart give a
				// scale of 2.
				if (lastDistance > 0) {
					float scale = d / lastDistance;
					matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
				}
				lastDistance = d;
			} else {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			keepOnScreen();
			setImageMatrix(matrix);
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private void keepOnScreen() {
		if (getDrawable() == null) {
			return;
		}
		RectF r = new RectF(getDrawable().getBounds());
		matrix.mapRect(r);
		matrix.postTranslate(shift(r.left, r.right, screen_W), shift(r.top, r.bottom, screen_H));
	}

	// How far a side from lo to hi moves back within 0..size: a picture smaller than the screen
	// stays inside it, a larger one keeps it covered. Before a size is given nothing moves.
	private static float shift(float lo, float hi, int size) {
		if (size == 0) {
			return 0;
		}
		if (hi - lo <= size) {
			// For example, a picture 160 wide at lo -20, hi 140 on a screen 320 wide shifts by 20,
			// and one 640 wide at lo 10 shifts by -10.
			return lo < 0 ? -lo : hi > size ? size - hi : 0;
		}
		return lo > 0 ? -lo : hi < size ? size - hi : 0;
	}
}
