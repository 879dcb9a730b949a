/*
 * Stores a list of strings as one JSON string value that itself holds a JSON array, and reads such
 * a string back into a list.
 */
package com.torrora.android.sdk.innerbean

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class HistoryAccountTypeAdapter : TypeAdapter<java.util.ArrayList<String>>() {

    override fun read(`in`: JsonReader): java.util.ArrayList<String> {
        val peek = `in`.peek()
        return if(peek == JsonToken.NULL){
            ArrayList()
        } else if (peek == JsonToken.STRING) {
            val nextString = `in`.nextString()
            // Strings of two characters or fewer, such as "[]" or "", give an empty list without
            // being parsed.
            return if (nextString.length > 2) {
                return Gson().fromJson<ArrayList<String>>(nextString,object : TypeToken<ArrayList<String>>() {}.type)!!
            } else ArrayList()
        } else {
            ArrayList()
        }
    }

    override fun write(out: JsonWriter, value: java.util.ArrayList<String>?) {
        if (value == null) {
            out.value("")
            return
        }
        // For example, ["a","b"] is written as the single string "[\"a\",\"b\"]".
        out.value(Gson().toJson(value))
    }
}
