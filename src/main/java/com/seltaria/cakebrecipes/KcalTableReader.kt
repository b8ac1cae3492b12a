/*
 * Loads a calorie lookup table from a raw JSON resource chosen by the current language and returns
 * the array stored under its KcalTab key. Read and parse failures are logged and yield an empty
 * JSONArray rather than an exception.
 */
package com.seltaria.cakebrecipes

import android.content.Context
import android.content.res.Resources
import android.util.Log

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.StringWriter

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class KcalTableReader(mContext: Context) {
    private val context = mContext
    fun loadKcalTable(): JSONArray {
        // Default resource name; the language checks below can only replace it with kcaltabru.
        var kcalTabName = "kcaltaben"

        // These locales use the Russian-language calorie table
        if (ArrayStore.getLanguage() == "uk"  || ArrayStore.getLanguage() == "ru" ||
            ArrayStore.getLanguage() == "kk" || ArrayStore.getLanguage() == "az" ||
            ArrayStore.getLanguage() == "be" || ArrayStore.getLanguage() == "ka" ||
            ArrayStore.getLanguage() == "ky") {
            kcalTabName = "kcaltabru"
        }
        // hy is matched in its own check but also ends on kcaltabru.
        if (ArrayStore.getLanguage() == "hy") {
            kcalTabName = "kcaltabru"
        }

        val resources: Resources = context.getResources()
        // getIdentifier returns 0 when no raw resource has that name, and openRawResource then
        // throws Resources.NotFoundException, which the try blocks below do not cover.
        val kcalTabReaderInputStream = resources.openRawResource(
            resources.getIdentifier(kcalTabName,
                "raw", context.getPackageName())
        )
        val kcalTabWriter = StringWriter()
        try {
            val kcalTabReader =
                BufferedReader(InputStreamReader(kcalTabReaderInputStream, "UTF-8"))
            // Lines are joined with no separator, so the text reaching the JSON parser has its
            // line breaks removed.
            var line = kcalTabReader.readLine()
            while (line != null) {
                kcalTabWriter.write(line)
                line = kcalTabReader.readLine()
            }
        } catch (exception: Exception) {
            Log.e("1", "Unhandled exception while using JSONResourceReader", exception)
        } finally {
            try {
                kcalTabReaderInputStream.close()
            } catch (exception: Exception) {
                Log.e("1", "Unhandled exception while using JSONResourceReader", exception)
            }

        }

        val jsonKcalTab = kcalTabWriter.toString()

        var jsonObjKcal = JSONObject()
        var ingredsArray = JSONArray()

        // If parsing fails, jsonObjKcal stays empty, getJSONArray below throws, and the method
        // returns the initial empty array.
        try {
            jsonObjKcal = JSONObject(jsonKcalTab)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        try {
            ingredsArray = jsonObjKcal.getJSONArray("KcalTab")
        } catch (e: JSONException){
            e.printStackTrace()
        }
        return ingredsArray
    }
}
