// Stand-in for BaseRecyclerViewAdapterHelper 3's BaseQuickAdapter (not served): one item layout, a data list, item and child clicks.
package com.chad.library.adapter.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseQuickAdapter<T, VH : BaseViewHolder> @JvmOverloads constructor(
    private val layoutResId: Int,
    data: MutableList<T>? = null
) : RecyclerView.Adapter<VH>() {

    var data: MutableList<T> = data ?: arrayListOf()
        internal set

    lateinit var context: Context
        private set

    private var onItemClickListener: ((BaseQuickAdapter<*, *>, View, Int) -> Unit)? = null
    private var onItemChildClickListener: ((BaseQuickAdapter<*, *>, View, Int) -> Unit)? = null
    private val childClickViewIds = LinkedHashSet<Int>()

    protected abstract fun convert(holder: VH, item: T)

    override fun getItemCount(): Int = data.size

    open fun getItem(position: Int): T = data[position]

    /** The item's position in data, -1 when it is not there. */
    fun getItemPosition(item: T?): Int = if (item == null) -1 else data.indexOf(item)

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        context = parent.context
        // This stub always builds a plain BaseViewHolder and casts it to VH, unlike the library,
        // which creates an instance of the adapter's own VH class.
        val holder = BaseViewHolder(parent.getItemView(layoutResId)) as VH
        holder.itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClickListener?.invoke(this, it, position)
        }
        for (id in childClickViewIds) {
            holder.itemView.findViewById<View>(id)?.setOnClickListener {
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) onItemChildClickListener?.invoke(this, it, position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) = convert(holder, getItem(position))

    fun setOnItemClickListener(listener: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnItemChildClickListener(listener: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit) {
        onItemChildClickListener = listener
    }

    fun addChildClickViewIds(@IdRes vararg viewIds: Int) {
        viewIds.forEach { childClickViewIds.add(it) }
    }

    /**
     * Here data becomes a new list copied from the argument, unlike the library's setList, which
     * clears and refills the adapter's existing data list.
     */
    open fun setList(list: Collection<T>?) {
        data = ArrayList(list ?: emptyList())
        notifyDataSetChanged()
    }

    open fun addData(newData: Collection<T>) {
        val start = data.size
        data.addAll(newData)
        notifyItemRangeInserted(start, newData.size)
    }
}
