/*
 * Keeps a live, sorted list of one item's posts. onStart attaches a listener to
 * posts/today_in_animal/<item id> ordered by orderKey, and onStop detaches it. Each change
 * rebuilds postList in reverse order and redraws. Giving hearts runs three steps in order: a
 * one-time read of the user for HartDialog, then a transaction taking the hearts from
 * users/<uid>/hart, and only if that commits, one transaction on each of the post's two copies
 * adding to hartCount. The host must be PostMainActivity, which supplies the item and its path.
 */
package com.jalsarel.mygirlfriend.post

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Query
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.model.Post
import com.jalsarel.mygirlfriend.model.User
import com.jalsarel.mygirlfriend.popup.HartDialog
import com.jalsarel.mygirlfriend.ui.newpost.NewPostActivity
import com.jalsarel.mygirlfriend.ui.post.PostDetailActivity
import com.jalsarel.mygirlfriend.util.Log
import com.jalsarel.mygirlfriend.viewholder.PostViewHolder

/**
 * The posts of PostMainActivity's item, posts/today_in_animal/<item id>, highest [orderKey] first.
 * A row opens its comments; its heart count gives the user's hearts to the post.
 */
abstract class PostListFragment : Fragment() {

    /** The post child the list is sorted by, highest first. */
    abstract val orderKey: String

    /**
     * Each entry pairs the post's database key with its data; the key opens the post and finds it
     * again when hearts are given.
     */
    private val postList = ArrayList<Pair<String, Post>>()
    private val database: DatabaseReference by lazy { FirebaseDatabase.getInstance().reference }
    /**
     * This casts the host, so the fragment works only inside PostMainActivity.
     */
    private val postMain get() = activity as PostMainActivity
    /**
     * This needs a signed-in user; without one the !! throws.
     */
    private val uid: String get() = FirebaseAuth.getInstance().currentUser!!.uid
    private var postQuery: Query? = null

    private val postListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            postList.clear()
            // The query returns children in ascending orderKey, so reversing puts the highest
            // first: hartCount 2, 5, 9 shows as 9, 5, 2. A child that cannot be read as a Post is
            // skipped.
            dataSnapshot.children.reversed().forEach { s ->
                s.getValue(Post::class.java)?.let { postList.add(Pair(s.key, it)) }
            }
            adapter.notifyDataSetChanged()
        }

        override fun onCancelled(databaseError: DatabaseError) {
            Log.d(TAG, "loadPost:onCancelled ${databaseError.message}")
        }
    }

    val adapter = object : RecyclerView.Adapter<PostViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                PostViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_post, parent, false))

        override fun getItemCount() = postList.size

        override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
            val (key, post) = postList[position]
            holder.itemView.setOnClickListener {
                startActivity(Intent(activity, PostDetailActivity::class.java)
                        .putExtra(PostDetailActivity.EXTRA_POST_KEY, key))
            }
            // The star listener captures this row's key and post, so a recycled row acts on the
            // post it now shows.
            holder.bindToPost(activity!!, post, View.OnClickListener { onStarClicked(key, post) })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_post_list, container, false)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.postRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        rootView.findViewById<View>(R.id.newPostButton).setOnClickListener {
            startActivity(Intent(activity, NewPostActivity::class.java)
                    .putExtra("WORLDCUP_ITEM", postMain.mWorldcupItem)
                    .putExtra("INFO", postMain.jsonPath))
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // The query is kept so that onStop removes the listener from the query it was added to.
        // While the fragment is stopped, the list gets no updates.
        postQuery = postsRef().orderByChild(orderKey).apply { addValueEventListener(postListener) }
    }

    override fun onStop() {
        super.onStop()
        postQuery?.removeEventListener(postListener)
    }

    /**
     * The path is built on each call, so it follows postMain's current item.
     */
    private fun postsRef() = database.child("posts").child(CATEGORY).child(postMain.mWorldcupItem.id)

    /** Shows HartDialog with the user's hearts; OK moves the entered hearts to the post. */
    private fun onStarClicked(key: String, post: Post) {
        database.child("users").child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // With no user node, no dialog is shown.
                val user = dataSnapshot.getValue(User::class.java) ?: return
                HartDialog.Builder(activity!!)
                        .setHart(user.hart.toString())
                        .setOkListener { dialog, _ -> giveHart(key, post, (dialog as HartDialog).getInputHart()) }
                        .setNoListener { _, _ -> }
                        .show()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.d(TAG, "onStarClicked:onCancelled ${databaseError.message}")
            }
        })
    }

    /** Takes count hearts from the user, then adds them to the post at both paths it is written to. */
    private fun giveHart(key: String, post: Post, count: Long) {
        database.child("users").child(uid).child("hart").runTransaction(object : Transaction.Handler {
            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                // When the value is not a Long, as when the local copy is still empty, the data is
                // returned unchanged. Firebase runs this again if the server holds a different
                // value, and a final null value makes onComplete stop.
                val hart = mutableData.value as? Long ?: return Transaction.success(mutableData)
                // Too few hearts aborts the transaction, so nothing is taken or added: 2 hearts
                // cannot give 3, while 10 hearts giving 3 leave 7.
                if (hart < count) return Transaction.abort()
                mutableData.value = hart - count
                return Transaction.success(mutableData)
            }

            override fun onComplete(databaseError: DatabaseError?, committed: Boolean, dataSnapshot: DataSnapshot?) {
                Log.d(TAG, "giveHart:onComplete committed: $committed")
                // Hearts go to the post only after they have been taken from the user.
                if (!committed || dataSnapshot?.value == null) return
                // Each copy gets its own transaction, one under posts and one under user-posts at
                // the author's uid.
                addHartCount(postsRef().child(key), count)
                addHartCount(database.child("user-posts").child(post.uid).child(CATEGORY)
                        .child(postMain.mWorldcupItem.id).child(key), count)
            }
        })
    }

    private fun addHartCount(postRef: DatabaseReference, count: Long) {
        postRef.runTransaction(object : Transaction.Handler {
            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                // A missing post commits unchanged. Otherwise the whole post is read, its
                // hartCount is raised by count, and the post is written back.
                val p = mutableData.getValue(Post::class.java) ?: return Transaction.success(mutableData)
                p.hartCount = p.hartCount + count
                mutableData.value = p
                return Transaction.success(mutableData)
            }

            override fun onComplete(databaseError: DatabaseError?, committed: Boolean, dataSnapshot: DataSnapshot?) {
                Log.d(TAG, "addHartCount:onComplete committed: $committed")
            }
        })
    }

    companion object {
        private val TAG = PostListFragment::class.java.simpleName
        /**
         * The only category this fragment reads and writes.
         */
        const val CATEGORY = "today_in_animal"
    }
}
