package com.torrora.android.sdk.http.bean

/** The product's account-deletion settings, as ProductConfig's "trashUserConf". */
class TrashUserConf
