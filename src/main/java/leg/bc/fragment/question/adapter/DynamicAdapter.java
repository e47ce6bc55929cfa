/*
 * Supplies the cells of a reorderable grid, where each item is a BaseElement shown in a text view
 * from item_grid plus a status image. getView builds layout parameters only when it creates a new
 * cell, so setCenterText, setRowHeight and setReOrder must be called before the grid first asks
 * for views to affect every cell. Recycled cells keep their holder in the view tag. Every bind
 * writes the element's text, the status image and the position into the text view's tag, and a
 * touch listener reads that tag back to report presses to the ItemTouchListener given to
 * setItemTouch.
 */
package leg.bc.fragment.question.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bc.leg.R;

import java.util.List;

import leg.bc.models.BaseElement;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class DynamicAdapter extends BaseDynamicGridAdapter {
	private static final String TAG = "DynamicAdapter";
	Context mContext;
	/**
	 * Screen size in pixels, read once at construction; the width sets each cell's width in
	 * getView.
	 */
	int mDisplayWidth, mDisplayHeight;
	private boolean isCenter, isReorder, showStatusImage;
	/**
	 * -1 means no fixed height, in which case the text view uses MATCH_PARENT.
	 */
	private int mRowHeight;

	private ItemTouchListener itemTouchListener;

	public DynamicAdapter(Context context, List<?> items, int columnCount, boolean isReorder) {
		super(context, items, columnCount);
		this.isReorder = isReorder;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		mDisplayWidth = metrics.widthPixels;
		mDisplayHeight = metrics.heightPixels;
		mRowHeight = -1;
	}

	public void setCenterText() {
		isCenter = true;
	}

	public void setRowHeight(int rowH) {
		mRowHeight = rowH;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CheeseViewHolder holder;
		if (convertView == null) {
			mContext = parent.getContext();
			RelativeLayout relativeLayout = new RelativeLayout(mContext);
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid, relativeLayout, true);
			holder = new CheeseViewHolder(convertView);

			int w;
			// On a 1080 px wide screen this gives 540 px per cell when reordering and 360 px
			// otherwise.
			if (isReorder) {
				w = mDisplayWidth / 2;
			} else {
				w = mDisplayWidth / 3;
			}

			RelativeLayout.LayoutParams params;
			if (mRowHeight != -1) {
				Log.d(TAG, "getView # mRowHeight: " + mRowHeight);
				params = new RelativeLayout.LayoutParams(w, mRowHeight);
			} else {
				params = new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// Text is centred when centring is requested or in reorder mode, and is otherwise
			// pushed to the right edge.
			if (isCenter || isReorder) {
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			// Margins go through pxToDp so they scale with density; the negative left margin pulls
			// the view leftward.
			params.setMargins(-pxToDp(10, mContext), pxToDp(5, mContext), pxToDp(20, mContext), pxToDp(5, mContext));
			params.addRule(RelativeLayout.CENTER_VERTICAL);

			TextView tv = (TextView) convertView.findViewById(R.id.item_tv);
			tv.setLayoutParams(params);

			if (position % 2 == 0) {
				tv.setBackgroundColor(Color.RED);
			}

			// Measures with unspecified constraints only so the width can be logged.
			tv.measure(0, 0);
			Log.d(TAG, "getView # itemW: " + tv.getMeasuredWidth());


			convertView.setTag(holder);
		} else {
			holder = (CheeseViewHolder) convertView.getTag();
		}

		holder.build((BaseElement) getItem(position));
		// A new listener is set on each bind. It returns false so the touch still reaches the
		// grid's own handling. It parses the tag as an int, so it depends on the position string
		// set just below.
		holder.tv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (itemTouchListener != null) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						String tag = (String) v.getTag();
						itemTouchListener.actionDown(Integer.parseInt(tag));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						itemTouchListener.actionUp();
					}
				}
				return false;
			}
		});

		holder.tv.setTag(position + "");
		holder.tv.setTextColor(Color.BLACK);

		/* Show the correct or wrong answer images when user checks answers. Hide them by
		default */
		if (showStatusImage) {
			holder.img_status.setVisibility(View.VISIBLE);
		} else {
			holder.img_status.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private int pxToDp(int dp, Context context) {
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// Multiplies by screen density and adds 0.5 to round to nearest, e.g. 10 at density 2.0
		// gives 20.5, truncated to 20.
		return (int) (dp * metrics.density + 0.5);
	}

	private class CheeseViewHolder {
		private TextView tv;
		private ImageView img, img_status;

		private CheeseViewHolder(View view) {
			tv = (TextView) view.findViewById(R.id.item_tv);
			img = (ImageView) view.findViewById(R.id.item_img);
			img_status = (ImageView) view.findViewById(R.id.item_status);
		}

		void build(BaseElement answers) {
			tv.setText(answers.getData());
			tv.setBackgroundResource(R.drawable.bg_shape_gap);

			// Type "0" shows the wrong image and "1" the correct image. Any other type clears the
			// image so a recycled cell does not keep the previous item's mark.
			if (answers.getType().equalsIgnoreCase("0") || answers.getType().equalsIgnoreCase("1")) {
				if(answers.getType().equalsIgnoreCase("0")) {
					img_status.setImageResource(R.drawable.wrong);
				} else {
					img_status.setImageResource(R.drawable.correct);
				}
			} else {
				img_status.setImageBitmap(null);
			}
		}
	}

	public void setItemTouch(ItemTouchListener itemTouch) {
		this.itemTouchListener = itemTouch;
	}

	public void setReOrder() {
		isReorder = true;
	}

	/**
	 * Only changes a flag that getView reads, so cells show the change when they are next bound.
	 */
	public void showStatusImage(boolean review) {
		showStatusImage = review;
	}

	public static interface ItemTouchListener {

		void actionDown(int i);

		void actionUp();
	}
}
