/*
 * Drawn and driven by MTIndexableListView, which passes on its size changes, drawing and touches.
 * Nothing is drawn or touchable until onSizeChanged has set barRect. Sections are read fresh from
 * the indexer on each draw and touch, so a changed adapter needs no extra call. A gesture that
 * starts inside the bar sets isTouching; while it lasts, each y is mapped to a section and the
 * list jumps to that section's first row, even when the finger leaves the bar, until the finger
 * lifts or the gesture is cancelled.
 */
package com.landato.wellnesscoach.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

/**
 * The index bar of an MTIndexableListView: the adapter's section letters in a column at the
 * right edge. Touching or sliding along the column selects the first row of the letter under the
 * finger, whose letter is then also shown large in the middle of the list.
 */
public class MTIndexScroller {
	private static final int STATE_HIDDEN = 0;
	private static final int STATE_SHOWN = 1;

	private MTIndexableListView listView;
	private SectionIndexer indexer = null;
	private int state = STATE_SHOWN;
	private boolean isTouching = false;
	private int currentSection = -1;

	private float density;
	private RectF barRect = null;
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MTIndexScroller(Context context, MTIndexableListView listView) {
		this.listView = listView;
		this.density = context.getResources().getDisplayMetrics().density;

		letterPaint.setColor(Color.WHITE);
		letterPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof WrapperListAdapter) {
			// A list with headers or footers hands out a wrapper adapter, so the app's adapter is
			// looked for inside it.
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		indexer = (adapter instanceof SectionIndexer) ? (SectionIndexer) adapter : null;
		// Cleared so that the first touch on a new adapter always jumps.
		currentSection = -1;
	}

	/**
	 * STATE_SHOWN draws the bar and lets it take touches; STATE_HIDDEN does neither.
	 */
	public void setState(int state) {
		this.state = state;
		if (state == STATE_HIDDEN) {
			// Hiding during a gesture ends it, so the remaining moves go to the list.
			isTouching = false;
		}
		listView.invalidate();
	}

	public void show() {
		setState(STATE_SHOWN);
	}

	public void hide() {
		setState(STATE_HIDDEN);
	}

	public void onSizeChanged(int width, int height) {
		float margin = 4 * density;
		float barWidth = 20 * density;
		// With density 2 on a 1080 x 1600 list, the margin is 8 and the width 40, giving the rect
		// 1032..1072 by 8..1592.
		barRect = new RectF(width - margin - barWidth, margin, width - margin, height - margin);
	}

	private Object[] getSections() {
		Object[] sections = (indexer != null) ? indexer.getSections() : null;
		// An empty array is treated like none, so the later divisions by sections.length never
		// divide by zero.
		return (sections != null && sections.length > 0) ? sections : null;
	}

	public boolean contains(float x, float y) {
		return state == STATE_SHOWN && barRect != null && getSections() != null && barRect.contains(x, y);
	}

	public void draw(Canvas canvas) {
		Object[] sections = getSections();
		if (state != STATE_SHOWN || barRect == null || sections == null) {
			return;
		}

		barPaint.setColor(isTouching ? 0x99000000 : 0x40000000);
		canvas.drawRoundRect(barRect, 5 * density, 5 * density, barPaint);

		float sectionHeight = barRect.height() / sections.length;
		// Letters are at most 12 dp, and smaller when 90% of a slot is less, so a long list of
		// sections still fits the bar.
		letterPaint.setTextSize(Math.min(12 * density, sectionHeight * 0.9f));
		for (int i = 0; i < sections.length; i++) {
			// ascent is negative, so this centres each letter vertically in its slot rather than
			// standing it on the slot's top edge.
			float baseline = barRect.top + sectionHeight * i + (sectionHeight - letterPaint.ascent() - letterPaint.descent()) / 2;
			canvas.drawText(String.valueOf(sections[i]), barRect.centerX(), baseline, letterPaint);
		}

		if (isTouching && currentSection >= 0 && currentSection < sections.length) {
			float size = 64 * density;
			// A 64 dp square centred on the list.
			RectF previewRect = new RectF((listView.getWidth() - size) / 2, (listView.getHeight() - size) / 2, (listView.getWidth() + size) / 2, (listView.getHeight() + size) / 2);
			barPaint.setColor(0x99000000);
			canvas.drawRoundRect(previewRect, 5 * density, 5 * density, barPaint);
			// The same paint draws the bar letters, so its size is restored after the large
			// letter.
			float letterSize = letterPaint.getTextSize();
			letterPaint.setTextSize(40 * density);
			canvas.drawText(String.valueOf(sections[currentSection]), previewRect.centerX(), previewRect.centerY() - (letterPaint.ascent() + letterPaint.descent()) / 2, letterPaint);
			letterPaint.setTextSize(letterSize);
		}
	}

	/**
	 * Takes the touches that start on the bar, with the rest of their gesture.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (contains(ev.getX(), ev.getY())) {
				isTouching = true;
				// Reset so that the touch jumps even when it lands on the section of the previous
				// gesture.
				currentSection = -1;
				jumpToSectionAt(ev.getY());
				return true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (isTouching) {
				jumpToSectionAt(ev.getY());
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isTouching) {
				isTouching = false;
				listView.invalidate();
				return true;
			}
			break;
		}
		return false;
	}

	private void jumpToSectionAt(float y) {
		Object[] sections = getSections();
		if (sections == null || barRect == null) {
			return;
		}

		// With the bar from 8 to 1592 and 26 sections, each slot is about 60.9 px; y = 200 gives
		// 192 / 60.9 = 3.15, so section 3. The clamp below covers moves above or below the bar.
		int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
		section = Math.max(0, Math.min(sections.length - 1, section));

		// The list is moved only when the section changes, but is redrawn on every move so the bar
		// keeps its touched look.
		if (section != currentSection) {
			currentSection = section;
			int position = Math.max(0, indexer.getPositionForSection(section));
			// The indexer's positions do not count header views, so they are added to get the list
			// position.
			listView.setSelection(position + listView.getHeaderViewsCount());
		}
		listView.invalidate();
	}
}
