/*
 * Saves a picture as a JPEG in the device's shared Pictures folder and sends a media-scanner
 * broadcast so gallery apps can list it. The user is told the outcome by toast. One instance is
 * made by initialize() and reused through getInstance(), which throws if initialize() has not run.
 */
package com.jalsarel.mygirlfriend.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream

class FileUtil private constructor(private val context: Context) {

    /**
     * Writes the picture as a new file in the public Pictures folder and tells the user.
     */
    fun fileSave(drawable: Drawable?) {
        if (drawable == null) {
            Toast.makeText(context, "저장할 이미지가 없습니다.", Toast.LENGTH_SHORT).show()
            return
        }
        // A BitmapDrawable's own bitmap is used directly. Any other drawable is drawn into a new
        // bitmap of its intrinsic size, with each side at least 1 pixel, because drawables without
        // a size report -1 and createBitmap rejects sides below 1; for example, a -1 by -1
        // drawable becomes a 1 by 1 picture.
        val bitmap = if (drawable is BitmapDrawable) drawable.bitmap else {
            Bitmap.createBitmap(Math.max(drawable.intrinsicWidth, 1), Math.max(drawable.intrinsicHeight, 1), Bitmap.Config.ARGB_8888).also {
                drawable.setBounds(0, 0, it.width, it.height)
                drawable.draw(Canvas(it))
            }
        }
        val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        directory.mkdirs()
        // The current time in milliseconds gives each save a new name of the form
        // image_<millis>.jpg.
        val file = File(directory, "image_" + System.currentTimeMillis() + ".jpg")
        // use closes the stream even if compress throws; quality 100 is the JPEG encoder's highest
        // setting.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        Toast.makeText(context, "이미지를 저장했습니다: " + file.path, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private lateinit var instance: FileUtil

        fun initialize(context: Context) {
            instance = FileUtil(context)
        }

        fun getInstance() = instance
    }
}
