/*
 * Collects a post's text and sends it to the board server. A send with blank text marks the field
 * with an error. Otherwise the user's nickname is read once from users/<uid>, and the post is sent
 * through Retrofit under that nickname. The progress dialog stays up across both steps and is
 * hidden either on success or by showError on any failure, so each path must end in one of the
 * two.
 */
package com.jalsarel.mygirlfriend.board

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.jalsarel.mygirlfriend.BaseActivity
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.model.User
import com.jalsarel.mygirlfriend.model.WhatTodayBoardItem
import com.jalsarel.mygirlfriend.util.Log
import com.jalsarel.mygirlfriend.util.RetrofitBuilder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Writes a post to the board BOARD_NAME under the user's nickname; result 1 tells the board to reload.
 */
class BoardEditActivity : BaseActivity()
{
    companion object
    {
        val TAG = BoardEditActivity::class.java.name
    }

    private var mBoardName = ""
    private lateinit var mEditText: EditText

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.board_edit)
        // A missing extra leaves the board name empty, and it is still sent as given.
        mBoardName = intent.getStringExtra("BOARD_NAME") ?: ""
        mEditText = findViewById(R.id.board_edit_text)
        findViewById<Button>(R.id.board_edit_send_button).setOnClickListener {
            // The text is trimmed, so text of only spaces counts as empty and is never sent.
            val content = mEditText.text.toString().trim()
            if (content.isEmpty())
            {
                mEditText.error = getString(R.string.board_edit_empty_text)
            }
            else
            {
                writePost(content)
            }
        }
    }

    private fun writePost(content: String)
    {
        showProgressDialog()
        mDatabase.child("users").child(uid).addListenerForSingleValueEvent(object : ValueEventListener
        {
            override fun onDataChange(dataSnapshot: DataSnapshot)
            {
                // A missing user node or name sends the post with an empty nickname instead of
                // stopping.
                val nickName = dataSnapshot.getValue(User::class.java)?.username ?: ""
                RetrofitBuilder.buildRetrofitManager().writeBoard("write", mBoardName, nickName, content)
                        .enqueue(object : Callback<WhatTodayBoardItem>
                        {
                            override fun onResponse(call: Call<WhatTodayBoardItem>, response: Response<WhatTodayBoardItem>)
                            {
                                if (response.isSuccessful)
                                {
                                    hideProgressDialog()
                                    // Only the success path sets a result. A failure keeps the
                                    // screen open with the text, so the user can send again.
                                    setResult(1)
                                    finish()
                                }
                                else
                                {
                                    showError()
                                }
                            }

                            override fun onFailure(call: Call<WhatTodayBoardItem>, t: Throwable)
                            {
                                Log.e(TAG, "writeBoard failed", t)
                                showError()
                            }
                        })
            }

            // If the nickname read is cancelled, nothing is sent.
            override fun onCancelled(databaseError: DatabaseError)
            {
                showError()
            }
        })
    }

    private fun showError()
    {
        hideProgressDialog()
        Toast.makeText(applicationContext, "error", Toast.LENGTH_SHORT).show()
    }
}
