package com.leanbitlab.leantype.gif

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

/**
 * A GIF provider of the plugin: what it needs (its credential fields and auth type, e.g. "none",
 * "api_key" or "api_key+credential"), whether it is configured, where to sign up for it.
 */
class ProviderInfo(
    val id: String,
    val name: String,
    val configured: Boolean,
    val credentialFields: List<String>,
    val authType: String,
    private val signupUrl: String,
    private val description: String,
) : Parcelable {
    /** The signup page, in the language of [locale] where the page has "{lang}". */
    fun getSignupUrl(locale: Locale) = signupUrl.replace("{lang}", locale.language)

    fun getDescription(context: Context) = description

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeInt(if (configured) 1 else 0)
        dest.writeStringList(credentialFields)
        dest.writeString(authType)
        dest.writeString(signupUrl)
        dest.writeString(description)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProviderInfo> {
            override fun createFromParcel(source: Parcel) = ProviderInfo(
                source.readString()!!, source.readString()!!, source.readInt() == 1,
                ArrayList<String>().also { source.readStringList(it) },
                source.readString()!!, source.readString()!!, source.readString()!!,
            )

            override fun newArray(size: Int) = arrayOfNulls<ProviderInfo>(size)
        }
    }
}
