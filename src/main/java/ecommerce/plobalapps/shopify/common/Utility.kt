/*
 * Holds a Context; getInstance returns a new instance on each call and caches nothing.
 */
package ecommerce.plobalapps.shopify.common

import android.content.Context

/**
 * Common helpers of the app
 */
class Utility private constructor(private val context: Context) {

    companion object {
        fun getInstance(context: Context) = Utility(context)
    }
}
