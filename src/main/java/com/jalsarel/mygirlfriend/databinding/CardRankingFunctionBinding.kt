/*
 * Finds the four views once at construction and fills them through property setters. Setting index
 * or worldCupItem writes the text at once. The click handlers read worldCupItem and presenter at
 * tap time, so the adapter may set them in any order before the card is tapped.
 */
package com.jalsarel.mygirlfriend.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.ext.loadPostStorage
import com.jalsarel.mygirlfriend.ext.loadUrl
import com.jalsarel.mygirlfriend.fragment.presenter.RankingContract
import com.jalsarel.mygirlfriend.model.WorldCupItem
import com.jalsarel.mygirlfriend.util.Util

/**
 * The binding of card_ranking_function.xml, as the data-binding build makes it: the rank, the
 * item's picture, name and score; taps on the picture and the name go to the presenter.
 */
class CardRankingFunctionBinding(root: View) : ViewDataBinding(root) {
    @JvmField val indexTextView: TextView = root.findViewById(R.id.indexTextView)
    @JvmField val imageView: ImageView = root.findViewById(R.id.imageView)
    @JvmField val nameTextView: TextView = root.findViewById(R.id.nameTextView)
    @JvmField val scoreTextView: TextView = root.findViewById(R.id.scoreTextView)

    var index: Int? = null
        set(value) {
            field = value
            // A null index clears the text; otherwise the position is formatted through
            // ranking_index.
            indexTextView.text = value?.let { root.context.getString(R.string.ranking_index, it) }
        }

    var worldCupItem: WorldCupItem? = null
        set(value) {
            field = value
            nameTextView.text = value?.let { it.name + Util.getInstance().getWorldcupItem(it.content) }
            scoreTextView.text = value?.let { root.context.getString(R.string.ranking_score, it.score) }
            // A path containing "http" is loaded as a URL and any other path as a storage path. A
            // null item or path leaves the picture as it was.
            value?.starImagePath?.let { if (it.contains("http")) imageView.loadUrl(it) else imageView.loadPostStorage(it) }
        }

    var presenter: RankingContract.Presenter? = null

    init {
        // Nothing happens while either the item or the presenter is unset.
        imageView.setOnClickListener { worldCupItem?.let { presenter?.onImageClick(it) } }
        nameTextView.setOnClickListener { worldCupItem?.let { presenter?.onNameClick(it) } }
    }
}
