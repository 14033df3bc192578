/*
 * Fills one post row of a RecyclerView: bindToPost writes the post's author, heart, comment and
 * report counts, body and formatted time into the row's views, loads the author's photo and the
 * post picture, and wires the heart count to the caller's click listener. Because rows are reused,
 * each bind overwrites every view it touches.
 */
package com.jalsarel.mygirlfriend.viewholder

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.mikhaellopez.circularimageview.CircularImageView
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.ext.loadProfileStorage
import com.jalsarel.mygirlfriend.ext.loadUrl
import com.jalsarel.mygirlfriend.model.Post
import com.jalsarel.mygirlfriend.util.TimerUtil

class PostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The row layout must contain every id looked up here. The activity is passed only to
     * userphotoUrl.
     */
    fun bindToPost(activity: FragmentActivity, post: Post,
                   starClickListener: View.OnClickListener) {

        // Loads the author's photo by uid before any text is set.
        userphotoUrl(activity, post.uid)

        itemView.findViewById<TextView>(R.id.post_author).text = post.author
        itemView.findViewById<TextView>(R.id.post_num_harts).text = post.hartCount.toString()
        // Only the heart count view gets the listener. Each bind sets it again, replacing the
        // listener left from the row's earlier post.
        itemView.findViewById<TextView>(R.id.post_num_harts).setOnClickListener(starClickListener)
        itemView.findViewById<TextView>(R.id.post_num_comments).text = post.commentCount.toString()
        itemView.findViewById<TextView>(R.id.post_num_reports).text = post.reportCount.toString()
        itemView.findViewById<TextView>(R.id.post_body).text = post.body
        itemView.findViewById<TextView>(R.id.post_time).text = TimerUtil.getDateTimeString(post.timestamp)

        // An empty or null path loads nothing and clears post_image, which a reused row may still
        // fill with an earlier post's picture.
        if (!TextUtils.isEmpty(post.starImagePath)) {
            Log.d(TAG, "starImagePath : ${post.starImagePath}")
            // A path containing "http" anywhere is treated as a full URL and goes to loadUrl. Any
            // other non-empty string goes to loadProfileStorage as a storage path.
            if (post.starImagePath.contains("http")) {
                itemView.findViewById<ImageView>(R.id.post_image).loadUrl(post.starImagePath)
            } else {
                itemView.findViewById<ImageView>(R.id.post_image).loadProfileStorage(post.starImagePath)
            }
        } else {
            itemView.findViewById<ImageView>(R.id.post_image).setImageDrawable(null)
        }
    }

    /**
     * Builds the storage path from uid alone, so uid "abc" loads "profile/abc/profile/profile".
     */
    private fun userphotoUrl(context: Context, uid: String) {
        val mPhotoView = itemView.findViewById<CircularImageView>(R.id.post_author_photo)
        mPhotoView.loadProfileStorage("profile/$uid/profile/profile")
    }

    companion object {
        val TAG: String = PostViewHolder::class.java.simpleName
    }
}
