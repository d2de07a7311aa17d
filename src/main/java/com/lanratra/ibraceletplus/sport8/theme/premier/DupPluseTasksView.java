/*
 * Draws a circular progress display with a large count text, a pulse-line image and a heart image
 * beside a short caption. The constructor reads sizes and colours from the GZSportTasksView
 * styleable and builds one Paint per drawn element from them. setProgress stores the values and
 * schedules a redraw. onDraw recomputes the centre on every pass and draws a faint full background
 * circle. It then draws a clockwise arc from the top sized by progress out of 100, and then each
 * text or image whose string is non-null.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.lanratra.ibraceletplus.sport8.R;

/**
 * Ring progress view showing a pulse value with line and heart icons.
 */
public class DupPluseTasksView extends View {
    /**
     * 实例化DupPluseTasksView
     * @param context 上下文
     * @param attrs 属性
     */
    public DupPluseTasksView(Context context, AttributeSet attrs) {
        // initAttrs must run first, because initVariable builds every Paint from the radius,
        // widths and colours it reads.
        super(context, attrs);
        this.initAttrs(context, attrs);
        this.initVariable();
    }

    /**
     * 初始化属性（将XML属性值赋值给变量）
     * @param context 上下文
     * @param attrs 属性
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        // 加载styles.xml中的styleable
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GZSportTasksView, 0, 0);
        
        // 半径
        mRadius = typedArray.getDimension(R.styleable.GZSportTasksView_gz_sport_radius, 80f);
        // 动作数文字颜色
        mDataTextColor = typedArray.getColor(R.styleable.GZSportTasksView_gz_sport_dataTextColor, 0xff000000);
        // 描述文字颜色
        mDescTextColor = typedArray.getColor(R.styleable.GZSportTasksView_gz_sport_descTextColor, 0xffffffff);
        // 外环颜色
        mOuterRingColor = typedArray.getColor(R.styleable.GZSportTasksView_gz_sport_outerRingColor, 0xffffffff);
        // 外环宽度
        mOuterStrokeWidth = typedArray.getDimension(R.styleable.GZSportTasksView_gz_sport_outerStrokeWidth, 20f);
        // 内环宽度
        mStrokeWidth = typedArray.getDimension(R.styleable.GZSportTasksView_gz_sport_strokeWidth, 5f);
        // 比例颜色
        mRingColor = typedArray.getColor(R.styleable.GZSportTasksView_gz_sport_ringColor, 0xffffffff);
        // 背景颜色
        mRingBgColor = typedArray.getColor(R.styleable.GZSportTasksView_gz_sport_ringBgColor, 0xffffffff);
        // 内环半径
        mRingRadius = mRadius + mStrokeWidth / 2;
        // 外环半径
        mOuterRingRadius= mRadius + mOuterStrokeWidth / 2;
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
    	      
        // 圆环背景的画笔
        mRingBgPaint = new Paint();
        mRingBgPaint.setAntiAlias(true);
        mRingBgPaint.setColor(mRingBgColor);
        mRingBgPaint.setStyle(Paint.Style.STROKE);
        mRingBgPaint.setStrokeWidth(mOuterStrokeWidth);
        // Alpha is applied after setColor because setColor replaces the whole ARGB value. Alpha 30
        // of 255 leaves the background ring faint.
        mRingBgPaint.setAlpha(30);
    	
        // 圆环的画笔
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        // The ring radius is mRadius plus half this width, so the stroke's inner edge sits at
        // mRadius. With the defaults, 80 + 5/2 = 82.5, and the stroke spans 80 to 85.
        mRingPaint.setStrokeWidth(mStrokeWidth);

        // 外环的画笔
        mOuterRingPaint = new Paint();
        mOuterRingPaint.setAntiAlias(true);
        mOuterRingPaint.setColor(mOuterRingColor);
        mOuterRingPaint.setStyle(Paint.Style.STROKE);
        mOuterRingPaint.setStrokeWidth(mOuterStrokeWidth);

        // 文字画笔
        mDataTextPaint = new Paint();
        mDataTextPaint.setAntiAlias(true);
        mDataTextPaint.setStyle(Paint.Style.FILL);
        mDataTextPaint.setColor(mDataTextColor);
        // Text sizes scale with the radius: the default 80 gives 40 for the count and 80/6, about
        // 13.3, for the caption.
        mDataTextPaint.setTextSize(mRadius / 2);
        
        // 描述画笔
        mDescTextPaint = new Paint();
        mDescTextPaint.setAntiAlias(true);
        mDescTextPaint.setStyle(Paint.Style.FILL);
        mDescTextPaint.setColor(mDescTextColor);
        mDescTextPaint.setTextSize(mRadius / 6);

        // 文字高度
        Paint.FontMetrics fontMetrics = mDataTextPaint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full line height, rounded up. onDraw
        // uses it to offset text vertically from the centre.
        mTxtHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        
        // Starts at zero progress with count "0", an empty title and "BPM" as the caption.
        this.setProgress(0, "0", "", "", "BPM");
    }

    /**
     * 画元素
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 圆心x坐标
        mXCenter = getWidth() / 2;
        // 圆心y坐标
        mYCenter = getHeight() / 2;
        
        // Runs only on the first draw. The ring colour from the theme resource then replaces the
        // attribute colour set in initVariable.
        if(mRingShader == null) {
        	// 圆环渐变颜色
        	mRingShader = new SweepGradient(mXCenter, mYCenter, R.color.title_bar_bg_premier , R.color.title_bar_bg_premier);
        	// 设置圆环彩色 
        	mRingPaint.setColor(getResources().getColor(R.color.title_bar_bg_premier));
        }

        //绘制外环背景
        canvas.drawCircle(mXCenter, mYCenter, mOuterRingRadius, mRingBgPaint);

        // Negative progress leaves only the background circle visible.
        if (mProgress >= 0) {
            // 用于定义的圆弧的形状和大小的界限
            RectF oval = new RectF();
            oval.left = mXCenter - mOuterRingRadius;
            oval.top = mYCenter - mOuterRingRadius;
            oval.right = mXCenter - mOuterRingRadius + mOuterRingRadius * 2;
            oval.bottom = mYCenter - mOuterRingRadius + mOuterRingRadius * 2;
          
            // 绘制内环
            oval.left = mXCenter - mRingRadius;
            oval.top = mYCenter - mRingRadius;
            oval.right = mXCenter - mRingRadius + mRingRadius * 2;
            oval.bottom = mYCenter - mRingRadius + mRingRadius * 2;
            
            // The sweep starts at -90 degrees, which is twelve o'clock, and runs clockwise. For
            // example, progress 25 of 100 gives 0.25 × 360 = 90 degrees, ending at three o'clock.
            canvas.drawArc(oval, -90, (mProgress / (float)mTotalProgress) * 360, false, mRingPaint);

            // 文字宽度
            if (mCount != null) {
                // Subtracting half the measured width centres the text horizontally. The baseline
                // sits a third of the text height above the centre.
                mTxtWidth = mDataTextPaint.measureText(mCount, 0, mCount.length());
                // 绘制文字
                canvas.drawText(mCount, mXCenter - mTxtWidth / 2,
                        mYCenter - mTxtHeight / 3, mDataTextPaint);
            }
            
            if (mTitle != null) {
                mTxtWidth = mDescTextPaint.measureText(mTitle, 0, mTitle.length());
                // 绘制脉搏线图
                Bitmap mLine = BitmapFactory.decodeResource(this.getResources(),R.drawable.pluse_line); 
                Paint mPaint = new Paint();     
                canvas.drawBitmap(mLine, mXCenter - mLine.getWidth()/2 , mYCenter - mLine.getHeight()/2 , mPaint);

            }

            if (mPurposeCount != null) {
            	mTxtWidth = mDescTextPaint.measureText(mPurposeCount, 0, mPurposeCount.length());
                // 绘制描述文字
      
            	Bitmap mRed = BitmapFactory.decodeResource(this.getResources(),R.drawable.pluse_heart_red); 
            	Paint mPaint = new Paint();     
                // The heart's left edge sits one and a half heart widths left of centre and its
                // top one heart height below centre. The caption starts at the centre x.
                canvas.drawBitmap(mRed, mXCenter - 3 * mRed.getWidth()/2 , mYCenter + mRed.getHeight() , mPaint);

                canvas.drawText(mPurposeCount, mXCenter , mYCenter + mTxtHeight / 2, mDescTextPaint);

            }
        }
    }

    /**
     * 设置进度
     * @param progress
     * @param count
     * @param title
     * @param subTitle
     * @param purposeCount
     */
    public void setProgress(float progress, String count, String title, String subTitle, String purposeCount) {
        // postInvalidate schedules the redraw, so this setter may be called from a non-UI thread.
        mProgress = progress;
        mCount = count;
        mTitle = title;
        mSubTitle = subTitle;
        mPurposeCount = purposeCount;
        postInvalidate();
    }
    
    // real progress
    private float mProgress;
    // total progress
    private int mTotalProgress = 100;
    // 中心x坐标
    private int mXCenter;
    // 中心y坐标
    private int mYCenter;
    // 半径
    private float mRadius;
    // 内环半径
    private float mRingRadius;
    // 描述文本
    private String mTitle;
    private String mSubTitle;
    /**
     * Caption text drawn beside the heart. It defaults to "BPM".
     */
    private String mPurposeCount;
    // 实际文本
    private String mCount;
    // 文字高度
    private float mTxtHeight;
    // 文字宽度
    private float mTxtWidth;
    
    // 圆环背景的画笔
    private Paint mRingBgPaint;
    // 外环的画笔
    private Paint mOuterRingPaint;
    // 圆环绘图用的画笔
    private Paint mRingPaint;
    // 实际动作的画笔
    private Paint mDataTextPaint;
    // 描述动作的画笔
    private Paint mDescTextPaint;
    //  圆环背景色
    private int mRingBgColor;
    // 圆环彩色
    private int mRingColor;
    // 外环宽度
    private float mOuterStrokeWidth;
    // 内环宽度
    private float mStrokeWidth;
    // 实际动作的文字颜色
    private int mDataTextColor;
    // 描述动作的文字颜色 
    private int mDescTextColor;
    // 外环颜色 
    private int mOuterRingColor;
    // 外环半径 
    private float mOuterRingRadius;
    
	// 圆环渐变效果
    private SweepGradient mRingShader;
    
}
