/*
 * Draws a horizontal indicator: a light grey rounded bar, 120 pixels wide and as tall as the view,
 * with a red rounded segment over it. setMoveDistance sets the segment's left edge and setEndx
 * sets its width; each stores the value and calls invalidate so onDraw repaints.
 */
package ixrovik.mimibao.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View

class MyView
@JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val pbWidth: Float

    /**
     * 画笔的宽度
     */
    private val mPaintWidth: Float

    private var startX: Float = 0.toFloat()  //距离x坐标的距离
    private var endX: Float = 0.toFloat()  //矩形需要改变的宽度
    private var dm: DisplayMetrics? = context.resources.displayMetrics  //屏幕的显示参数

    init {
        pbWidth = 120f
        mPaintWidth = 20f
        // Initial segment width, so before any setter call the red part spans x from 0 to 30.
        endX = 30f
    }

    fun setEndx(endx: Float) {
        endX = endx
        invalidate() //重绘刷新
    }

    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.color = Color.parseColor("#f5f5f5") //画笔的颜色
        mPaint.strokeWidth = mPaintWidth //画笔的宽度
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
        val mPaint1 = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint1.color = Color.parseColor("#f43334")
        mPaint1.strokeWidth = mPaintWidth
        mPaint1.style = Paint.Style.FILL
        mPaint1.isAntiAlias = true
        canvas.drawRoundRect(
                RectF(0f, 0f, pbWidth, getHeight().toFloat()), 10f,
                10f, mPaint
        ) // 灰色背景

        // Drawn after the grey bar so the segment sits on top; with startX 50 and endX 30 it
        // covers x from 50 to 80.
        canvas.drawRoundRect(RectF(startX, 0f, startX + endX, getHeight().toFloat()), 10f, 10f, mPaint1)
    }

    /**
     * 设置view移动的距离
     *
     * @param startx
     */
    fun setMoveDistance(startx: Float) {
        startX = startx
        invalidate() //重绘刷新
    }

    fun setPbWidth(set: Float) {
    }

    //使用dip->px
    fun dip2px(dpValue: Float): Int {
        // Adding 0.5 before truncating rounds positive results to nearest: 10 dp at density 2.75
        // gives 27.5, plus 0.5, truncated to 28.
        return (dpValue * dm!!.density + 0.5f).toInt()
    }

    fun getPbWidth(): Int {
        return pbWidth.toInt()
    }

}
