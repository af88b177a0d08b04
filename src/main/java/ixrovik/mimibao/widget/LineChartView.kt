/*
 * Draws an earnings line chart with a seven-line dashed grid, value labels on the left and day
 * labels along the bottom. setData copies the list and finds the largest totalAmount, then
 * initData picks the step between grid lines and cuts the x labels from createTime. onDraw runs
 * the title, y axis, x axis and data stages in that order, because each stage writes layout fields
 * that later stages read. drewTitle sets textHeight; drawY sets height, canvasEndY and maxY; drawX
 * reads canvasEndY; drawData reads maxY and height and leaves the last point in pointX and pointY
 * for drawDescribe.
 */
package ixrovik.mimibao.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import java.math.BigDecimal

import ixrovik.mimibao.R
import ixrovik.mimibao.mvp.model.Earnings
import ixrovik.mimibao.utils.MyLog
import ixrovik.mimibao.utils.Utils

/**
 * The secondary constructors delegate here. The init block converts the text sizes through
 * Utils.dp2px, so a null context throws at construction.
 */
class LineChartView(mContext: Context?, attrs: AttributeSet?, defStyleAttr: Int) : View(mContext, attrs, defStyleAttr) {
    private var fontPaint: TextPaint? = null
    private var mContext: Context? = null

    private var viewHeight: Int = 0

    private var yTextSize: Int = 0
    private var xTextSize: Float = 0f
    private var mData: ArrayList<Earnings> = ArrayList()
    private var xData: ArrayList<String> = ArrayList()
    private var maxNum: Double = 0.toDouble()
    /**
     * Value step between adjacent grid lines; the top line shows six times this value. It stays
     * null until initData runs.
     */
    private var copies_h_num: Double? = null

    private var marginLeft: Float? = null
    private var marginRight: Float? = null
    private var mainWidth: Int = 0
    private var textHeight: Int = 0
    /**
     * Half the text height of the top y label, set by drawY. drawData adds it so its baseline
     * lands on the top grid line.
     */
    private var height: Float? = null
    /**
     * Y of the bottom grid line, set by drawY; drawX places its labels below it.
     */
    private var canvasEndY: Float? = null
    private var canvasEndX: Float? = null

    /**
     * Position of the last data point, written by drawData and read by drawDescribe.
     */
    private var pointX: Float = 0.toFloat()
    private var pointY: Float = 0.toFloat()
    /**
     * Vertical distance from the top grid line to the bottom one, set on the last pass of drawY.
     */
    private var maxY: Float = 0.toFloat()

    init {
        this.mContext = mContext


        yTextSize = Utils.dp2px(13, mContext!!)
        xTextSize = Utils.dp2px(10, mContext).toFloat()
    }

    private var viewWidth: Int = 0

    constructor(context: Context) : this(context, null, 0) {
        this.mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        this.mContext = context
    }

    /**
     * The list must not be empty, or initData throws. Comparing against the previous maximum keeps
     * the scale from growing across calls.
     */
    fun setData(data: List<Earnings>) {
        mData.clear()
        mData.addAll(data)
        maxNum = 0.0
        // 获取收益最高值
        for (i in data.indices) {
            // maxNum starts from zero for each data set, so the scale follows the new amounts.
            if (maxNum < data[i].totalAmount.toDouble()) {
                maxNum = data[i].totalAmount.toDouble()
            }
        }
        // initData must run before invalidate, because onDraw uses copies_h_num and marginLeft.
        initData()
        invalidate()
    }

    /**
     * Adds up the same vertical pieces that drawY and drawX lay out: the title, a 10dp gap, seven
     * y labels with six 30dp gaps, 8dp plus an x label, and a 20dp bottom gap. It needs
     * copies_h_num, so it must run after setData.
     */
    private fun setHeight(widthMeasureSpec: Int) {
        var height = 0f
        // 标题文字高度
        height += getTextHeight(Utils.dp2px(10, mContext!!).toFloat(), "收益/元")
        // 间隙
        height += Utils.dp2px(10, mContext!!).toFloat()
        // 竖线数据
        run {
            var i = 0
            var h = 0
            while (i <= 6) {
                // These are the same strings that drawY measures, so the measured height matches
                // the drawn grid.
                h = h + getTextHeight(Utils.dp2px(13, mContext!!).toFloat(), (copies_h_num!! * (6 - i)).toString())
                i++
            }
            height += (h + Utils.dp2px(30, mContext!!) * 6).toFloat()
        }
        height += Utils.dp2px(8, mContext!!).toFloat() + getTextHeight(xTextSize, "月份")
        //间隙
        height += Utils.dp2px(20, mContext!!).toFloat()
        setMeasuredDimension(widthMeasureSpec, height.toInt())

        invalidate()
    }

    private fun initData() {

        // 防止为空
        if (mData.size == 0) {
            throw Exception("data is not be Empty")
        }
        val decimal = BigDecimal(maxNum)
        // 除6向上取整
        if (maxNum <= 0) {
            copies_h_num = 0.1
        } else if (maxNum > 0 && maxNum <= 6) {
            // 向上取一位小数
            copies_h_num = decimal.divide(BigDecimal(6), 1, BigDecimal.ROUND_UP).toDouble()
        } else {
            // Example: a maximum of 100 gives ceil(16.67) = 17, so the top line reads 102.
            copies_h_num = Math.ceil(maxNum / 6)
        }
        marginLeft = Utils.dp2px(11, mContext!!).toFloat()
        marginRight = Utils.dp2px(11, mContext!!).toFloat()


        xData.clear()
        for (i in mData.indices) {
            // Keeps the last two characters of createTime. A createTime shorter than two
            // characters makes substring throw.
            xData.add(mData.get(i).createTime.substring(mData.get(i).createTime.length - 2))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mainWidth = width
        clearCanvas(canvas)
        // marginLeft is only set by initData, so a chart without data shows nothing.
        if (marginLeft == null) {
            return
        }
        drewTitle(canvas)
        drawY(canvas)
        drawX(canvas)

        drawData(canvas)
    }

    private fun drawDescribe(canvas: Canvas) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeWidth = Utils.dp2px(1, mContext!!).toFloat()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.color = Color.parseColor("#f43334")
        val path = Path()
        path.moveTo(pointX, pointY + Utils.dp2px(8, mContext))
        path.lineTo(pointX - Utils.dp2px(6, mContext), pointY + Utils.dp2px(10, mContext))
        path.lineTo(pointX + Utils.dp2px(6, mContext), pointY + Utils.dp2px(10, mContext))
        path.close()
        canvas.drawPath(path, paint)

    }

    private fun drawData(canvas: Canvas) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeWidth = Utils.dp2px(5,mContext!!).toFloat()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        // The gradient axis runs from the center of the first label toward the last point. Its y
        // values are offsets within the plot, not absolute canvas coordinates.
        val st = (Utils.dp2px(42,mContext!!) + 0.5 * getTextWidth(xTextSize, xData.get(0))).toDouble()
        val sTopy = (1 - mData.get(0).totalAmount.toDouble() / (copies_h_num!! * 6)) * maxY
        val endBottomX = Utils.dp2px(42,mContext!!) + getTextWidth(xTextSize, xData.get(0)) * (mData.size - 1 + 0.5) + Utils.dp2px(16,mContext!!) * (mData.size - 1)
        val endTopY = (1 - mData.get(mData.size - 1).totalAmount.toDouble() / (copies_h_num!! * 6)) * maxY

        paint.shader = LinearGradient(st.toFloat(), sTopy.toFloat(), endBottomX.toFloat(), endTopY.toFloat(), Color.parseColor("#fd8d3b"), Color.parseColor("#f43334"), Shader.TileMode.CLAMP)
        var j = 0
        while (j < mData.size) {
            val path = Path()
            // Point x uses the width of the first label for every column, which matches drawX when
            // all labels have equal width. Example: with 42dp=84px, 16dp=32px and a 20px label,
            // j=2 gives 84+50=134, then 134+64=198. That is the center of drawX's third label,
            // which starts at 84+52*2=188.
            val bottomX = (Utils.dp2px(42,mContext!!) + getTextWidth(xTextSize, xData.get(0)) * (j.toDouble() + 0.5)).toDouble()
            // This is the top grid line: the title height, the 10dp gap and half of the top label.
            val bottomY = ((textHeight + Utils.dp2px(10,mContext!!)).toFloat() + height!!).toDouble()
            val topX = bottomX + (j * Utils.dp2px(16,mContext!!)).toDouble()
            // A value equal to six steps sits on the top line, and zero sits maxY lower, on the
            // bottom line. Example: with a step of 17, an amount of 51 lands halfway down.
            val topY = bottomY + maxY * (1 - mData.get(j).totalAmount.toDouble() / (copies_h_num!! * 6))
            path.moveTo(topX.toFloat(), topY.toFloat())
            // The last point only moves the pen, so it adds no segment of its own.
            if (j != mData.size - 1) {
                val nextBottomX = (Utils.dp2px(42,mContext!!) + getTextWidth(xTextSize, xData.get(0)) * (j + 1 + 0.5)).toDouble()
                val nextBottomY = ((textHeight + Utils.dp2px(10,mContext!!)).toFloat() + height!!).toDouble()
                val nextTopX = nextBottomX + ((j + 1) * Utils.dp2px(16,mContext!!)).toDouble()
                val netxTopY = nextBottomY + maxY * (1 - mData.get(j + 1).totalAmount.toDouble() / (copies_h_num!! * 6))
                // Only the second-to-last pass records the end point, so with a single item pointX
                // and pointY keep their old values.
                if (j == mData.size - 2) {
                    pointX = nextTopX.toFloat()
                    pointY = netxTopY.toFloat()
                }
                // The control point equals the start point, so each segment is drawn as a straight
                // line.
                path.quadTo(topX.toFloat(), topY.toFloat(), nextTopX.toFloat(), netxTopY.toFloat())
            }
            canvas.drawPath(path, paint)
            j++
        }

    }

    private fun drawX(canvas: Canvas) {
        val paint = Paint()
        paint.color = resources.getColor(R.color.table_text_color_two)
        paint.textSize = Utils.dp2px(10,mContext!!).toFloat()
        paint.strokeWidth = 1f
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL

        for (i in xData.indices) {

            // After the loop this holds the offset of the last label, which places "月份" one label
            // width past it.
            canvasEndX = (Utils.dp2px(16,mContext!!).toFloat() + getTextWidth(xTextSize, xData.get(i))) * i

            canvas.drawText(xData.get(i), Utils.dp2px(42,mContext!!).toFloat() + canvasEndX!!, canvasEndY!! + Utils.dp2px(8,mContext!!) + getTextHeight(xTextSize, xData.get(i)), paint)
        }
        canvas.drawText("月份", Utils.dp2px(42,mContext!!).toFloat() + canvasEndX!! + getTextWidth(xTextSize, "月份"),
                canvasEndY!! + Utils.dp2px(8,mContext!!) + getTextHeight(xTextSize, "月份"), paint)

    }

    private fun drawY(canvas: Canvas) {

        val paint = Paint()
        paint.color = resources.getColor(R.color.table_text_color_two)
        paint.textSize = Utils.dp2px(13,mContext!!).toFloat()
        paint.strokeWidth = 1f
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL

        val paint2 = Paint(Paint.ANTI_ALIAS_FLAG)
        paint2.color = resources.getColor(R.color.table_line_color)
        paint2.strokeWidth = 2f
        paint2.style = Paint.Style.FILL_AND_STROKE
        // Dashes are 10dp long with 5dp gaps.
        val pathEffect = DashPathEffect(floatArrayOf(Utils.dp2px(10,mContext!!).toFloat(), Utils.dp2px(5,mContext!!).toFloat()), 0f)

        paint2.pathEffect = pathEffect

        var accumulate = 0
        var lastPosY = 0f

        for (i in 0..6) {
            // Accumulates each label's height, so the grid lines are spaced by label height plus
            // 30dp.
            val textHeight = getTextHeight(Utils.dp2px(13,mContext!!).toFloat(), (copies_h_num!! * (6 - i)).toString())
            accumulate += textHeight
            if (i == 0) {
                height = (textHeight / 2).toFloat()

            }
            // Rows go from the top value (i=0) down to zero (i=6), below the title and a 10dp gap.
            var posY = (this.textHeight + Utils.dp2px(10,mContext!!) + accumulate + Utils.dp2px(30,mContext!!) * i).toFloat()

            canvas.drawText(((copies_h_num!! * (6 - i)) * 100 / 100).toFloat().toString(), marginLeft!!, posY, paint)
            val path = Path()
            path.moveTo(Utils.dp2px(36,mContext!!).toFloat(), posY - textHeight / 2)
            path.lineTo(mainWidth - marginRight!!, posY - textHeight / 2)
            MyLog.i("得到的虚线坐标为" + (posY - textHeight / 2))
            canvas.drawPath(path, paint2)
            if (i == 0) {
                // Kept from the first pass so that maxY can be measured against it on the last
                // pass.
                lastPosY = posY - textHeight / 2
            }
            if (i == 6) {
                canvasEndY = posY - textHeight / 2
                maxY = canvasEndY!! - lastPosY
            }
        }
    }

    private fun clearCanvas(canvas: Canvas) {
        canvas.drawARGB(0, 0, 0, 0)
    }

    private fun drewTitle(canvas: Canvas) {
        val paint = Paint()
        paint.color = resources.getColor(R.color.table_text_color_one)
        paint.textSize = Utils.dp2px(10,mContext!!).toFloat()
        paint.strokeWidth = 1f
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        textHeight = getTextHeight(Utils.dp2px(10,mContext!!).toFloat(), "收益/元")
        canvas.drawText("收益/元", marginLeft!!, textHeight.toFloat(), paint)
    }

    /**
     * 获取文字高度
     *
     * @param fontSize 文字大小
     * @param text     内容
     * @return 高度
     */
    private fun getTextHeight(fontSize: Float, text: String): Int {
        // One TextPaint is shared by both measuring helpers and created on first use, so each call
        // resets the text size first.
        if (fontPaint == null) {
            fontPaint = TextPaint()
        }
        fontPaint!!.textSize = fontSize
        val rect = Rect()
        fontPaint!!.getTextBounds(text, 0, text.length, rect)
        // Adds the part below the baseline once more on top of the bounds height, so the result is
        // larger than the visible glyph height whenever the text has a descent.
        return rect.height() + rect.bottom
    }

    /**
     * 获取文字宽度
     *
     * @param fontSize 文字大小
     * @param text     内容
     * @return 宽度
     */
    private fun getTextWidth(fontSize: Float, text: String): Float {
        if (fontPaint == null) {
            fontPaint = TextPaint()
        }
        fontPaint!!.textSize = fontSize
        return fontPaint!!.measureText(text)
    }

    companion object {
        private val COPIES_H = 6
    }

}
