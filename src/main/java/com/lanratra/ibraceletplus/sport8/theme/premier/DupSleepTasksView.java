/*
 * Draws a circular sleep chart on a 24-hour dial. The inner ring is split into coloured arcs, one
 * per sleep item, with hour labels and tick marks around the rim and three lines of centred text
 * in the middle. The constructor reads XML attributes first and then sizes every paint from the
 * radius and stroke widths it read. Callers push data through setProgress, which stores it in
 * fields and schedules a redraw; onDraw reads those fields. Nothing is drawn until the
 * six-argument setProgress has supplied an item array and the progress is not negative.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.SleepItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DupSleepTasksView extends View{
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
	//内圈背景深睡画笔
	private Paint mRingDeepPaint;
	//内圈背景浅睡画笔
	private Paint mRingExtremelyLightPaint;
	//内圈背景空睡画笔
	private Paint mRingEmptyPaint;
	//外圈背景颜色
	private int mOuterRingColor;
	//深度睡眠颜色
	private int mCircleColorDeep;
	//浅度睡眠颜色
	private int mCircleColorExtremelyLight;
	//空睡眠颜色
	private int mCircleColorEmpty;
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
	//时钟画笔
	private Paint mClockPaint;
	//时钟浅色画笔
	private Paint mClockLightPaint;
	//时钟刻度文字画笔
	private Paint mClockTextPaint;
	
	//圆心X坐标
	private int mXCenter;   
	//圆心Y坐标
	private int mYCenter;

	private int mCircleColor;
	
	private Paint mCirclePaint;

	/**
	 * Angle in degrees where the first segment starts. Canvas.drawArc measures it clockwise from
	 * the 3 o'clock direction, so the default of -90 puts it at the top, where the hour-0 label
	 * sits.
	 */
	private float mStartAngle;

	//进度
	private int mProgress;

	/**
	 * Segments in drawing order. Each non-null item supplies its own sweep and type; a null item
	 * leaves an empty 2.5-degree gap.
	 */
	private SleepItem[] mSleepItem;

	private String mTitle;
	private String mCount;
	private String mSubTitle;
	
	/**
	 * initAttrs must run before initVariable, because every paint takes its colour, stroke width
	 * or text size from the fields initAttrs fills.
	 */
	public DupSleepTasksView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
		initVariable();
	}

	/**
	 * 初始化自定义属性值
	 * */
	private void initAttrs(Context context, AttributeSet attrs) {
		// Values are fetched by raw index into the styleable array, so each getter's index must
		// match the attribute's position there. Missing attributes fall back to radius 80, inner
		// stroke 10, outer stroke 20 and white for every colour.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.GZSleepTasksView, 0, 0
				);
		mRadius = typedArray.getDimension(4, 80);
		mRingColor = typedArray.getColor(5, Color.WHITE);
		mCircleColorDeep = typedArray.getColor(6, Color.WHITE);
		mCircleColorExtremelyLight = typedArray.getColor(8, Color.WHITE);
		mCircleColorEmpty = typedArray.getColor(7, Color.WHITE);
		mStrokeWidth = typedArray.getDimension(9, 10);
		mOuterRingColor = typedArray.getColor(2, Color.WHITE);
		mOuterStrokeWidth = typedArray.getDimension(3, 20);
		mDataTextColor = typedArray.getColor(0, Color.WHITE);
		mDescTextColor = typedArray.getColor(1, Color.WHITE);
		// Strokes are centred on their path, so adding half the stroke puts each band's inner edge
		// at mRadius. With defaults 80, 10 and 20, the inner path radius is 85 and covers 80..90,
		// and the outer path radius is 90 and covers 80..100. The inner ring therefore lies over
		// the inner half of the outer band.
		mRingRadius = mRadius + mStrokeWidth/2;
		mOuterRingRadius = mRadius + mOuterStrokeWidth/2;
	}

	/**
	 * 初始化变量
	 * */
	private void initVariable() {
		mStartAngle = -90;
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
		// This has to come after setColor, which would reset the alpha. 30 of 255 makes the outer
		// band a faint backdrop.
		mOuterRingPaint.setAlpha(30);
		
		mRingDeepPaint = new Paint();
		mRingDeepPaint.setAntiAlias(true);
		mRingDeepPaint.setColor(mCircleColorDeep);
		mRingDeepPaint.setStyle(Paint.Style.STROKE);
		mRingDeepPaint.setStrokeWidth(mStrokeWidth);

		mRingExtremelyLightPaint = new Paint();
		mRingExtremelyLightPaint .setAntiAlias(true);
		mRingExtremelyLightPaint .setColor(mCircleColorExtremelyLight);
		mRingExtremelyLightPaint .setStyle(Paint.Style.STROKE);
		mRingExtremelyLightPaint .setStrokeWidth(mStrokeWidth);

		mRingEmptyPaint = new Paint();
		mRingEmptyPaint .setAntiAlias(true);
		mRingEmptyPaint .setColor(mCircleColorEmpty);
		mRingEmptyPaint .setStyle(Paint.Style.STROKE);
		mRingEmptyPaint .setStrokeWidth(mStrokeWidth);

		mClockPaint = new Paint();
		mClockPaint.setAntiAlias(true);
		// Each tick is painted in two colours placed side by side: this paint uses the empty-sleep
		// colour, and mClockLightPaint below uses the description colour.
		mClockPaint.setColor(mCircleColorEmpty);
		mClockPaint.setStyle(Paint.Style.STROKE);
		mClockPaint.setStrokeWidth(mStrokeWidth/2);
		
		mClockLightPaint = new Paint();
		mClockLightPaint.setAntiAlias(true);
		mClockLightPaint.setColor(mDescTextColor);
		mClockLightPaint.setStyle(Paint.Style.STROKE);
		mClockLightPaint.setStrokeWidth(mStrokeWidth/2);
		
		mDataTextPaint = new Paint();
		mDataTextPaint.setAntiAlias(true);
		mDataTextPaint.setStyle(Paint.Style.FILL);
		mDataTextPaint.setColor(mDataTextColor);
		// Text sizes scale with the radius: at the default of 80 the centre number is about 26.7,
		// and the hour labels and descriptions are 10.
		mDataTextPaint.setTextSize(mRadius/3);
		
		mClockTextPaint = new Paint();
		mClockTextPaint.setAntiAlias(true);
		mClockTextPaint.setStyle(Paint.Style.FILL);
		mClockTextPaint.setColor(mDataTextColor);
		mClockTextPaint.setTextSize(mRadius/8);
		mClockTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

		mDescTextPaint = new Paint();
		mDescTextPaint.setAntiAlias(true);
		mDescTextPaint.setStyle(Paint.Style.FILL);
		mDescTextPaint.setColor(mDescTextColor);
		mDescTextPaint.setTextSize(mRadius/8);

		Paint.FontMetrics fm_data = mDataTextPaint.getFontMetrics();
		// Full line height of the centre number, rounded up. onDraw lowers the baseline by a
		// quarter of it so the digits sit roughly on the vertical centre.
		mTxtHeight = (int) Math.ceil(fm_data.descent - fm_data.ascent); 
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The centre is recomputed on every draw, so the chart follows the current view size.
		mXCenter = getWidth() / 2;   
		mYCenter = getHeight() / 2;
		
		// mProgress only acts as a switch here: any negative value, or no item array yet, leaves
		// the view blank.
		if(mProgress < 0 || mSleepItem == null) return;
		
		// The backdrop arc allows 2.5 degrees per item, whatever angles the items carry, plus one
		// extra degree. For example, 144 items sweep 360 + 1 = 361 degrees.
		float totalAngle = 0;
		for (int i = 0; i < mSleepItem.length; i++) {
			totalAngle += 2.5;
		}
		
		RectF oval = new RectF();
		oval.left = mXCenter - mOuterRingRadius;
		oval.top = mYCenter - mOuterRingRadius;
		oval.right = mXCenter - mOuterRingRadius + (mOuterRingRadius * 2);
		oval.bottom =  mYCenter - mOuterRingRadius + (mOuterRingRadius * 2);
		canvas.drawArc(oval, mStartAngle, totalAngle + 1, false, mOuterRingPaint);

		RectF ringRecF = new RectF();
		ringRecF.left = mXCenter - mRingRadius;
		ringRecF.top = mYCenter - mRingRadius;
		ringRecF.right = mXCenter - mRingRadius + (mRingRadius * 2);
		ringRecF.bottom =  mYCenter - mRingRadius + (mRingRadius * 2);
		
		//按睡眠类型逐段绘制内圈
		float nStartAngle = mStartAngle;
		// Segments are laid end to end, each starting where the previous sweep ended.
		for (int i = 0; i < mSleepItem.length; i++) {
			float dialAngle = 2.5f;
			SleepItem item = mSleepItem[i];
			if (item != null) {
				// Each arc is drawn one degree longer than its angle, so it overlaps the start of
				// the next segment, but the cursor advances by the unpadded angle. Types 1 to 4
				// select the empty, extremely-light, base-ring and deep paints. Any other type
				// draws nothing but still uses up its angle.
				dialAngle = item.getmAngle();
				switch (item.getmType()) {
				case 1:
					canvas.drawArc(ringRecF, nStartAngle, dialAngle+1, false, mRingEmptyPaint);
					break;

				case 2:
					canvas.drawArc(ringRecF, nStartAngle, dialAngle+1, false, mRingExtremelyLightPaint);
					break;

				case 3:
					canvas.drawArc(ringRecF, nStartAngle, dialAngle+1, false, mRingPaint);
					break;
				
				case 4:
					canvas.drawArc(ringRecF, nStartAngle, dialAngle+1, false, mRingDeepPaint);
					break;
				default:
					break;
				}
			}
			nStartAngle += dialAngle;
		}
		
		//时钟刻度及 0/6/12/18 点文字
		RectF oblong = new RectF();
		// The tick circle radius is mRadius + mOuterStrokeWidth - mStrokeWidth/2. With defaults
		// that is 80 + 20 - 5 = 95, just inside the outer band's rim at 100.
		oblong.left = mXCenter - mOuterRingRadius - mOuterStrokeWidth/2 + mStrokeWidth/2;
		oblong.top = mYCenter - mOuterRingRadius - mOuterStrokeWidth/2 + mStrokeWidth/2;
		oblong.right = mXCenter - mOuterRingRadius + (mOuterRingRadius * 2) + mOuterStrokeWidth/2 - mStrokeWidth/2;
		oblong.bottom =  mYCenter - mOuterRingRadius + (mOuterRingRadius * 2) + mOuterStrokeWidth/2 - mStrokeWidth/2;
		Paint.FontMetrics fm = mClockTextPaint.getFontMetrics(); 
	    int height = (int) Math.ceil(fm.descent - fm.ascent);
	    // The dial runs 15 degrees per hour with hour 0 at the top. In 12-hour mode, hours 0 and
	    // 12 use the "h a" pattern, which adds the am/pm marker to tell them apart, while hours 6
	    // and 18 show just the hour. In 24-hour mode all four labels use "H".
	    SimpleDateFormat dateFormat_h = new SimpleDateFormat("h", Locale.getDefault());
        SimpleDateFormat dateFormat_H = new SimpleDateFormat("H", Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("h a", Locale.getDefault());
        boolean is24 = DateFormat.is24HourFormat(getContext());
	    Calendar calendar = Calendar.getInstance();
	    // Only the hour and am/pm fields reach the patterns, so the date and seconds left in the
	    // calendar do not affect the labels.
	    calendar.set(Calendar.HOUR_OF_DAY,0);
	    calendar.set(Calendar.MINUTE,0);
	    String str_h;
	    if(!is24) {
            str_h = dateFormat.format(calendar.getTime());
        } else {
            str_h = dateFormat_H.format(calendar.getTime());
        }
	    mTxtWidth = mClockTextPaint.measureText(str_h, 0, str_h.length());
	    // The top label is horizontally centred, with its baseline half a text height plus 10
	    // pixels below the outer rim.
	    canvas.drawText(str_h, mXCenter - mTxtWidth / 2, mYCenter - (mRadius + mOuterStrokeWidth) + height / 2+10, mClockTextPaint);
	    
	    // Five ticks per quarter sit at -75 through -15 degrees, which are hours 1 to 5; the
	    // labelled hours get no tick. Each tick is a 0.5-degree arc in mClockPaint directly before
	    // a 0.5-degree arc in mClockLightPaint.
	    for (int j = 0; j < 5; j++) {
	    	canvas.drawArc(oblong, -75.5f + 15*j, 0.5f, false, mClockPaint);
			canvas.drawArc(oblong, -75 + 15*j, 0.5f, false, mClockLightPaint);
		}
	    
	    calendar.set(Calendar.HOUR_OF_DAY,6);
	    calendar.set(Calendar.MINUTE,0);
	    String str_h1;
	    if(!is24) {
            str_h1 = dateFormat_h.format(calendar.getTime());
        } else {
            str_h1 = dateFormat_H.format(calendar.getTime());
        }
	    mTxtWidth = mClockTextPaint.measureText(str_h1, 0, str_h1.length());
	    // The right label ends 5 pixels inside the rim, with its baseline a third of a text height
	    // below centre. The ticks that follow mark hours 7 to 11.
	    canvas.drawText(str_h1, mXCenter + (mRadius + mOuterStrokeWidth) - mTxtWidth - 5, mYCenter + height / 3, mClockTextPaint);
	    for (int j = 0; j < 5; j++) {
	    	canvas.drawArc(oblong, 15.5f + 15*j, 0.5f, false, mClockPaint);
			canvas.drawArc(oblong, 15 + 15*j, 0.5f, false, mClockLightPaint);
		}
	    
	    calendar.set(Calendar.HOUR_OF_DAY,12);
	    calendar.set(Calendar.MINUTE,0);
	    String str_h2;
	    if(!is24) {
            str_h2 = dateFormat.format(calendar.getTime());
        } else {
            str_h2 = dateFormat_H.format(calendar.getTime());
        }
	    mTxtWidth = mClockTextPaint.measureText(str_h2, 0, str_h2.length());
	    // The bottom label's baseline sits 5 pixels inside the bottom rim. The ticks that follow
	    // mark hours 13 to 17.
	    canvas.drawText(str_h2, mXCenter - mTxtWidth / 2, mYCenter + (mRadius + mOuterStrokeWidth) - 5, mClockTextPaint);
	    for (int j = 0; j < 5; j++) {
	    	canvas.drawArc(oblong, 105.5f + 15*j, 0.5f, false, mClockPaint);
			canvas.drawArc(oblong, 105 + 15*j, 0.5f, false, mClockLightPaint);
		}
	    
	    calendar.set(Calendar.HOUR_OF_DAY,18);
	    calendar.set(Calendar.MINUTE,0);
	    String str_h3;
	    if(!is24) {
            str_h3 = dateFormat_h.format(calendar.getTime());
        } else {
            str_h3 = dateFormat_H.format(calendar.getTime());
        }
	    mTxtWidth = mClockTextPaint.measureText(str_h3, 0, str_h3.length());
	    // The left label starts at the rim's left edge. The ticks that follow, from -165 to -105
	    // degrees, mark hours 19 to 23.
	    canvas.drawText(str_h3, mXCenter - (mRadius + mOuterStrokeWidth), mYCenter + height / 3, mClockTextPaint);
	    for (int j = 0; j < 5; j++) {
	    	canvas.drawArc(oblong, -165.5f + 15*j, 0.5f, false, mClockPaint);
			canvas.drawArc(oblong, -165 + 15*j, 0.5f, false, mClockLightPaint);
		}
	    
	    // mCount, mTitle and mSubTitle must all be non-null by this point, because each one's
	    // length is read directly.
	    String text = mCount;
        mTxtWidth = mDataTextPaint.measureText(text, 0, text.length());
        canvas.drawText(text, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4, mDataTextPaint);
        
		Paint.FontMetrics fm_title = mDescTextPaint.getFontMetrics(); 
		int t_height = (int) Math.ceil(fm_title.descent - fm_title.ascent); 
		text = mTitle;
		mTxtWidth = mDescTextPaint.measureText(text, 0, text.length());
        // The title baseline sits two description line heights above centre and the subtitle three
        // below, framing the large count.
        canvas.drawText(text, mXCenter - mTxtWidth / 2, mYCenter - t_height*2, mDescTextPaint);
        
        text = mSubTitle;
        mTxtWidth = mDescTextPaint.measureText(text, 0, text.length());;
        canvas.drawText(text, mXCenter - mTxtWidth / 2, mYCenter + t_height*3, mDescTextPaint);

	}

	/**
	 * Updates only the text and the progress switch; the item array and start angle keep their
	 * earlier values. On its own it draws nothing until the six-argument form has set an array.
	 * postInvalidate allows calls from outside the UI thread.
	 */
	public void setProgress(int progress, String count,
			String title, String subTitle){
		this.mProgress = progress;
		this.mCount = count;
		this.mTitle = title;
		this.mSubTitle = subTitle;
		this.postInvalidate();
	}

	/**
	 * startAngle replaces the -90 default for the first segment only. Labels and ticks stay fixed,
	 * so changing it shifts the data relative to the dial. The array is stored by reference.
	 */
	public void setProgress(int progress, String count,
			String title, String subTitle, float startAngle, SleepItem[] sleepItem){
		this.mProgress = progress;
		this.mCount = count;
		this.mTitle = title;
		this.mSubTitle = subTitle;
		this.mSleepItem = sleepItem;
		this.mStartAngle = startAngle;
		this.postInvalidate();
	}
	
	
}
