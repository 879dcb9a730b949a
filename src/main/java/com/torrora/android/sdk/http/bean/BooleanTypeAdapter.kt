/*
 * Gson adapters for server switches, attached to fields with @JsonAdapter; one base class reads
 * and writes, and the three subclasses only pick which integer counts as on.
 */
package com.torrora.android.sdk.http.bean

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * The server sends a switch in three encodings: a boolean, a number or a numeric string. Each
 * adapter names the value that means "on"; anything else, null included, is off.
 */
abstract class SwitchTypeAdapter(private val onValue: Int) : TypeAdapter<Boolean>() {

    override fun read(`in`: JsonReader): Boolean {
        // A JSON boolean is returned as it stands, whatever onValue is; numbers and strings go
        // through nextString, e.g. " 2 " trims to 2 so BooleanType2Adapter returns true, while
        // "abc" or "1.0" parse to null and give false.
        return when (`in`.peek()) {
            JsonToken.BOOLEAN -> `in`.nextBoolean()
            JsonToken.NULL -> {
                `in`.nextNull()
                false
            }
            else -> `in`.nextString().trim().toIntOrNull() == onValue
        }
    }

    override fun write(out: JsonWriter, value: Boolean?) {
        // Writes onValue for true and a different integer for false: 0, or 1 when onValue itself
        // is 0.
        out.value(if (value == true) onValue else if (onValue == 0) 1 else 0)
    }
}

/** "1" (or true) is on. */
class BooleanTypeAdapter : SwitchTypeAdapter(1)

/** "0" is on: the server's default-on switches. */
class BooleanType0Adapter : SwitchTypeAdapter(0)

/** "2" is on. */
class BooleanType2Adapter : SwitchTypeAdapter(2)
