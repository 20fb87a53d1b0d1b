/*
 * Shows one page bitmap at a time, loaded from an asset named by its index, and previews a turn
 * while a finger drags across the view. A down records downX. Each move updates fingerX, asks
 * target for the next or previous page within 0..lastPage, and loads that page once into
 * underBitmap. onDraw then splits the two pages at fingerX. ACTION_UP only clears the preview, so
 * the page changes only when finishTurn is called while downX and fingerX still hold the finished
 * drag.
 */
package com.android.books.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

/**
 * Shows the current page of the book, the asset <page>.png scaled to the view, and turns it under
 * a drag: the turning page is drawn up to the finger, the page that the turn reveals beneath.
 */
public class FBView extends View {
	private int lastPage = 0;
	private int currentPage = 0;
	private Bitmap pageBitmap;
	// The page beneath a turn in progress, and its index.
	private Bitmap underBitmap;
	/**
	 * -1 marks that no page is beneath; page indexes are never negative, so the first move toward
	 * any page loads it.
	 */
	private int underPage = -1;
	private float downX;
	private float fingerX;
	private Paint paint = new Paint();

	public FBView(Context context) {
		super(context);
	}

	public void setLastPage(int n) {
		lastPage = n;
	}

	/**
	 * Loads on the calling thread. A page whose asset fails to load leaves pageBitmap null, and
	 * onDraw then draws nothing for it.
	 */
	public void setBitmaps(int i) {
		currentPage = i;
		pageBitmap = load(i);
		setRender();
	}

	public void setRender() {
		underPage = -1;
		underBitmap = null;
		invalidate();
	}

	// Ends the drag's turn: leftwards to the next page, rightwards to the previous one.
	public int finishTurn() {
		int page = target();
		if (page != currentPage) {
			setBitmaps(page);
		}
		return currentPage;
	}

	private int target() {
		// For example, down at 280 with the finger at 40 on page 2, with lastPage 3, gives 3; on
		// page 3 the same drag gives 3 again.
		if (fingerX < downX && currentPage < lastPage) {
			return currentPage + 1;
		}
		if (fingerX > downX && currentPage > 0) {
			return currentPage - 1;
		}
		return currentPage;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = fingerX = e.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			fingerX = e.getX();
			int page = target();
			if (page == currentPage) {
				// Moving back past the start point drops the preview, so the page beneath shows
				// only while the finger is on the turning side.
				setRender();
			} else if (page != underPage) {
				// The page is loaded only when the target changes, not on every move.
				underPage = page;
				underBitmap = load(page);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			setRender();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect all = new Rect(0, 0, getWidth(), getHeight());
		if (underBitmap == null) {
			draw(canvas, pageBitmap, all);
			return;
		}
		// Leftwards the current page folds back to the finger over the next one; rightwards the
		// previous page comes back over the current one as far as the finger.
		boolean forward = underPage > currentPage;
		draw(canvas, forward ? underBitmap : pageBitmap, all);
		canvas.save();
		// Only the part left of the finger shows the top page. Going forward, the current page
		// shrinks as the finger moves left; going back, the previous page grows as the finger
		// moves right.
		canvas.clipRect(0, 0, fingerX, getHeight());
		draw(canvas, forward ? pageBitmap : underBitmap, all);
		canvas.restore();
		canvas.drawLine(fingerX, 0, fingerX, getHeight(), paint);
	}

	private void draw(Canvas canvas, Bitmap bitmap, Rect all) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, all, paint);
		}
	}

	private Bitmap load(int page) {
		try {
			// Page 2, for example, reads 2.png. Any failure, a missing asset included, gives null
			// instead of throwing.
			InputStream in = getContext().getAssets().open(page + ".png");
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
