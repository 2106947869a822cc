/*
 * Stores the screen's pixel size once and scales views from it: widths by a fraction of the screen
 * width, heights and text sizes by a fraction of the screen height, so proportions hold across
 * screens.
 */
package my.brinenix;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sizes views as fractions of the screen: widths of its width, heights and text sizes of its
 * height.
 */
public class ScreenAdjustUtils {
	private int screenWidth;
	private int screenHeight;

	public ScreenAdjustUtils(DisplayMetrics dm)
	{
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public void viewSizeSetLine(float width, float height, View view)
	{
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// The cast truncates: on a 1080-pixel-wide screen, width 0.33 gives 356.4, which is stored
		// as 356.
		lp.width = (int) (screenWidth * width);
		lp.height = (int) (screenHeight * height);
		view.setLayoutParams(lp);
	}

	public void linearLayoutSizeSet(float width, float height, LinearLayout layout)
	{
		viewSizeSetLine(width, height, layout);
	}

	public void linearLayoutSizeSetHeigh(float height, LinearLayout layout)
	{
		// Only the height changes and the width is kept; the layout must already have layout
		// params.
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		lp.height = (int) (screenHeight * height);
		layout.setLayoutParams(lp);
	}

	public void textViewTextSizeSet(float size, TextView tv)
	{
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * size);
	}
}
