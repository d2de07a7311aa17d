/*
 * Draws a circular goal-progress gauge. A ring of 200 short grey ticks is drawn, and the first
 * progress×2 of them are repainted in the highlight colour, clockwise from the top. A large count
 * sits in the centre, a title above it and a "subtitle | goal" line below. The constructor reads
 * colours, radius and stroke widths from XML attributes and sizes all paints from them.
 * setProgress stores the values and schedules a redraw. The grey ring shows even before any data
 * arrives, while a negative progress hides the lit ticks and all text.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.lanratra.ibraceletplus.sport8.R;

public class DupSportTasksView extends View{
	//内圈半径
	private float mRadius;
	//外圈描边宽度
	private float mOuterStrokeWidth;
	//内圈描边宽度
	private float mStrokeWidth;
	//内圈背景颜色
	private int mRingColor;
	//内圈背景画笔
	private Paint mRingPaint;
	//内圈背景颜色
	private int mRingBgColor;
	//内圈背景画笔
	private Paint mRingBgPaint;
	//外圈背景颜色
	private int mOuterRingColor;
	//进度
	private int mProgress;
	// 总进度
	private int mTotalProgress = 100;
	//外圈画笔
	private Paint mOuterRingPaint;
	//数据文字颜色
	private int mDataTextColor;
	//描述文字颜色
	private int mDescTextColor;
	//内圈半径
	private float mRingRadius;
	//外圈半径
	private float mOuterRingRadius;
	//数据文字画笔
	private Paint mDataTextPaint;
	//数据文字高度
	private float mTxtHeight;
	//数据文字宽度
	private float mTxtWidth;
	//描述文字画笔
	private Paint mDescTextPaint;
	private Paint mClockGreyPaint;
	private Paint mClockLightPaint;
	//圆心X坐标
	private int mXCenter;   
	//圆心Y坐标
	private int mYCenter;

	/**
	 * Built lazily in onDraw once the view has a size, then reused, so its centre is the one from
	 * the first draw. It is attached to mRingPaint.
	 */
	private SweepGradient mRingShader = null;

	private String mTitle;

	private String mSubTitle;

	private String mCount;

	private String mPurposeCount;
	
	public DupSportTasksView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
		initVariable();
	}

	/**
	 * 初始化自定义属性值
	 * */
	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.GZSportTasksView, 0, 0
				);
		// Values are read by raw index into the styleable array. Defaults when an attribute is
		// absent are radius 80, inner stroke 5, outer stroke 20 and white colours.
		mRadius = typedArray.getDimension(4, 80);
		mRingColor = typedArray.getColor(6, Color.WHITE);
		mRingBgColor = typedArray.getColor(5, Color.WHITE);
		mStrokeWidth = typedArray.getDimension(7, 5);
		mOuterRingColor = typedArray.getColor(2, Color.WHITE);
		mOuterStrokeWidth = typedArray.getDimension(3, 20);
		mDataTextColor = typedArray.getColor(0, Color.WHITE);
		mDescTextColor = typedArray.getColor(1, Color.WHITE);
		mRingRadius = mRadius + mStrokeWidth/2;
		mOuterRingRadius = mRadius + mOuterStrokeWidth/2;
	}

	/**
	 * 初始化变量
	 * */
	private void initVariable() {
		mRingBgPaint = new Paint();
		mRingBgPaint.setAntiAlias(true);
		mRingBgPaint.setColor(mRingBgColor);
		mRingBgPaint.setStyle(Paint.Style.STROKE);
		mRingBgPaint.setStrokeWidth(mOuterStrokeWidth);
		// This has to come after setColor, which would otherwise reset the alpha.
		mRingBgPaint.setAlpha(30);
		
		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);

		mOuterRingPaint = new Paint();
		mOuterRingPaint.setAntiAlias(true);
		mOuterRingPaint.setColor(mOuterRingColor);
		mOuterRingPaint.setStyle(Paint.Style.STROKE);
		mOuterRingPaint.setStrokeWidth(mOuterStrokeWidth);
		
		mDataTextPaint = new Paint();
		mDataTextPaint.setAntiAlias(true);
		mDataTextPaint.setStyle(Paint.Style.FILL);
		mDataTextPaint.setColor(mDataTextColor);
		mDataTextPaint.setTextSize(mRadius/2);

		mDescTextPaint = new Paint();
		mDescTextPaint.setAntiAlias(true);
		mDescTextPaint.setStyle(Paint.Style.FILL);
		mDescTextPaint.setColor(mDataTextColor);
		mDescTextPaint.setTextSize(mRadius/8);

		mClockGreyPaint = new Paint();
		mClockGreyPaint.setAntiAlias(true);
		mClockGreyPaint.setColor(mDescTextColor);
		mClockGreyPaint.setStyle(Paint.Style.STROKE);
		// Tick stroke is three quarters of the outer band, 15 at the default of 20. Centred on the
		// path radius of 90, ticks span 82.5..97.5.
		mClockGreyPaint.setStrokeWidth(mOuterStrokeWidth * 3 / 4);

		mClockLightPaint = new Paint();
		mClockLightPaint.setAntiAlias(true);
		mClockLightPaint.setColor(mDataTextColor);
		mClockLightPaint.setStyle(Paint.Style.STROKE);
		mClockLightPaint.setStrokeWidth(mOuterStrokeWidth * 3 / 4);

		Paint.FontMetrics fm_data = mDataTextPaint.getFontMetrics();
		// Line height of the count, rounded up. The count's baseline is lowered by a quarter of it
		// so the text sits near the vertical centre.
		mTxtHeight = (int) Math.ceil(fm_data.descent - fm_data.ascent); 
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mXCenter = getWidth() / 2;   
		mYCenter = getHeight() / 2;

		if(mRingShader == null) {
			mRingShader = new SweepGradient(mXCenter, mYCenter, new int[]{Color.YELLOW, Color.BLUE, 
					Color.GREEN, Color.RED, Color.YELLOW}, null);
			mRingPaint.setShader(mRingShader);
		}

		//200 个刻度，每个间隔 1.8 度
		RectF graduation = new RectF();
		graduation.left = mXCenter - mOuterRingRadius;
		graduation.top = mYCenter - mOuterRingRadius;
		graduation.right = mXCenter + mOuterRingRadius;
		graduation.bottom =  mYCenter + mOuterRingRadius;
		// 200 one-degree ticks spaced 1.8 degrees apart cover the full circle clockwise from the
		// top (-90), leaving 0.8-degree gaps.
		for (int gradutions = 0; gradutions < 200; gradutions++) {
			canvas.drawArc(graduation, gradutions * 1.8f + -90, 1, false, mClockGreyPaint);
		}

		// Below zero, the grey ring stays but the lit ticks and all text are skipped.
		if(mProgress < 0) return;
		RectF outerRing = new RectF();
		outerRing.left = mXCenter - mOuterRingRadius;
		outerRing.top = mYCenter - mOuterRingRadius;
		outerRing.right = mXCenter - mOuterRingRadius + (mOuterRingRadius * 2);
		outerRing.bottom =  mYCenter - mOuterRingRadius + (mOuterRingRadius * 2);

		//按进度点亮刻度
		if (mProgress > 0) {
			// Each progress unit lights two ticks, so progress reads as a percentage: 50 lights
			// 100 ticks, a half circle. Values above 100 wrap: 120 lights 240 ticks, and the last
			// 40 repaint the first 40.
			for (int gradutions = 0; gradutions < mProgress*2; gradutions++) {
				canvas.drawArc(graduation, gradutions * 1.8f + -90, 1, false, mClockLightPaint);
			}
		}

		String text = mCount;
		// Each text is drawn only when set, so a null string leaves its slot empty.
		if (text != null) {
			mTxtWidth = mDataTextPaint.measureText(text, 0, text.length());
			canvas.drawText(text, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4, mDataTextPaint);
		}

		text = mTitle;
		if (text != null) {
			mTxtWidth = mDescTextPaint.measureText(text, 0, text.length());
			Paint.FontMetrics fm_title = mDescTextPaint.getFontMetrics(); 
			int t_height = (int) Math.ceil(fm_title.descent - fm_title.ascent); 
			// The title baseline sits three description line heights above centre.
			canvas.drawText(text, mXCenter - mTxtWidth / 2, mYCenter - t_height*3, mDescTextPaint);
		}

		// The bottom line needs both parts. " | " is centred on the axis, the subtitle ends one
		// divider width left of centre, and the goal starts one divider width right of it. That
		// leaves half a divider of space on each side of the bar.
		if (mSubTitle != null && mPurposeCount != null) {
			text = " | ";
			float dividerWidth = mDescTextPaint.measureText(text, 0, text.length());
			Paint.FontMetrics fm_title = mDescTextPaint.getFontMetrics(); 
			int t_height = (int) Math.ceil(fm_title.descent - fm_title.ascent); 
			canvas.drawText(text, mXCenter - dividerWidth / 2, mYCenter + t_height*3, mDescTextPaint);

			text = mSubTitle;
			mTxtWidth = mDescTextPaint.measureText(text, 0, text.length());
			canvas.drawText(text, mXCenter - mTxtWidth - dividerWidth, mYCenter + t_height*3, mDescTextPaint);

			text = mPurposeCount;
			mTxtWidth = mDescTextPaint.measureText(text, 0, text.length());
			canvas.drawText(text, mXCenter + dividerWidth, mYCenter + t_height*3, mDescTextPaint);
		}
	}

	/**
	 * Replaces all four texts and the progress together; passing null for a text hides it.
	 * postInvalidate allows calls from outside the UI thread.
	 */
	public void setProgress(int progress, String count,
			String title, String subTitle, String purposeCount){
		this.mProgress = progress;
		this.mCount = count;
		this.mTitle = title;
		this.mSubTitle = subTitle;
		this.mPurposeCount = purposeCount;
		this.postInvalidate();
	}
}
