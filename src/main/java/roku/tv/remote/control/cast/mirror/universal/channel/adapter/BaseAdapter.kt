/*
 * A generic RecyclerView adapter. Subclasses supply a layout and bind. The base class keeps the
 * data list, creates plain view holders, and connects row and child clicks to two listeners set
 * from outside. setList replaces the whole list and redraws every row.
 */
package roku.tv.remote.control.cast.mirror.universal.channel.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

fun interface OnItemClickListener {
    fun onItemClick(item: Any?)
}

/** A list of rows from one layout; childId names the row's inner view that has its own listener. */
abstract class BaseAdapter<T>(private val layoutId: Int, private val childId: Int = View.NO_ID) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Changes made to data directly are not announced to the RecyclerView; setList announces them.
     */
    val data = ArrayList<T>()
    private var itemClickListener: OnItemClickListener? = null
    private var itemChildClickListener: OnItemClickListener? = null

    abstract fun bind(view: View, item: T)

    fun setList(list: Collection<T>?) {
        data.clear()
        // A null list leaves the adapter empty instead of failing.
        if (list != null) data.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemClickListener) {
        itemChildClickListener = listener
    }

    override fun getItemCount() = data.size

    /**
     * The holder needs no subclass, because bind finds its views in itemView on each call.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        bind(holder.itemView, item)
        // The listener is read at click time, so one set after binding still works, and the lambda
        // keeps the item rather than its position.
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(item) }
        // With the default NO_ID, findViewById returns null, so no child listener is set.
        holder.itemView.findViewById<View>(childId)?.setOnClickListener { itemChildClickListener?.onItemClick(item) }
    }
}
