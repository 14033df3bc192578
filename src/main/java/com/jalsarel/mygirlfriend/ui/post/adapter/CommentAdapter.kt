/*
 * Shows the comments under one database node in a RecyclerView and keeps that list in step with
 * the node. Two parallel lists hold each comment's key and its value at the same index. The child
 * listener, registered as soon as the adapter is built, appends, replaces or removes entries by
 * key, while getCommentData() rebuilds both lists from a single read. The listener stays on the
 * reference and keeps updating the adapter until cleanupListener() removes it.
 */
package com.jalsarel.mygirlfriend.ui.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.model.Comment
import com.jalsarel.mygirlfriend.util.Log
import com.jalsarel.mygirlfriend.util.TimerUtil

/**
 * The comments under databaseReference, kept up to date by a child listener until cleanupListener().
 */
class CommentAdapter(private val context: Context, private val databaseReference: DatabaseReference)
    : RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {

    /**
     * commentIds[i] is the key of comments[i]. Every change edits both lists at the same index, so
     * an index found by key is also valid for the values.
     */
    private val commentIds = ArrayList<String>()
    private val comments = ArrayList<Comment>()

    /**
     * Registering in the initializer starts listening while the adapter is being built. Firebase
     * first reports every existing child through onChildAdded, then reports new ones. The returned
     * listener is kept so cleanupListener() can remove it.
     */
    private val childEventListener = databaseReference.addChildEventListener(object : ChildEventListener {
        override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
            commentIds.add(dataSnapshot.key)
            comments.add(dataSnapshot.getValue(Comment::class.java))
            // previousChildName is not used: each added child goes to the end of the list, and
            // that last position is reported.
            notifyItemInserted(comments.size - 1)
        }

        override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {
            val index = commentIds.indexOf(dataSnapshot.key)
            // A key that is not in the list is ignored rather than causing an out-of-range write.
            if (index < 0) return
            comments[index] = dataSnapshot.getValue(Comment::class.java)
            notifyItemChanged(index)
        }

        override fun onChildRemoved(dataSnapshot: DataSnapshot) {
            val index = commentIds.indexOf(dataSnapshot.key)
            // As with changes, a removal for an unknown key does nothing, and both lists shrink
            // together so they stay aligned.
            if (index < 0) return
            commentIds.removeAt(index)
            comments.removeAt(index)
            notifyItemRemoved(index)
        }

        // Moves are ignored, so entries keep their position in the list.
        override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {
        }

        override fun onCancelled(databaseError: DatabaseError) {
            Log.w(TAG, "postComments:onCancelled ${databaseError.message}")
        }
    })

    /** Reads the comments again and replaces the list. */
    fun getCommentData() {
        databaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Both lists are emptied before the refill, so entries the child listener already
                // added are replaced rather than duplicated. notifyDataSetChanged is used because
                // any position may now differ.
                commentIds.clear()
                comments.clear()
                dataSnapshot.children.forEach {
                    commentIds.add(it.key)
                    comments.add(it.getValue(Comment::class.java))
                }
                notifyDataSetChanged()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w(TAG, "getCommentData:onCancelled ${databaseError.message}")
            }
        })
    }

    fun cleanupListener() {
        databaseReference.removeEventListener(childEventListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false))

    override fun getItemCount() = comments.size

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val comment = comments[position]
        holder.authorView.text = comment.author
        holder.bodyView.text = comment.text
        holder.timeView.text = TimerUtil.getDateTimeString(comment.timestamp)
    }

    class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val authorView: TextView = itemView.findViewById(R.id.comment_author)
        val bodyView: TextView = itemView.findViewById(R.id.comment_body)
        val timeView: TextView = itemView.findViewById(R.id.comment_time)
    }

    companion object {
        private val TAG = CommentAdapter::class.java.simpleName
    }
}
