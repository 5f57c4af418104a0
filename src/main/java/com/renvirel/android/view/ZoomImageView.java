/*
 * An ImageView that zooms and pans its picture by editing a single Matrix. On its first layout
 * with a drawable it computes a fit scale, then derives the double-tap scale (twice that) and the
 * limit maxScale (four times) from it. Each touch goes first to the double-tap detector, then to
 * the pinch detector, and then to a drag step that moves the image by how far the fingers' centre
 * point moved. After each change, centerOrClampImage or clampTranslation pulls the image back so
 * it is centred or its edges line up with the view. While the image is larger than the view, a
 * ViewPager parent is told not to steal the touch.
 */
package com.renvirel.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

public class ZoomImageView extends AppCompatImageView implements ViewTreeObserver.OnGlobalLayoutListener, ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
    /**
     * Set in onGlobalLayout. The pinch and double-tap code reads minScale, doubleTapScale and
     * maxScale before then only as zero.
     */
    private float minScale; //最小缩放比
    private float doubleTapScale; //手势监测，双击截图的缩放比例
    private float maxScale; //最大的缩放比例
    private Matrix imageMatrix; //将缩放平移旋转操作利用矩阵来表示，方便手势操作
    /**
     * True from a double tap until ZoomAnimator reaches its target; further double taps are
     * ignored while it is true.
     */
    private boolean isAnimating; //标注状态，是否处于动画过程
    private int touchSlop; //触发用户移动的最小值
    /**
     * Becomes true only after onGlobalLayout has found a drawable and computed the scales.
     */
    private boolean initialized; //是否第一次初始化
    private ScaleGestureDetector scaleDetector;//缩放手势
    private GestureDetector gestureDetector;//双击手势

    private boolean isDragging; //是否拖动状态

    /**
     * Finger count of the previous event. A change resets the drag baseline in onTouch.
     */
    private int pointerCount; //多点触摸
    /**
     * Recomputed on each drag step and read by clampTranslation to decide which axes it may
     * correct.
     */
    private boolean canScrollHorizontal,canScrollVertical; //是否可以竖向滚动 横向滚动
    private float lastCenterX,lastCenterY; //上一次移动中点的坐标

    public ZoomImageView(Context context) {
        this(context,null);
    }

    public ZoomImageView(Context context,AttributeSet attributeSet) {
        this(context,attributeSet,0);
    }

    public ZoomImageView(Context context,AttributeSet attributeSet,int defStyle) {
        super(context,attributeSet,defStyle);
        imageMatrix = new Matrix();
        // MATRIX scale type makes the view draw with the matrix passed to setImageMatrix, which
        // the zoom and pan code relies on.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        //移动多大的距离
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context,this);
        //监听双击的手势
        gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                //判断是否正在执行动画，或缩放比例尚未计算
                if (isAnimating || !initialized) return true;
                float x = e.getX();
                float y = e.getY();
                // Below doubleTapScale, the image zooms in to it; otherwise it zooms back out to
                // minScale. With minScale 0.5, a tap at 0.5 animates to 1.0, and a tap at 1.0 or
                // after a pinch to 2.0 animates back to 0.5.
                if (getScale() < doubleTapScale) {
                    postDelayed(new ZoomAnimator(doubleTapScale,x,y),16);
                    isAnimating = true;
                }else{
                    postDelayed(new ZoomAnimator(minScale,x,y),16);
                    isAnimating = true;
                }
                return true;
            }
        });
    }

    /**
     *监听得到图片矩阵的四个点
     */
    private RectF getMatrixRectF() {
        RectF rectF = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rectF.set(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            imageMatrix.mapRect(rectF);
        }
        return rectF;
    }

    //图片小于控件时居中，大于控件时贴紧边界
    private void centerOrClampImage() {
        RectF matrixRectF = getMatrixRectF();
        int width = getWidth();
        int height = getHeight();
        float dx = 0;
        float dy = 0;
        if (matrixRectF.width() >= width) {
            if (matrixRectF.left > 0) {
                dx = - matrixRectF.left;
            }
            if (matrixRectF.right < width) {
                dx = width - matrixRectF.right;
            }
        }
        if (matrixRectF.height() >= height) {
            if (matrixRectF.top > 0) {
                dy = - matrixRectF.top;
            }
            if (matrixRectF.bottom < height) {
                dy = height - matrixRectF.bottom;
            }
        }
        if (matrixRectF.width() < width) {
            dx = width / 2f - matrixRectF.right + matrixRectF.width() / 2f;
        }
        if (matrixRectF.height() < height) {
            dy = height / 2f - matrixRectF.bottom + matrixRectF.height() / 2f;
        }
        imageMatrix.postTranslate(dx,dy);
    }

    //获取当前缩放比例
    public float getScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener lets onGlobalLayout run once the view has a size, which the fit scale
        // needs.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        //确保只初始化一次
        if (!initialized) {
            int width = getWidth();
            int height = getHeight();
            Drawable drawable = getDrawable();
            // Returning before initialized is set means the next layout pass tries again, for
            // example once an image has been assigned.
            if (drawable == null) {
                return;
            }
            int bHeight = drawable.getIntrinsicHeight();
            int bWidth = drawable.getIntrinsicWidth();

            // When a side exactly equals the view's side and the other does not overflow, no case
            // matches and minScale stays 1, as it already fits. Example: view 1080x1920 with image
            // 2160x1000 falls in case 1, giving 0.5, maxScale 2 and doubleTapScale 1.
            float minScale = 1f;
            //分四种类型 1.图片宽度大于控件宽度，高度不大于控件高度
            if (bWidth > width && bHeight <= height) {
                minScale = width * 1.0f / bWidth;
            }
            //2.图片宽度不大于控件宽度，高度大于控件高度
            if (bHeight > height && bWidth <= width) {
                minScale = height * 1.0f / bHeight;
            }
            //3.图片大于宽高，缩小
            if (bWidth > width && bHeight > height) {
                minScale = Math.min(width * 1.0f / bWidth,height * 1.0f / bHeight);
            }
            //4.图片小于宽高，放大
            if (bWidth < width && bHeight < height) {
                minScale = Math.min(width * 1.0f / bWidth,height * 1.0f / bHeight);
            }
            this.minScale = minScale;
            maxScale = minScale * 4;
            doubleTapScale = minScale * 2;
            // The image is first centred at its natural size, then scaled about the view centre so
            // it stays centred. View 1080x1920 with image 2160x1000: dx = 540 - 1080 = -540 and dy
            // = 960 - 500 = 460; scaling by 0.5 about (540, 960) maps left -540 to 0 and right
            // 1620 to 1080.
            int dx = getWidth() / 2 - bWidth / 2;
            int dy = getHeight() / 2 - bHeight / 2;
            imageMatrix.postTranslate(dx,dy);
            //在新的缩放比例基础上 进行图片居中缩放
            imageMatrix.postScale(this.minScale,this.minScale,width / 2,height / 2);
            setImageMatrix(imageMatrix);

            initialized = true;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float detectorScale = detector.getScaleFactor();
        if (getDrawable() == null) {
            return true;
        }
        // Zooming in is allowed only below maxScale, and zooming out only above minScale. A
        // shrinking step that would pass minScale is cut to land on it exactly. For example, scale
        // 0.6 with factor 0.5 against minScale 0.5 becomes factor 0.5 / 0.6 ≈ 0.833.
        if ((scale < maxScale && detectorScale > 1f) || (scale > minScale && detectorScale < 1f)) {
            if (scale * detectorScale < minScale) {
                detectorScale = minScale / scale;
            }
            imageMatrix.postScale(detectorScale,detectorScale,detector.getFocusX(),detector.getFocusY());
            centerOrClampImage();
            setImageMatrix(imageMatrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public boolean onTouch(View view,MotionEvent event) {
        // A double tap consumes the event and stops here. Otherwise the scale detector always sees
        // the event, and the drag code below runs during a pinch too.
        if (gestureDetector.onTouchEvent(event)) return true;
        //缩放操作
        scaleDetector.onTouchEvent(event);
        //获取多点触发的中点 移动
        float x = 0;
        float y = 0;
        //获得触摸点的数量
        int pointerCount = event.getPointerCount();
        float scale = getScale();
        // The drag follows the average of all finger positions, so a two-finger pinch also pans by
        // how far its centre moves.
        for (int i = 0; i<pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;
        //手指数量发生变化
        if (this.pointerCount != pointerCount) {
            isDragging = false;
            lastCenterX = x;
            lastCenterY = y;
        }
        this.pointerCount = pointerCount;
        RectF rectF = getMatrixRectF();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A parent ViewPager is blocked only while the image is more than 0.01 px larger
                // than the view on at least one axis; at fit size it can still page.
                if (rectF.width() > getWidth() + 0.01 || rectF.height() > getHeight() + 0.01) {
                    if (getParent() instanceof ViewPager) {
                        //防止滑动之后 图片滑动到边界 出现滑动冲突
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rectF.width() > getWidth() + 0.01 || rectF.height() > getHeight() + 0.01) {
                    if (getParent() instanceof ViewPager) {
                        //防止滑动之后 图片滑动到边界 出现滑动冲突
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                float dx = x - lastCenterX;
                float dy = y - lastCenterY;
                // A drag starts only once the centre has moved past touchSlop from the baseline.
                // After that, every move is applied in full.
                if (!isDragging) {
                    isDragging = isBeyondTouchSlop(dx,dy);
                }
                if (isDragging) {
                    if (getDrawable() != null) {
                        canScrollVertical = true;
                        canScrollHorizontal = true;
                        // An axis on which the image is smaller than the view is not panned, and
                        // clampTranslation skips it too.
                        if (rectF.width() < getWidth()) {
                            dx = 0;
                            canScrollHorizontal = false;
                        }
                        if (rectF.height() < getHeight()) {
                            dy = 0;
                            canScrollVertical = false;
                        }
                        imageMatrix.postTranslate(dx,dy);
                        //处理拖动
                        clampTranslation();
                        setImageMatrix(imageMatrix);
                    }
                }
                lastCenterX = x;
                lastCenterY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //多点离开
                this.pointerCount = 0;
                break;
        }
        return true;
    }

    //拖动后防止图片边缘离开控件边界
    private void clampTranslation() {
        RectF rectF = getMatrixRectF();
        int width = getWidth();
        int height = getHeight();
        float dx = 0;
        float dy = 0;
        if (rectF.top > 0 && canScrollVertical) {
            dy = - rectF.top;
        }
        if (rectF.bottom < height && canScrollVertical) {
            dy = height - rectF.bottom;
        }
        if (rectF.left > 0 && canScrollHorizontal) {
            dx = - rectF.left;
        }
        if (rectF.right < width && canScrollHorizontal) {
            dx = width - rectF.right;
        }
        imageMatrix.postTranslate(dx,dy);
    }

    /**
     * Measures straight-line distance. With touchSlop 24, a move of dx 15 and dy 20 gives 25 and
     * starts a drag.
     */
    private boolean isBeyondTouchSlop(float dx,float dy) {
        return Math.sqrt(dx * dx + dy * dy) > touchSlop;
    }

    /**
     * Each frame multiplies the scale by 1.07 or 0.93 about the tap point and reposts itself after
     * 16 ms until it passes the target, then one correcting postScale lands exactly on it. From
     * 0.5 to 1.0 it takes 11 steps (0.5 × 1.07^11 ≈ 1.052), then a factor of 1.0 / 1.052.
     */
    private class ZoomAnimator implements Runnable {
        private final float zoomInStep = 1.07f;
        private final float zoomOutStep = 0.93f;
        private float focusX, focusY, targetScale, stepScale;
        public ZoomAnimator(float targetScale,float focusX,float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;
            if (getScale() < targetScale) {
                stepScale = zoomInStep;
            }
            if (getScale() > targetScale) {
                stepScale = zoomOutStep;
            }
        }

        @Override
        public void run() {
            imageMatrix.postScale(stepScale,stepScale,focusX, focusY);
            centerOrClampImage();
            setImageMatrix(imageMatrix);
            float scale = getScale();
            if ((stepScale > 1.0f && scale < targetScale) || (stepScale < 1.0f && scale > targetScale) ) {
                postDelayed(this, 16);
            }else {
                float scale2Target = targetScale / scale;
                imageMatrix.postScale(scale2Target,scale2Target,focusX,focusY);
                centerOrClampImage();
                setImageMatrix(imageMatrix);
                isAnimating = false;
            }
        }
    }
}
