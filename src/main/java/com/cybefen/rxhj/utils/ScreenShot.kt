package com.cybefen.rxhj.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.os.Environment
import android.support.v7.app.AlertDialog
import java.io.File
import java.io.FileOutputStream

object ScreenShot {

    /**
     * Draws the dialog's window into a Bitmap.
     */
    fun captureScreen(dialog: AlertDialog): Bitmap {
        val view = dialog.window!!.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Writes the image into the public Pictures folder and tells the media store, so that it
     * shows in the gallery.
     */
    fun saveImageToGallery(activity: Activity, bitmap: Bitmap) {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        MediaScannerConnection.scanFile(activity, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
    }
}
