/*
 * CircleProgressBar draws a fixed open ring, and SearchAnimView spins it by starting or clearing a
 * rotation animation. TitleBar lays out an exit label and a help label with a stretching spacer
 * between them.
 */
package roku.tv.remote.control.cast.mirror.universal.channel.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import roku.tv.remote.control.cast.mirror.universal.channel.R

/** A ring with a gap; the spin comes from the rotation animation put on it. */
open class CircleProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8f
        color = Color.rgb(0x42, 0xA5, 0xF5)
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is centred on the path, so the 8-pixel inset leaves 4 pixels clear at each
        // edge; on a 100×100 view the oval spans 8 to 92, and the arc runs 270° clockwise from 3
        // o'clock, leaving the top-right quarter open.
        canvas.drawArc(8f, 8f, width - 8f, height - 8f, 0f, 270f, false, paint)
    }
}

class SearchAnimView(context: Context, attrs: AttributeSet?) : CircleProgressBar(context, attrs) {
    fun start() = startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotation_anim))

    fun stop() = clearAnimation()
}

/** An exit word on the left, a right-hand word (help) on the right. */
class TitleBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val exitView = TextView(context, null, 0, R.style.Key).apply { setText(R.string.exit) }
    val rightView = TextView(context, null, 0, R.style.Key).apply { setText(R.string.help) }

    init {
        addView(exitView)
        // Zero width with weight 1 makes this blank view take all the spare width, which pushes
        // rightView to the far end.
        addView(View(context), LayoutParams(0, 1, 1f))
        addView(rightView)
    }

    fun setOnExitClickListener(listener: OnClickListener) = exitView.setOnClickListener(listener)

    fun setOnRightClickListener(listener: OnClickListener) = rightView.setOnClickListener(listener)
}
