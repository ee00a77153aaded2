// Stand-in for the loading dialog library (com.sh.loadingdialog), which isn't served: a spinner with a message.
package com.sh.loadingdialog

import android.app.ProgressDialog
import android.content.Context

class LoadingDialog(context: Context, message: String) : ProgressDialog(context) {
    init {
        setMessage(message)
        setCancelable(false)
    }

    fun show(message: String) {
        setMessage(message)
        show()
    }
}
