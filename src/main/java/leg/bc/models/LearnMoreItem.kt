/*
 * Gson-mapped pair of an image URL and a website URL, either of which may be null.
 */
package leg.bc.models

import com.google.gson.annotations.SerializedName

data class LearnMoreItem(
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("website_url")
    val websiteUrl: String? = null
)
