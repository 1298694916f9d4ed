/*
 * A FlexibleAdapter item wrapping one answer, bound to a single TextView whose selected state
 * follows the adapter's selection at the item's position.
 */
package com.tormeren.qiji.ui.question

import android.view.View
import android.widget.TextView
import com.tormeren.qiji.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * One answer of the current question; the selected one is marked.
 */
class AnswerItem(val answer: Any) : AbstractFlexibleItem<AnswerItem.ViewHolder>() {

    /**
     * Identity equality: two items are equal only if they wrap the same object; hashCode uses that
     * object's hash, which stays consistent with it.
     */
    override fun equals(other: Any?): Boolean = other is AnswerItem && other.answer === answer

    override fun hashCode(): Int = answer.hashCode()

    override fun getLayoutRes(): Int = R.layout.main_item_answer

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder,
                                position: Int, payloads: MutableList<Any>?) {
        // answer is typed Any but must be an Answer here; any other object throws
        // ClassCastException on bind.
        holder.text.text = (answer as Answer).content
        holder.text.isSelected = adapter.isSelected(position)
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val text: TextView = view.findViewById(R.id.tv_answer)!!
    }
}
