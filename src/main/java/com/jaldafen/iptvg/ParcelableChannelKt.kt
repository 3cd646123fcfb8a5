@file:JvmName("ParcelableChannelKt")

package com.jaldafen.iptvg

fun Channel.toParcelable() = ParcelableChannel(id, name, logo, url)
