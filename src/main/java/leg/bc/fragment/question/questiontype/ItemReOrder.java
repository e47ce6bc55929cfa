package leg.bc.fragment.question.questiontype;

import android.graphics.PointF;
import android.widget.LinearLayout;

/**
 * Holds state for one reorderable item. Width and height are passed as ints and stored as floats.
 */
public class ItemReOrder {
	private LinearLayout container;
	private int mCurrentPosition;
	private PointF mPointStart = new PointF();
	private String label;
	private float mHeight, mWidth;
	private boolean active;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public LinearLayout getContainer() {
		return container;
	}

	public void setContainer(LinearLayout container) {
		this.container = container;
	}

	public void setCurrentPosition(int pos) {
		mCurrentPosition = pos;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}
}
