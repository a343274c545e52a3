/*
 * Draws a hue wheel from a sweep gradient and lets a touch pick a colour from it. The view size,
 * the wheel radius and the centre-based coordinates all come from init, scaled against a 480-wide
 * reference through Utils.swidth. A touch that starts inside the wheel moves a small white marker
 * and sets the colour by blending the gradient stops at the touch angle; on release that colour is
 * stored as mInitialColor. format and the getters let a caller restore or read the colour and
 * marker position.
 */
package co.jp.drarodor.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import co.jp.drarodor.widget.coolbattery.Utils;

public class ColorPickerView extends View {

    Context context;
    private Paint mPaint;
    private float mWidth;
    private float mHeight;
    private Paint mTextPaint;
    private Paint mCenterPaint;
    private int[] mCircleColors;
    private Paint mLinePaint;
    private float r;
    private int mInitialColor;
    float circle_x;
    float circle_y;
    float click_x;
    float click_y;
    /**
     * Whether the current gesture began inside the wheel; moves only change the colour while this
     * is true.
     */
    private boolean downInCircle=true;

    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        init();
    }





    /**
     * Restores a saved state; circle_x and circle_y are relative to the view centre, the same way
     * onTouchEvent stores them.
     */
    public void format(int color,float circle_x,float circle_y){
        mInitialColor=color;
        mCenterPaint.setColor(color);
        this.circle_x=circle_x;
        this.circle_y=circle_y;
        invalidate();

    }

    public void init() {

        // Sizes scale by swidth/480: swidth 720 gives a 450 by 450 view, and the 280 stroke
        // becomes 420, so r is 210.
        mWidth=300f*((float)Utils.swidth/480);
        mHeight=300f*((float)Utils.swidth/480);

        setMinimumHeight((int) mHeight);
        setMinimumWidth((int) mWidth);
        mTextPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(20f);
        mTextPaint.setColor(Color.WHITE);
        mCircleColors =new int[]{
                0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000
        };
        // Centred at 0,0 because onDraw translates the canvas to the view centre before drawing
        // the wheel.
        Shader s=new SweepGradient(0,0,mCircleColors,null);
        mPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(s);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(280*((float)Utils.swidth/480));
        r=(float) (mPaint.getStrokeWidth()*0.5);
        mCenterPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterPaint.setColor(mInitialColor);//中心点颜色
        mCenterPaint.setStrokeWidth(5);
        mLinePaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(mWidth / 2, mHeight / 2);
        canvas.drawCircle(0, 0, r, mPaint);
        canvas.drawCircle(circle_x, circle_y, 4, mLinePaint);
        super.onDraw(canvas);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Converts the touch to centre-relative coordinates, as used by circle_x and circle_y.
        float x = event.getX() - mWidth / 2;
        float y = event.getY() - mHeight / 2;

        boolean inCircle = inColorCircle(x, y, r, 0);

        switch (event.getAction()) {
            // No break: a down inside the wheel falls through to the move case, so the first touch
            // already picks a colour.
            case MotionEvent.ACTION_DOWN:
                downInCircle = inCircle;
                if (downInCircle) {
                    circle_x = x;
                    circle_y = y;
                }

            case MotionEvent.ACTION_MOVE:
                if (downInCircle && inCircle) {
                    // In y-down screen space atan2 grows clockwise from the positive x axis, the
                    // same way the sweep gradient runs, so a touch straight above the centre gives
                    // -PI/2, unit -0.25, then 0.75.
                    float angle = (float) Math.atan2(y, x);
                    // need to turn angle [-PI ... PI] into unit [0....1]
                    float unit = (float) (angle / (2 * Math.PI));
                    if (unit < 0) {

                        unit += 1;}
                    //动态变色
                    mCenterPaint.setColor(interpCircleColor(mCircleColors, unit));
                    circle_x = x;
                    circle_y = y;
                }

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // If the gesture began outside the wheel, the paint still holds the earlier
                // colour, so that colour is stored again.
                setmInitialColor( mCenterPaint.getColor());
                if (downInCircle) {
                    downInCircle = false;
                }
                invalidate();
                break;
        }
        return true;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure((int) mWidth, (int) mHeight);
    }
    //判断是否在渐变圆上
    private boolean inColorCircle(float x, float y, float outRadius, float inRadius) {
        // Comparing these areas equals comparing squared distances: with r 140, a touch at 100,100
        // gives 20000 against 19600 and is outside, and the exact centre fails the strict inner
        // test.
        double outCircle = Math.PI * outRadius * outRadius;
        double inCircle = Math.PI * inRadius * inRadius;
        double fingerCircle = Math.PI * (x * x + y * y);
        return fingerCircle < outCircle && fingerCircle > inCircle;
    }

    /**
     * Spreads unit over the eight stops and blends the two neighbours channel by channel: unit 0.5
     * gives p 3.5, so stops 3 and 4 (0xFF00FF00 and 0xFF00FFFF) mix half and half, blue rounds to
     * 128, and the result is 0xFF00FF80.
     */
    private int interpCircleColor(int colors[], float unit) {
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }
        float p = unit * (colors.length - 1);
        int i = (int) p;
        p -= i;
        // now p is just the fractional part [0...1) and i is the index
        int c0 = colors[i];
        int c1 = colors[i + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);//透明度渐变
        int r = ave(Color.red(c0), Color.red(c1), p);//R
        int g = ave(Color.green(c0), Color.green(c1), p);//G
        int b = ave(Color.blue(c0), Color.blue(c1), p);//B
        return Color.argb(a, r, g, b);
    }

    /**
     * Linear step from s toward d by fraction p, rounded to the nearest integer.
     */
    private int ave(int s, int d, float p) {
        return s + Math.round(p * (d - s));
    }
    public float getCircle_x() {
        return circle_x;
    }

    public float getCircle_y() {
        return circle_y;
    }

    public int getmInitialColor() {

        return mInitialColor;
    }

    public void setmInitialColor(int mInitialColor) {
        this.mInitialColor = mInitialColor;
    }
}
