/*
 * Sets a view's background from either a Drawable or an Int resource ID.
 */
package com.fenvaro.colorpicker.utils

import android.graphics.drawable.Drawable
import android.view.View

class TypeUtil {

    companion object{
        /**
         * Values of any other type match neither check, so the background stays unchanged.
         */
        fun setBackground(view: View,res: Any){
            if (res is Drawable){
                view.background = res
            }else if (res is Int){
                view.setBackgroundResource(res)
            }
        }
    }
}
