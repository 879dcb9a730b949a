/*
 * Mutable holder; PayActivity puts roleId and serverId into the pay page query.
 */
package com.torrora.android.sdk.bean

/** The game character that pays: its id, level and game server. */
class QGRoleInfo {
    var roleId: String = ""

    var roleLevel: String = ""

    var serverId: String = ""
}
