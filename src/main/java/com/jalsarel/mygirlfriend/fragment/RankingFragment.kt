/*
 * Shows the world cup items ranked by score, in a RecyclerView of data-bound cards. Each time the
 * fragment resumes or its tab becomes visible, showRanking copies
 * GlobalData.firebaseWorldcupItemList into the fragment's own list, sorted by score, and redraws.
 * A tap on a card's picture goes from the binding to a RankingPresenter, back to the adapter as
 * RankingContract.View, and on to a fresh presenter that opens the profile.
 */
package com.jalsarel.mygirlfriend.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.databinding.CardRankingFunctionBinding
import com.jalsarel.mygirlfriend.fragment.presenter.RankingContract
import com.jalsarel.mygirlfriend.fragment.presenter.RankingPresenter
import com.jalsarel.mygirlfriend.model.GlobalData
import com.jalsarel.mygirlfriend.model.WorldCupItem

/**
 * 랭킹 탭: the items that MainActivity loaded, highest score first, on the ranking screen's cards.
 */
class RankingFragment : Fragment() {

    private val adapter = RankingAdapter()
    private val worldCupItemList = ArrayList<WorldCupItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_worldcup, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        return view
    }

    override fun onResume() {
        super.onResume()
        showRanking()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The items keep arriving after the tabs are made: each opening of the tab ranks them anew.
        if (isVisibleToUser) {
            showRanking()
        }
    }

    private fun showRanking() {
        worldCupItemList.clear()
        // The list is a sorted copy, so the shared list keeps its own order. The sort is stable,
        // so equal scores keep their order from the shared list. Scores 3, 9, 5 show as 9, 5, 3.
        worldCupItemList.addAll(GlobalData.firebaseWorldcupItemList.sortedByDescending { it.score })
        adapter.notifyDataSetChanged()
    }

    private inner class RankingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The card layout is a data-binding layout, so bind returns its binding; the !! throws at
         * once if the layout is not one.
         */
        val binding: CardRankingFunctionBinding = DataBindingUtil.bind<CardRankingFunctionBinding>(view)!!
    }

    private inner class RankingAdapter : RecyclerView.Adapter<RankingViewHolder>(), RankingContract.View {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingViewHolder {
            return RankingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_ranking_function, parent, false))
        }

        override fun onBindViewHolder(holder: RankingViewHolder, position: Int) {
            // Ranks count from 1, so the first card gets position 0 + 1.
            holder.binding.index = position + 1
            holder.binding.worldCupItem = worldCupItemList[position]
            // A new presenter is made on each bind, with this adapter as its view.
            holder.binding.presenter = RankingPresenter(this, requireContext())
            holder.binding.executePendingBindings()
        }

        override fun getItemCount() = worldCupItemList.size

        override fun nameClick(worldCupItem: WorldCupItem) {
        }

        override fun imageClick(worldCupItem: WorldCupItem) {
            // Every profile opened from here uses the today_in_animal board and index 0, whichever
            // world cup the item came from.
            RankingPresenter(this, requireContext()).showProfile(worldCupItem, "today_in_animal", 0)
        }
    }
}
