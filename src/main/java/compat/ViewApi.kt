package compat

import android.view.View

object ViewApi {
    // API 33+: the text input view turns off automatic handwriting.
    @JvmStatic
    fun prepare(view: View) {
        view.setAutoHandwritingEnabled(false)
    }
}
