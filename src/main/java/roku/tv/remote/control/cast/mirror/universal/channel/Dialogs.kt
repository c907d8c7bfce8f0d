/*
 * Three small dialogs, each of which inflates its layout in init and passes button taps to a
 * listener: a text entry dialog, a star-rating dialog and a thank-you dialog. Only
 * RateResultDialog closes itself. For the other two, the listener decides whether the dialog stays
 * open.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView

interface KeyboardListener {
    fun onTextConfirmed(text: String)
}

interface RateListener {
    fun onRate(stars: Int)
    fun onClose()
}

/** A text field whose text goes to the TV on send; an empty field sends nothing. */
class KeyboardDialog(context: Context, listener: KeyboardListener) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_keyboard)
        val input = findViewById<EditText>(R.id.et_input)
        findViewById<View>(R.id.btn_send).setOnClickListener {
            val text = input.text.toString()
            if (text.isNotEmpty()) listener.onTextConfirmed(text)
        }
    }
}

class RateDialog(context: Context, listener: RateListener) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_rate)
        val stars = findViewById<RatingBar>(R.id.rating_bar)
        // rating is a float and toInt drops the fraction, so 3.5 stars is reported as 3.
        findViewById<View>(R.id.btn_send).setOnClickListener { listener.onRate(stars.rating.toInt()) }
        findViewById<View>(R.id.btn_close).setOnClickListener { listener.onClose() }
    }
}

/** Thanks the user for the rating given. */
class RateResultDialog(context: Context, stars: Int) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_rate_result)
        // rate_thanks receives the star count as its format argument.
        findViewById<TextView>(R.id.tx_name).text = context.getString(R.string.rate_thanks, stars)
        findViewById<View>(R.id.btn_close).setOnClickListener { dismiss() }
    }
}
