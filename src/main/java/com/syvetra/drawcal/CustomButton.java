/*
 * A button that, after its normal drawing, paints up to two image resources and one caption named
 * by extra layout attributes: a main image centred in the button and, for a second key function, a
 * small image and a yellow label in the bottom-left corner.
 */
package com.syvetra.drawcal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button 
{
	/** 普通按钮背景图ID */
	private int resId = 0;
	/** 上档状态下的背景图 */
	private int shift_resId = 0;
	/** 上档功能的按键文字 */
	private String shift_text = "";
	
	public CustomButton(Context context, AttributeSet set)
	{
		super(context, set);
		// The attributes are read without a namespace; a missing image attribute leaves the id at
		// 0, which onDraw treats as "no image".
		resId = set.getAttributeResourceValue(null, "drawable", 0);
		shift_resId = set.getAttributeResourceValue(null, "shiftdrawable", 0);
		shift_text = set.getAttributeValue(null, "shift_text");
	}
	
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Paint p = new Paint();
		Resources res = this.getResources();

		if (resId != 0)
		{
			// Decoded on every draw. Centring example: a 60-pixel-high button and a 20-pixel
			// bitmap give a top of (60 - 20) / 2 = 20.
			Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
			canvas.drawBitmap(bitmap, (this.getWidth() - bitmap.getWidth()) / 2,
					(this.getHeight() - bitmap.getHeight()) / 2, p);
		}

		if (shift_resId != 0)
		{
			Bitmap bitmap = BitmapFactory.decodeResource(res, shift_resId);
			// Placed 2 pixels from the left and 1 pixel above the bottom edge, the same corner as
			// the caption below.
			canvas.drawBitmap(bitmap, 2, this.getHeight() - bitmap.getHeight() - 1, p);
		}

		// getAttributeValue yields null when the attribute is absent, so buttons without a shift
		// caption skip this.
		if (shift_text != null)
		{
			p.setTextSize(9.0f);
			p.setColor(Color.YELLOW);

			// 与左边保持2个像素的间距，离下边框1个像素的间距
			canvas.drawText(shift_text, 2, this.getHeight() - p.descent() - 1,
					p);
		}
	}
}
