/*
 * Draws a small circular progress badge: a background bitmap, a progress arc that sweeps clockwise
 * from the top with a white-to-green gradient, a value text below the centre and a title above it.
 * Sizes and colours come from styled XML attributes, read once in the constructor, which also
 * builds the paints. setProgress stores the value and both texts and schedules a redraw, and
 * onDraw reads them. The background bitmap and its paint are static, so each new instance replaces
 * them for all instances.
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

public class PremierSmallSportTasksView extends View {

				private int mXCenter;
				private int mYCenter;
				//	未完成的颜色
				private int mRingBgColor;
				//	完成的颜色
				private int mRingColor;
				//	小环背景图
				private static Bitmap small_ring_base_bmp;
				private static Paint mRingBmpPaint;
				private Paint mRingPaint;
				private Paint mRingBgPaint, mOuterRingPaint, mDataTextPaint, mDescTextPaint;

				//	环半径
				private float mRadius;
				//	环宽度
				private float mStrokeWidth;
				/**
				 * Radius of the middle of the progress stroke, which puts the stroke's inner edge
				 * at mRadius.
				 */
				private float mRingRadius;

				private String mCount;
				private float mTxtWidth, mTxtHeight;
				
				
				private int mProgress;
				/**
				 * Progress value that maps to a full 360-degree arc.
				 */
				private int mTotalProgress = 100;
				private float mOuterRingRadius;

				private int mOuterRingColor;

				private int mDataTextColor;
				private int mDescTextColor;
				private String mTitle;

				private float mOuterStrokeWidth;

				/**
				 * Built lazily on the first draw, using the centre as it is at that moment.
				 */
				private SweepGradient mRingShader = null;

				public static Paint getRingBmpPaint() {
								return mRingBmpPaint;
				}

				public static Bitmap getSmallRingBmp() {
								return small_ring_base_bmp;
				}

				/**
				 * initAttrs must run before initVariable, because the paints take their colours
				 * and widths from the fields it fills.
				 */
				public PremierSmallSportTasksView(Context context, AttributeSet attrs) {
								super(context, attrs);
								mRingBmpPaint = new Paint();
								mRingBmpPaint.setColor(getResources().getColor(R.color.battery_full_color));
								mRingBmpPaint.setAntiAlias(true);
								mRingBmpPaint.setStyle(Paint.Style.FILL);

								small_ring_base_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.running_small);
								initAttrs(context, attrs);
								initVariable();

				}

				private void initAttrs(Context context, AttributeSet attrs) {

								// Attributes are read by raw index, with defaults in pixels:
								// radius 80 and stroke 5 give a ring radius of 80 + 2.5 = 82.5.
								TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PremierSmallSportTasksView, 0, 0);
								mRadius = typedArray.getDimension(4, 80);
								mRingColor = typedArray.getColor(6, Color.WHITE);
								mRingBgColor = typedArray.getColor(5, Color.WHITE);
								mStrokeWidth = typedArray.getDimension(7, 5);
								mOuterRingColor = typedArray.getColor(2, Color.WHITE);
								mOuterStrokeWidth = typedArray.getDimension(3, 20);	
								mDataTextColor = typedArray.getColor(0, Color.WHITE);
								mDescTextColor = typedArray.getColor(1, Color.WHITE);
								mRingRadius = mRadius + mStrokeWidth / 2;
								mOuterRingRadius = mRadius + mOuterStrokeWidth / 2;
				}

				private void initVariable() {
								mRingBgPaint = new Paint();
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
								
								mDataTextPaint = new Paint();
								mDataTextPaint.setAntiAlias(true);
								mDataTextPaint.setStyle(Paint.Style.FILL);
								mDataTextPaint.setColor(mDataTextColor);
								// Text size scales with the radius: a radius of 80 gives about
								// 34.3 pixels.
								mDataTextPaint.setTextSize(mRadius * 3 / 7);
								
								
								mDescTextPaint = new Paint();
								mDescTextPaint.setAntiAlias(true);
								mDescTextPaint.setStyle(Paint.Style.FILL);
								mDescTextPaint.setColor(mDescTextColor);
								mDescTextPaint.setTextSize(mRadius * 3 / 7);
								
								Paint.FontMetrics fm = mDataTextPaint.getFontMetrics();
								// Full line height of the data text, rounded up; onDraw uses it to
								// space both texts around the centre.
								mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
								
				}


				@Override
				protected void onDraw(Canvas canvas) {
								// Any exception ends the frame silently, keeping what was already
								// drawn, for example measureText on a null text before setProgress
								// has run.
								try {

												mXCenter = getWidth() / 2;
												mYCenter = getHeight() / 2;
												// 开启渐变色
												if (mRingShader == null) {
																// The -90 degree rotation starts the gradient at the
																// top, where the arc also starts, so the colour runs
																// from white toward green as the arc grows.
																mRingShader = new SweepGradient(mXCenter, mYCenter,// 坐标
																				new int[] { 0xFFFFFFFF, 0xFF00FF00,}, // 渐变色的颜色 -1 表示白色完成后进度条颜色
																				null);
																// 指定渐变的起始角度
																Matrix matrix = new Matrix();
																// 指定classicRingShader绕centerX和centerY旋转角度
																matrix.setRotate(-90, mXCenter, mYCenter);
																// 该函数用于将定义的渐变色“旋转”相应的角度，否则渐变色的r和g值变化范围并不是所有角度
																// 置顶0到360度，会从坐标轴0度开始渐变到360度
																mRingShader.setLocalMatrix(matrix);
																mRingPaint.setShader(mRingShader);
												}

												// The bitmap is drawn unscaled at the top-left
												// corner, not centred like the arc.
												canvas.drawBitmap(getSmallRingBmp(), 0, 0, getRingBmpPaint());
												
								
												if (mProgress >= 0) {
														RectF oval = new RectF();
														oval.left = (mXCenter - mRingRadius);// 左
														oval.top = (mYCenter - mRingRadius);// 上
														oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);// 右
														oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);// 下
														// The sweep is the progress fraction of 360 degrees:
														// 25 of 100 gives 90, a quarter ring; the float cast
														// stops the fraction truncating to 0.
														canvas.drawArc(oval, -90,((float) mProgress / mTotalProgress) * 360, false, mRingPaint); // 绘制进度圆弧

														String finishText = this.mCount;
														mTxtWidth = mDataTextPaint.measureText(finishText, 0, finishText.length());
														// The value's baseline is one text height below
														// centre and the title's a third of one above, so
														// the title sits over the value.
														canvas.drawText(finishText, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight , mDataTextPaint);
														finishText = this.mTitle;
														
														mTxtWidth = mDescTextPaint.measureText(finishText, 0, finishText.length());
														canvas.drawText(finishText, mXCenter - mTxtWidth / 2, mYCenter - mTxtHeight / 3 , mDescTextPaint);

												}
								} catch (Exception e) {
								}
				}

				/**
				 * text1 becomes the title and text2 the value shown, and postInvalidate lets this
				 * be called off the UI thread. A negative value skips the arc and both texts.
				 */
				public void setProgress(int value, String text1, String text2) {
								mProgress = value;
								this.mCount = text2;
								this.mTitle = text1;
								this.postInvalidate();
				}

}
