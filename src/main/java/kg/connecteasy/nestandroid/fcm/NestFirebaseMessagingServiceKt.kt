@file:JvmName("NestFirebaseMessagingServiceKt")

package kg.connecteasy.nestandroid.fcm

/**
 * Changing this ID makes a new notification channel, and the old channel's settings are not
 * carried over.
 */
const val CHANNEL_ID = "kg.connecteasy.nestandroid"
