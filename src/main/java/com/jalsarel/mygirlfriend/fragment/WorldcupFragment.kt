/*
 * Lists the world cup items in a RecyclerView. Its adapter reads
 * GlobalData.firebaseWorldcupItemList directly, without a copy, so whoever adds items must call
 * refresh for the rows to follow. Tapping a row opens WorldcupDialog for that item. The dialog can
 * start the game, open the item ranking, or open the ideal-type screen with the item's picture.
 */
package com.jalsarel.mygirlfriend.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.storage.FirebaseStorage
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.SecondActivty
import com.jalsarel.mygirlfriend.ext.loadPostStorage
import com.jalsarel.mygirlfriend.ext.loadUrl
import com.jalsarel.mygirlfriend.model.GlobalData
import com.jalsarel.mygirlfriend.model.WhatTodayInfo
import com.jalsarel.mygirlfriend.model.WorldCupItem
import com.jalsarel.mygirlfriend.popup.WorldcupDialog
import com.jalsarel.mygirlfriend.ranking.WorldcupItemRankingActivity
import com.jalsarel.mygirlfriend.ui.game.WorldCupGameActivity
import com.jalsarel.mygirlfriend.util.Util
import com.jalsarel.mygirlfriend.util.WhatTodayGameInfo

/**
 * 월드컵 탭: the items that MainActivity loads into GlobalData.firebaseWorldcupItemList.
 */
class WorldcupFragment : Fragment() {

    private val adapter = WorldcupAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_worldcup, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        return view
    }

    /**
     * Called as items arrive.
     */
    fun refresh() {
        // This must follow every change to the shared list; until then the adapter's count and the
        // list can disagree.
        adapter.notifyDataSetChanged()
    }

    private fun showWorldcupDialog(item: WorldCupItem) {
        WorldcupDialog.Builder(requireContext())
                .setGameListener { _, _ ->
                    val info = WhatTodayInfo()
                    // The game always starts from the today_in_animal items, whichever row was
                    // tapped.
                    info.whatTodayJsonPath = WHAT_TODAY_JSON_PATH
                    startActivity(Intent(context, WorldCupGameActivity::class.java).putExtra("INFO", info))
                }
                .setRankingListener { _, _ ->
                    startActivity(Intent(context, WorldcupItemRankingActivity::class.java))
                }
                .setIdealTypeListener { _, _ -> startIdealType(item) }
                .show()
    }

    private fun startIdealType(item: WorldCupItem) {
        // Builds the screen's argument from the item's id and name, the picture's URL and 0.
        val start = { imagePath: String ->
            startActivity(Intent(context, SecondActivty::class.java)
                    .putExtra("item", WhatTodayGameInfo(item.id, item.name, imagePath, 0)))
        }
        // A storage path is handed on as its download URL, which the screen loads.
        if (item.starImagePath.contains("http")) {
            start(item.starImagePath)
        } else {
            // The screen opens only once the download URL arrives, and if the lookup fails no
            // screen opens.
            FirebaseStorage.getInstance().reference.child(item.starImagePath)
                    .downloadUrl.addOnSuccessListener { start(it.toString()) }
        }
    }

    private inner class WorldcupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val nameTextView: TextView = view.findViewById(R.id.nameTextView)
    }

    private inner class WorldcupAdapter : RecyclerView.Adapter<WorldcupViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorldcupViewHolder {
            return WorldcupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_worldcup, parent, false))
        }

        override fun onBindViewHolder(holder: WorldcupViewHolder, position: Int) {
            val item = GlobalData.firebaseWorldcupItemList[position]
            // This follows the same rule as the ranking card: a path with "http" is a URL, and any
            // other path is a storage path.
            if (item.starImagePath.contains("http")) {
                holder.imageView.loadUrl(item.starImagePath)
            } else {
                holder.imageView.loadPostStorage(item.starImagePath)
            }
            holder.nameTextView.text = item.name + Util.getInstance().getWorldcupItem(item.content)
            // The listener is set on every bind, so a recycled row opens the dialog for the item
            // it now shows.
            holder.itemView.setOnClickListener { showWorldcupDialog(item) }
        }

        override fun getItemCount() = GlobalData.firebaseWorldcupItemList.size
    }

    companion object {
        private const val WHAT_TODAY_JSON_PATH = "today_in_animal"

        fun newInstance(category: String): WorldcupFragment {
            val fragment = WorldcupFragment()
            // The category is kept under "category" in the fragment's arguments, which survive the
            // fragment being recreated.
            fragment.arguments = Bundle().apply { putString("category", category) }
            return fragment
        }
    }
}
