/*
 * Counts down in whole seconds from the gap between two millisecond times, reporting each step as
 * an HH:MM:SS string through TimeChangeListener. create stores the listener and sends a start
 * message; changeTime then posts itself every second, decrementing the shared count and sending an
 * under-way message, until count reaches zero and a complete message clears the queue. Callbacks
 * run on the looper of the thread that created the instance, and the companion exposes one lazily
 * created shared instance.
 */
package ixrovik.mimibao.utils

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message

import kotlin.jvm.JvmStatic

class CountDownUtils {

  /**
   * 剩余时间(秒）
   */
  private var count: Long = 0

  /**
   * Replaced by each create; a second create without clean leaves the earlier chain posted, and
   * both chains then decrement the same count.
   */
  private var listener: TimeChangeListener? = null


  @SuppressLint("HandlerLeak")
  private val handler = object : Handler() {
    override fun handleMessage(msg: Message) {
      when (msg.what) {
        TIMER_START -> {
          val start = msg.obj as String
          if (null != listener) {
            listener?.start(start)
          }
        }
        TIMER_UNDER_WAY -> {
          val underWay = msg.obj as String
          if (null != listener) {
            listener?.underWay(underWay)
          }
        }
        TIMER_COMPLETE -> {
          if (null != listener) {
            listener?.complete()
          }
          // Drops any messages and callbacks still queued once the countdown has completed.
          removeCallbacksAndMessages(null)
        }
      }
    }
  }

  /**
   * 清空定时器
   */
  fun clean() {
    handler.removeCallbacksAndMessages(null)
  }

  /**
   * 开始
   * @param milliseconds1 结束时间 单位毫秒
   * @param milliseconds2 开始时间 单位毫秒
   */
  fun create(milliseconds1: Long, milliseconds2: Long, listener: TimeChangeListener) {
    this.listener = listener
    start(milliseconds1, milliseconds2)
  }

  private fun start(milliseconds1: Long, milliseconds2: Long) {
    // Integer division drops the fraction: 5500 ms gives 5 ticks; a gap under 1000 ms gives 0 and
    // completes at once; a negative gap sends start and then stops with no complete.
    count = (milliseconds1 - milliseconds2) / 1000//先拿到秒的时间

    val millisDescription = getMillisDescription(milliseconds1, milliseconds2)

    val msg = handler.obtainMessage()
    msg.what = TIMER_START
    msg.obj = millisDescription
    handler.sendMessage(msg)

    changeTime(milliseconds1, milliseconds2)
  }

  private fun changeTime(milliseconds1: Long, milliseconds2: Long) {
    if (count == 0L) {
      val msg = handler.obtainMessage()
      msg.what = TIMER_COMPLETE
      handler.sendMessage(msg)
      return
    } else if (count < 0L) {
      return
    }

    handler.postDelayed({
      count--
      val msg = handler.obtainMessage()
      msg.what = TIMER_UNDER_WAY
      // Example 3000 to 0: start sends 00:00:03, the ticks send 00:00:02, 00:00:01, then an empty
      // string when the gap reaches zero, just before complete.
      msg.obj = getMillisDescription(milliseconds1, milliseconds2 + 1000)
      handler.sendMessage(msg)

      changeTime(milliseconds1, milliseconds2 + 1000)
    }, 1000)
  }

  private fun getMillisDescription(milliseconds1: Long, milliseconds2: Long): String {
    val millis = milliseconds1 - milliseconds2
    val hour = millis / 60 / 60 / 1000
    // 3,725,000 ms gives hour 1, minute 2 and second 5, so 01:02:05; each part is zero-padded only
    // when it has one digit.
    val minute = (milliseconds1 - (hour * 60 * 60 * 1000 + milliseconds2)) / 60 / 1000
    val second = (milliseconds1 - (hour * 60 * 60 * 1000 + minute * 60 * 1000 + milliseconds2)) / 1000

    var hourS = "$hour"
    var minuteS = "$minute"
    var secondS = "$second"

    if (millis < 1000) {
      return ""
    } else if (millis in 1000..59999) {
      return "00:00:" + (if (secondS.length == 1) "0$secondS" else secondS)
    } else if (millis in 60000..3599999) {
      return "00:" + (if (minuteS.length == 1) "0$minuteS" else minuteS) + ":" + (if (secondS.length == 1) "0$secondS" else secondS)
    } else if (millis in 3600000..86399999) {
      return (if (hourS.length == 1) "0$hourS" else hourS) + ":" + (if (minuteS.length == 1) "0$minuteS" else minuteS) + ":" + (if (secondS.length == 1) "0$secondS" else secondS)
    } else {
      return (if (hourS.length == 1) "0$hourS" else hourS) + ":" + (if (minuteS.length == 1) "0$minuteS" else minuteS) + ":" + (if (secondS.length == 1) "0$secondS" else secondS)
    }
  }

  interface TimeChangeListener {
    fun complete()

    fun start(start: String)

    fun underWay(underWay: String)
  }

  companion object {
    private val TIMER_START: Int = 0//开始

    private var TIMER_UNDER_WAY = 1//执行

    private var TIMER_COMPLETE = 2//完成

    @JvmStatic
    @get:JvmName("instance")
    val instance by lazy {
      CountDownUtils()
    }

    @JvmStatic
    fun getInstance() = instance
  }
}
