/*
 * Draws a four-tile dashboard with a progress ring in the middle: the tiles sit at top, left,
 * bottom and right, each with an icon, over a running or sleep background image. The constructor
 * decodes every bitmap into static fields shared by all instances, then reads the styled
 * attributes and builds the paints from them, in that order. Callers supply progress and text
 * through setProgress (mode 1) or setModeInfo (modes 2 to 4), and pick the highlighted tile with
 * setmSelectMode. On each draw, onDraw picks the tile highlight, the text layout and the extra
 * bitmap from mSelectMode.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.lanratra.ibraceletplus.sport8.R;

public class PremierSportTasksView extends View{
	
	private int mRingColor;					// 圆环的颜色  
    private int mRingBgColor;               // 圆环背景的颜色  
    private float mStrokeWidth;               // 圆环的宽度  
    
    private int mOuterRingColor;                 // 外边圆环的颜色  
    private float mOuterStrokeWidth;               // 外边圆环的宽度
    
    private int mDataTextColor;             // 数据的颜色  
    private int mDescTextColor;             // 描述的颜色  
    
    
    /**
     * Set to 100 in the constructor, so mProgress acts as a percentage in the sweep angle.
     */
    private int mTotalProgress;               // 圆环的总进度  
    private int mProgress;                    // 当前进度  
      
    private float mMargin;                  // data和desc之间的间距  
    private float mRadius;                  // 圆环的半径  
    private float mRingRadius;              // 中圆环的半径
    private float mOuterRingRadius;                 // 外圆环的半径
      
    private float mTextLargeSize;               
    private float mTextMiddleSize; 
    private float mTextSmallSize; 
    
    private Paint mOuterRingPaint;           // 外边圆环的画笔
    private Paint mRingPaint;				// 圆环的画笔
    private Paint mRingBgPaint;				// 圆环背景的画笔
    private Paint mLargeTextPaint;            // 画数据的画笔  
    private Paint mMiddleTextPaint, mSmallTextPaint;           // 划描述的画笔  
    
    private SweepGradient mRingShader=null;    // 圆环扫描渐变 

    /**
     * 数据和描述的Text    
     */
    private float mTxtHeight;
    /**
     * Scratch value reused for each measured string, so that string can be centred on mXCenter.
     */
    private float mTxtWidth;  
    private int mXCenter;
    private int mYCenter;
    
    /**
     * Values 1 to 4 pick which tile is highlighted and which text layout is drawn; any other value
     * draws only the background, tiles' icons and arc.
     */
    private int  mSelectMode=1;
    
    private Matrix matrix=new Matrix();
    
    /**
     * These static bitmaps are shared by every instance. Each constructor call decodes them again
     * and replaces the previous ones, and the static setters replace them for all views at once.
     */
    private static Bitmap ring_base_bmp;
    private static Bitmap ring_sleep_base_bmp;
    private static Bitmap ring_sleep_mode_bmp;
    private static Bitmap ring_edit_goal_bmp;
    private static Bitmap ring_sleep_action_bmp;
    private static Bitmap ring_sleep_action_sleeping_bmp;
    private static Bitmap small_ring_base_bmp;
    private static Bitmap main_item_running_bmp;
    private static Bitmap main_item_sleep_bmp;
    private static Bitmap main_item_friend_bmp;
    private static Bitmap main_item_health_bmp;
    private static Bitmap main_item_selected_bmp;
    private static Bitmap main_item_normal_bmp;
    private  static Paint mRingBmpPaint;
  
    
	/**
	 * Returns the shared paint used for every bitmap drawn here; it is null until the first view
	 * has been constructed.
	 */
	public static Paint getRingBmpPaint()
	{
		return mRingBmpPaint;
	}
	
    /**
     * Like the other static getters, this returns whatever the most recent constructor or setter
     * stored, or null before any view exists.
     */
    public static Bitmap getRingBmp()
    {
    	return ring_base_bmp;
    }
    
    public static Bitmap getRingSleepBmp()
    {
    	return ring_sleep_base_bmp;
    }
	
    public static Bitmap getSmallRingBmp()
    {
    	return small_ring_base_bmp;
    }
    
    public static Bitmap getMainItemNormalBmp()
    {
    	return main_item_normal_bmp;
    }
    public static Bitmap getMainItemSelectedBmp()
    {
    	return main_item_selected_bmp;
    }
    
    public static Bitmap getMain_item_running_bmp() {
		return main_item_running_bmp;
	}


	/**
	 * Replaces the icon for every instance; onDraw reads its width and height without a null
	 * check, so it must stay non-null while views draw.
	 */
	public static void setMain_item_running_bmp(Bitmap main_item_running_bmp) {
		PremierSportTasksView.main_item_running_bmp = main_item_running_bmp;
	}


	public static Bitmap getMain_item_sleep_bmp() {
		return main_item_sleep_bmp;
	}


	public static void setMain_item_sleep_bmp(Bitmap main_item_sleep_bmp) {
		PremierSportTasksView.main_item_sleep_bmp = main_item_sleep_bmp;
	}


	public static Bitmap getMain_item_friend_bmp() {
		return main_item_friend_bmp;
	}


	public static void setMain_item_friend_bmp(Bitmap main_item_friend_bmp) {
		PremierSportTasksView.main_item_friend_bmp = main_item_friend_bmp;
	}


	public static Bitmap getMain_item_health_bmp() {
		return main_item_health_bmp;
	}


	public static void setMain_item_health_bmp(Bitmap main_item_health_bmp) {
		PremierSportTasksView.main_item_health_bmp = main_item_health_bmp;
	}
	


	public static Bitmap getRing_sleep_action_bmp() {
		return ring_sleep_action_bmp;
	}


	public static void setRing_sleep_action_bmp(Bitmap ring_sleep_action_bmp) {
		PremierSportTasksView.ring_sleep_action_bmp = ring_sleep_action_bmp;
	}

	
	public static Bitmap getRing_sleep_mode_bmp() {
		return ring_sleep_mode_bmp;
	}


	public static void setRing_sleep_mode_bmp(Bitmap ring_sleep_mode_bmp) {
		PremierSportTasksView.ring_sleep_mode_bmp = ring_sleep_mode_bmp;
	}

	

	public static Bitmap getRing_edit_goal_bmp() {
		return ring_edit_goal_bmp;
	}


	public static void setRing_edit_goal_bmp(Bitmap ring_edit_goal_bmp) {
		PremierSportTasksView.ring_edit_goal_bmp = ring_edit_goal_bmp;
	}

	
	
	public static Bitmap getRing_sleep_action_sleeping_bmp() {
		return ring_sleep_action_sleeping_bmp;
	}


	public static void setRing_sleep_action_sleeping_bmp(
			Bitmap ring_sleep_action_sleeping_bmp) {
		PremierSportTasksView.ring_sleep_action_sleeping_bmp = ring_sleep_action_sleeping_bmp;
	}



	/**
     * mCount（数目），mTitle（标题）
     */
    private String  mCount, mTitle, mCaloriesTitle,mCalories,mSubTitle,mPurposeCount;
	/**
	 * mModeTitle,mModeData,mModeState,mModeAction
	 */
	private String mModeTitle,mModeData,mModeState,mModeAction;
	private boolean mModeIsSleep;
	

	/**
	 * Stores the text for modes 2 to 4; isSleep also picks the sleep background and the sleeping
	 * action bitmap. It does not request a redraw itself, so the values appear on the next onDraw.
	 */
	public void setModeInfo(int progress,String modeTitle,String modeData,String modeState,String modeAction,boolean isSleep)
	{
		
		this.mProgress=progress;
		this.mModeTitle=modeTitle;
		this.mModeData=modeData;
		this.mModeState=modeState;
		this.mModeAction=modeAction;
		this.mModeIsSleep=isSleep;
		
	}

	/**
	 * Bitmaps and the shared paint are set up first, then initAttrs must run before initVariable,
	 * because the paints take their colours, widths and sizes from the attribute fields.
	 */
	public PremierSportTasksView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		mTotalProgress=100;
		
		matrix.postScale(0.42f, 0.42f);
		
		ring_base_bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.running_bg);
		ring_sleep_base_bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.sleep_bg);
		
		ring_sleep_action_bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.sleep_action);
		ring_sleep_action_sleeping_bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.sleep_action_sleeping);
		
		ring_sleep_mode_bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.sleep_mode);
		ring_edit_goal_bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.edit_goal);
		
		small_ring_base_bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.running_small);	
		
		main_item_normal_bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.main_item_normal);
		main_item_selected_bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.main_item_selected);
		main_item_running_bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.main_item_running);
		main_item_sleep_bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.main_item_sleep);
		main_item_friend_bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.main_item_friend);
		main_item_health_bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.main_item_health);
		mRingBmpPaint=new Paint();
		mRingBmpPaint.setColor(getResources().getColor(R.color.battery_full_color));
		mRingBmpPaint.setAntiAlias(true);  
		mRingBmpPaint.setStyle(Paint.Style.FILL);
		
		initAttrs(context, attrs);  
		initVariable();  
	}

	/*  
	     * 初始化自定义属性  
	    */  
	private void initAttrs(Context context, AttributeSet attrs) 
	{
		// Reads attributes from the layout only (no default style attribute or style resource), so
		// unset attributes fall back to the second arguments below.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(  
	                attrs, R.styleable.PremierSportTasksView, 0, 0);  
	      
	        // The numeric indices select entries of the R.styleable.PremierSportTasksView array
	        // and must match its order. Dimension defaults are raw pixels, not dp.
	        mRadius = typedArray.getDimension(5, 80);  
	      
	        //圆环的颜色  
	        mRingColor = typedArray.getColor(7, Color.WHITE);  
	        //圆环背景的颜色  
	        mRingBgColor = typedArray.getColor(6, Color.WHITE);  
	        mStrokeWidth = typedArray.getDimension(8, 5);  
	      
	        // 外圆环的颜色
	        mOuterRingColor=typedArray.getColor(3, Color.WHITE);
	        mOuterStrokeWidth = typedArray.getDimension(4, 20);  
	        
	        //画data字体的颜色  
	        mDataTextColor = typedArray.getColor(0, Color.WHITE);  
	        //画desc字体的颜色  
	        mDescTextColor = typedArray.getColor(1, Color.WHITE);  
	      
	      
	        //data和desc间的间隔  
	        mMargin = typedArray.getDimension(2, 20);  
	      
	        // data和desc字体的大小  
	        mTextLargeSize = typedArray.getDimension(9, 20);

	        mTextMiddleSize = typedArray.getDimension(10, 20);
	        
	        mTextSmallSize = typedArray.getDimension(11, 20);
	   
	        // The ring radius is measured to the middle of the stroke. For example, a radius of 80
	        // and a stroke of 5 give 82.5, and an outer stroke of 20 gives an outer radius of 90.
	        mRingRadius = mRadius + mStrokeWidth / 2;
	        mOuterRingRadius=mRadius+mOuterStrokeWidth/2;
	}

	/*  
	 * 初始化一些变量  
	 */  
	private void initVariable() 
	{
		mRingBgPaint=new Paint();
		mRingBgPaint.setAntiAlias(true);
		mRingBgPaint.setColor(mRingBgColor);
		mRingBgPaint.setStyle(Paint.Style.STROKE);
		mRingBgPaint.setStrokeWidth(mOuterStrokeWidth);
		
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
		
		mLargeTextPaint = new Paint();  
		mLargeTextPaint.setAntiAlias(true);  
		mLargeTextPaint.setStyle(Paint.Style.FILL);  
		mLargeTextPaint.setColor(mDataTextColor);  
		mLargeTextPaint.setTextSize(mTextLargeSize);  
		
		mMiddleTextPaint = new Paint();  
		mMiddleTextPaint.setAntiAlias(true);  
		mMiddleTextPaint.setStyle(Paint.Style.FILL);  
		mMiddleTextPaint.setColor(mDescTextColor);  
		mMiddleTextPaint.setTextSize(mTextMiddleSize); 
		
		  
		mSmallTextPaint = new Paint();  
		mSmallTextPaint.setAntiAlias(true);  
		mSmallTextPaint.setStyle(Paint.Style.FILL);  
		mSmallTextPaint.setColor(mDescTextColor); 
		mSmallTextPaint.setTextSize(mTextSmallSize);  
		
		  
		Paint.FontMetrics fm = mLargeTextPaint.getFontMetrics();  
		// Line height is the rounded-up span from ascent to descent of the large paint. For
		// example, ascent -18.6 and descent 4.9 give 23.5, stored as 24. This one value spaces
		// text of all three sizes.
		mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);  
	}

	@Override  
	    protected void onDraw(Canvas canvas)
	{
		// Size is read on every draw, so the centre follows any layout change.
		int mWidth=this.getWidth();
		int mHeight=this.getHeight();
		mXCenter = mWidth / 2;  
		mYCenter = mHeight / 2;  
      
		// The gradient is built once per instance, on the first draw, around the centre the view
		// had then.
		if (mRingShader == null)   
		{  
			// A null positions array spreads the two colours evenly around the sweep, from white
			// to green.
			mRingShader = new SweepGradient(mXCenter, mYCenter,  
					new int[] { 0xFFFFFFFF, 0xFF00FF00 }, null);  
          
			// 矩阵变换  
			Matrix matrix = new Matrix();  
			// A SweepGradient starts at the 3 o'clock position; rotating by -90 degrees about the
			// centre moves its start to 12 o'clock, where the arc begins.
			matrix.setRotate(-90, mXCenter, mYCenter);  
			mRingShader.setLocalMatrix(matrix);  
			mRingPaint.setShader(mRingShader);  
		}
		// Both stay 0 when the selected tile bitmap is missing, which collapses the half sizes and
		// background offset below to 0.
		int selectedWidth=0,selectedHeight=0;
		Bitmap selected_bmp=getMainItemSelectedBmp();
		if(selected_bmp!=null)
		{
			selectedWidth=selected_bmp.getWidth();
			selectedHeight=selected_bmp.getHeight();			
		}
		
		// The half size of a tile is taken from the selected bitmap, and every tile position below
		// uses it. For a 120×120 tile this gives 60, so the background's top-left corner lands at
		// (60, 60).
		int normalWidth=selectedWidth/2;
		int normalHeight=selectedHeight/2;
		
		// 背景图的绘制起点
		float bgXCenter=normalWidth;
		float bgYCenter=normalHeight;
		
		// The text layouts of modes 2 to 4 use the running background's height even when the sleep
		// background is the one drawn.
		Bitmap ringBmp=getRingBmp();
		Bitmap ringSleepBmp=getRingSleepBmp();
		int ringWidth=0,ringHeight=0;
		if(ringBmp!=null)
		{
			ringWidth=ringBmp.getWidth();
			ringHeight=ringBmp.getHeight();
		}
		
		
	     RectF oval = new RectF(); 
		
		/**
		 * 运动模式和睡眠模式背景不同
		 */
		
		if(mModeIsSleep)
		{
			// Each background is drawn only when its bitmap decoded; otherwise that layer is
			// skipped.
			if(ringSleepBmp!=null)
				canvas.drawBitmap(ringSleepBmp, bgXCenter, bgYCenter, getRingBmpPaint());
		}
		else 
		{
			if(ringBmp!=null)
		     canvas.drawBitmap(ringBmp, bgXCenter, bgYCenter, getRingBmpPaint());
		}
		
			
		/**
		 * 四种模式有不同的显示
		 */
			if(mSelectMode==1)
			{	
				// Tiles sit at top-centre (y 0), left-middle (x 0), bottom-centre and
				// right-middle. Mode 1 highlights the top tile, mode 2 the left, mode 3 the bottom
				// and mode 4 the right.
				canvas.drawBitmap(getMainItemSelectedBmp(), mXCenter - normalWidth, 0.0f, getRingBmpPaint());
				canvas.drawBitmap(getMainItemNormalBmp(), 0.0f, mYCenter - normalHeight, getRingBmpPaint());
				canvas.drawBitmap(getMainItemNormalBmp(), mXCenter - normalWidth, mHeight- selectedHeight, getRingBmpPaint());
				canvas.drawBitmap(getMainItemNormalBmp(), mWidth - selectedWidth, mYCenter - normalHeight, getRingBmpPaint());
			}
			else if(mSelectMode==2)
			{
				canvas.drawBitmap(getMainItemNormalBmp(), mXCenter - normalWidth, 0.0f, getRingBmpPaint());
				// bgYCenter was set to normalHeight, so this y matches the mYCenter - normalHeight
				// used for the left tile in the other modes.
				canvas.drawBitmap(getMainItemSelectedBmp(), 0.0f, mYCenter - bgYCenter, getRingBmpPaint());
				canvas.drawBitmap(getMainItemNormalBmp(), mXCenter - normalWidth, mHeight - selectedHeight, getRingBmpPaint());
				canvas.drawBitmap(getMainItemNormalBmp(), mWidth - selectedWidth, mYCenter - normalHeight, getRingBmpPaint());
			}
			else if(mSelectMode==3)
			{
				canvas.drawBitmap(getMainItemNormalBmp(), mXCenter - normalWidth, 0.0f, getRingBmpPaint());
				canvas.drawBitmap(getMainItemNormalBmp(), 0.0f, mYCenter - normalHeight, getRingBmpPaint());
				canvas.drawBitmap(getMainItemSelectedBmp(), mXCenter - normalWidth, mHeight - selectedHeight, getRingBmpPaint());
				canvas.drawBitmap(getMainItemNormalBmp(), mWidth - selectedWidth, mYCenter - normalHeight, getRingBmpPaint());
			}
			else if(mSelectMode==4)
			{
				canvas.drawBitmap(getMainItemNormalBmp(), mXCenter - normalWidth, 0.0f, getRingBmpPaint());
				canvas.drawBitmap(getMainItemNormalBmp(), 0.0f, mYCenter - normalHeight, getRingBmpPaint());
				canvas.drawBitmap(getMainItemNormalBmp(), mXCenter - normalWidth, mHeight- selectedHeight, getRingBmpPaint());
				canvas.drawBitmap(getMainItemSelectedBmp(), mWidth - selectedWidth, mYCenter - normalHeight, getRingBmpPaint());
			}
			
			/*
			 * 画4个Item
			 */
			int main_item_running_bmp_w = getMain_item_running_bmp().getWidth();
			// The four icon bitmaps are measured without null checks, so all of them must be set
			// before drawing.
			int main_item_running_bmp_h=getMain_item_running_bmp().getHeight();
			int main_item_friend_bmp_w = getMain_item_friend_bmp().getWidth();
			int main_item_friend_bmp_h = getMain_item_friend_bmp().getHeight();
			int main_item_health_bmp_w = getMain_item_health_bmp().getWidth();
			int main_item_health_bmp_h = getMain_item_health_bmp().getHeight();
			int main_item_sleep_bmp_w = getMain_item_sleep_bmp().getWidth();
			int main_item_sleep_bmp_h=getMain_item_sleep_bmp().getHeight();
			
			
			// Each icon is centred on its tile's centre. For example, with a half-tile of 60 and a
			// 40 px running icon, the top icon's top edge is at 60 - 20 = 40.
			canvas.drawBitmap(getMain_item_running_bmp(), mXCenter - main_item_running_bmp_w/2, 0+normalHeight-main_item_running_bmp_h/2, getRingBmpPaint());
			canvas.drawBitmap(getMain_item_friend_bmp(), 0+normalWidth-main_item_friend_bmp_w/2, mYCenter-main_item_friend_bmp_h/2, getRingBmpPaint());
			canvas.drawBitmap(getMain_item_health_bmp(), mXCenter-main_item_health_bmp_w/2,mHeight-normalHeight-main_item_health_bmp_h/2, getRingBmpPaint());
			canvas.drawBitmap(getMain_item_sleep_bmp(), mWidth-normalWidth-main_item_sleep_bmp_w/2,mYCenter - main_item_sleep_bmp_h/2, getRingBmpPaint());
			
			//画圆环
			if (mProgress >=0) {   
				// The bounds form a square of side 2 × mRingRadius centred on the view, so the
				// stroke's middle runs at mRingRadius from the centre.
				oval.left = (mXCenter - mRingRadius);  
	            oval.top = (mYCenter - mRingRadius);  
	            oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);  
	            oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);  
	            // The sweep runs clockwise from 12 o'clock by progress/total of a full turn. For
	            // example, a progress of 25 gives 90 degrees. Negative progress skips the arc and
	            // all text because of the surrounding check.
	            canvas.drawArc(oval, -90, 360 * ((float) mProgress / mTotalProgress), false, mRingPaint);  
				switch(mSelectMode)
				{
				case 1:
					//画data,desc,purpose,targetCount,calories
					
					if (mTitle != null)  
					{  
						// Mode 1 stacks lines around mYCenter in multiples of mTxtHeight. The
						// widths come from each line's own paint, but the spacing always comes
						// from the large paint's height.
						mTxtWidth = mMiddleTextPaint.measureText(mTitle, 0, mTitle.length());  
						canvas.drawText(mTitle, mXCenter - mTxtWidth/2,  
								(float)(mYCenter-mTxtHeight*1.75), mMiddleTextPaint);  
					}  
					
					// With mTxtHeight 24, the baselines fall at centre -42 (title), -18 (count), 0
					// (calorie title), +16 (calories), +36 (subtitle) and +53.52 (target).
					if (mCount != null)  
					{  
						mTxtWidth = mLargeTextPaint.measureText(mCount, 0, mCount.length());  
						canvas.drawText(mCount, mXCenter  - mTxtWidth/2,  
							(float)(mYCenter-mTxtHeight*0.75), mLargeTextPaint);  
					}
					if (mCaloriesTitle != null)  
					{  
						mTxtWidth = mSmallTextPaint.measureText(mCaloriesTitle, 0, mCaloriesTitle.length());  
						canvas.drawText(mCaloriesTitle, mXCenter - mTxtWidth/2,  
							(float)(mYCenter ), mSmallTextPaint);  
					}
					 
					if (mCalories != null)  
					{  
						mTxtWidth = mSmallTextPaint.measureText(mCalories, 0, mCalories.length());  
						canvas.drawText(mCalories, mXCenter - mTxtWidth/2,  
							(float)(mYCenter  +(mTxtHeight*2/3)), mSmallTextPaint); 
					}
					if (mSubTitle != null)  
					{  
						mTxtWidth = mSmallTextPaint.measureText(mSubTitle, 0, mSubTitle.length());  
						canvas.drawText(mSubTitle, mXCenter-mTxtWidth/2.0f,  
							(float)(mYCenter +mTxtHeight*1.50), mSmallTextPaint); 
					}
					 
					if (mPurposeCount != null)  
					{  
						mTxtWidth = mSmallTextPaint.measureText(mPurposeCount, 0,mPurposeCount.length());  
						canvas.drawText(mPurposeCount, mXCenter-mTxtWidth/2.0f,  
								(float)(mYCenter +mTxtHeight*2.23), mSmallTextPaint); 
					}
					
					int ringEditWidth=getRing_edit_goal_bmp().getWidth();
					int ringEditHeight=getRing_edit_goal_bmp().getHeight();
					
					// The goal-edit bitmap is centred horizontally with its top at 1.58 ×
					// mYCenter. For example, a centre of 300 puts it at 474.
					canvas.drawBitmap(getRing_edit_goal_bmp(), mXCenter-ringEditWidth/2, (float)(mYCenter*1.58),getRingBmpPaint()); 
					
					break;
				// Modes 2 and 3 share one layout. Their text is placed relative to the
				// background's top edge and height rather than the view centre.
				case 2:
				case 3:	
					if (mModeTitle != null)  
					{  
						mTxtWidth = mMiddleTextPaint.measureText(mModeTitle, 0, mModeTitle.length());  
						// ringHeight/3 uses integer division. With bgYCenter 60, ringHeight 300
						// and mTxtHeight 24, the title baseline is 60 + 100 - 8 = 152, the data
						// 198, the state 222 and the action 60 + 200 + 24 = 284.
						canvas.drawText(mModeTitle, mXCenter - mTxtWidth/2,  
								(float)(bgYCenter+ringHeight/3-mTxtHeight/3.0f), mMiddleTextPaint);  
					}  
					
					if (mModeData != null)  
					{  
						mTxtWidth = mLargeTextPaint.measureText(mModeData, 0, mModeData.length());  
						canvas.drawText(mModeData, mXCenter  - mTxtWidth/2,  
							(float)(bgYCenter+ringHeight/2-mTxtHeight/2.0f), mLargeTextPaint);  
					}
					 
					if (mModeState != null)  
					{  
						mTxtWidth = mSmallTextPaint.measureText(mModeState, 0, mModeState.length());  
						canvas.drawText(mModeState, mXCenter - mTxtWidth/2,  
							(float)(bgYCenter+ringHeight/2+mTxtHeight/2.0f), mSmallTextPaint); 
					}
					if (mModeAction != null)  
					{  
						mTxtWidth = mSmallTextPaint.measureText(mModeAction, 0, mModeAction.length());  
						canvas.drawText(mModeAction, mXCenter - mTxtWidth/2,  
							(float)(bgYCenter + ringHeight*2/3+mTxtHeight), mSmallTextPaint); 
					}
					
					break;
				// Mode 4 has the same title, data and state positions as modes 2 and 3, but places
				// the action line higher and adds an action bitmap below it.
				case 4:
					if (mModeTitle != null)  
					{  
						mTxtWidth = mMiddleTextPaint.measureText(mModeTitle, 0, mModeTitle.length());  
						canvas.drawText(mModeTitle, mXCenter - mTxtWidth/2,  
								(float)(bgYCenter +ringHeight/3-mTxtHeight/3.0f), mMiddleTextPaint);  
					}  
					if (mModeData != null)  
					{  
						mTxtWidth = mLargeTextPaint.measureText(mModeData, 0, mModeData.length());  
						canvas.drawText(mModeData, mXCenter  - mTxtWidth/2,  
							(float)(bgYCenter + ringHeight/2-mTxtHeight/2.0f), mLargeTextPaint);  
					}
					 
					if (mModeState != null)  
					{  
						mTxtWidth = mSmallTextPaint.measureText(mModeState, 0, mModeState.length());  
						canvas.drawText(mModeState, mXCenter - mTxtWidth/2,  
							(float)(bgYCenter + ringHeight/2+mTxtHeight/2.0f), mSmallTextPaint); 
					}
					
					if (mModeAction != null)  
					{  
						mTxtWidth = mSmallTextPaint.measureText(mModeAction, 0, mModeAction.length());  
						// Here the action sits at three fifths of the background height. With the
						// numbers above, that is 60 + 180 + 24 = 264.
						canvas.drawText(mModeAction, mXCenter - mTxtWidth/2,  
							(float)(bgYCenter +ringHeight*3/5+mTxtHeight), mSmallTextPaint); 
					}
					
					
					// mModeIsSleep chooses between the sleeping and not-sleeping action bitmaps;
					// both are drawn at the same place.
					if(mModeIsSleep)
					{
						int sleepActionWidth=getRing_sleep_action_sleeping_bmp().getWidth();
						// The top edge uses integer arithmetic. For example, a centre of 301 gives
						// 301 × 3 / 2 = 451.
						canvas.drawBitmap(getRing_sleep_action_sleeping_bmp(),mXCenter - sleepActionWidth/2,mYCenter*3/2,getRingBmpPaint());
					}
					else
					{
						int sleepActionWidth=getRing_sleep_action_bmp().getWidth();
						canvas.drawBitmap(getRing_sleep_action_bmp(),mXCenter - sleepActionWidth/2,mYCenter*3/2,getRingBmpPaint());
					}
					
					break;
	            // Unknown modes draw no text after the arc.
	            default:
	            	break;
				}
				
	        } 

		}

	
	/**
	 * Stores the mode 1 text and requests a redraw with postInvalidate, which can also be called
	 * from a thread other than the UI thread. A null string is simply left out when drawing.
	 */
	public void setProgress(int progress,String title,String count,String calTitle,String cal,String sub,String pur)
	{
		this.mProgress=progress;
		this.mCount=count;
		this.mTitle=title;
		this.mCalories=cal;
		this.mCaloriesTitle=calTitle;
		this.mSubTitle=sub;
		this.mPurposeCount=pur;
		
		 postInvalidate();
	}
	
	/**
	 * Returns the mode as last set; it starts at 1.
	 */
	public int getmSelectMode() {
		return mSelectMode;
	}


	/**
	 * Changing the mode does not request a redraw here; the new mode shows on the next draw, such
	 * as after setProgress.
	 */
	public void setmSelectMode(int mSelectMode) {
		this.mSelectMode = mSelectMode;
	}

}
