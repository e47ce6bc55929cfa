/*
 * Holds the state of one reorder item: its row, label, position index, size and active flag. The
 * class has only getters and setters, with no logic of its own.
 */
package app.question.fib;

import android.graphics.PointF;
import android.widget.LinearLayout;

/**
 * Holds state for one reorderable item. Width and height are passed as ints and stored as floats.
 */
public class ReorderItemTag {
	private LinearLayout container;
	private int mCurrentPosition;
	private PointF mPointStart = new PointF();
	private String label;
	/**
	 * Int sizes widen to float when set, so setWidth(120) makes getWidth() return 120f.
	 */
	private float mHeight, mWidth;
	private boolean active;

	public boolean isActive() {
		return active;
	}

	public void setEnabled(boolean active) {
		this.active = active;
	}

	public void setWidth(int itemW) {
		mWidth = itemW;
	}

	public float getWidth() {
		return mWidth;
	}

	public void setHeight(int itemH) {
		mHeight = itemH;
	}

	public String getText() {
		return label;
	}

	public void setText(String label) {
		this.label = label;
	}

	public LinearLayout getRow() {
		return container;
	}

	public void setRow(LinearLayout container) {
		this.container = container;
	}

	/**
	 * Writes the value that getCurrentPosition returns.
	 */
	public void setIndex(int pos) {
		mCurrentPosition = pos;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}
}
