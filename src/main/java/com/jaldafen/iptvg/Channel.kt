/*
 * Plain data record for one channel from the remote list; category may be null.
 */
package com.jaldafen.iptvg

data class Channel(
    val id: Int,
    val name: String,
    val category: String?,
    val logo: String,
    val url: String
)
