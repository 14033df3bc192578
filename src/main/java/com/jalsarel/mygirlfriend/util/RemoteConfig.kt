package com.jalsarel.mygirlfriend.util

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The remote config values, with their defaults in R.xml.remote_config_defaults.
 */
object RemoteConfig {
    fun isWtzStart() = FirebaseRemoteConfig.getInstance().getBoolean("wtz_start")

    fun wtzTwo() = FirebaseRemoteConfig.getInstance().getBoolean("wtz_two")
}
