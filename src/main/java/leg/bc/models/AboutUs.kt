/*
 * Gson model of the about-us data. Each property reads the JSON key named in its SerializedName,
 * and the entries of about_us_list become AboutUsListBean objects. Both classes have no-arg
 * constructors, so keys missing from the JSON keep the empty-string or empty-list defaults.
 */
package leg.bc.models

import com.google.gson.annotations.SerializedName

class AboutUs() {

  @SerializedName("website")
  var website: String = ""

  @SerializedName("learning_website")
  var learningWebsite: String = ""

  @SerializedName("facebook")
  var facebook: String = ""

  @SerializedName("rate_app")
  var rateApp: String = ""

  @SerializedName("version")
  var version: String = ""

  @SerializedName("learn_english_online_button")
  var learnEnglishOnlineButton: String = ""

  @SerializedName("visit_website_button")
  var visitWebsiteButton: String = ""

  @SerializedName("join_us_button")
  var joinUsButton: String = ""

  @SerializedName("rate_app_button")
  var rateAppButton: String = ""

  @SerializedName("download_more_button")
  var downloadMoreButton: String = ""

  @SerializedName("about_us_list")
  var aboutUsList: List<AboutUsListBean> = emptyList()

  /**
   * One entry of the about_us_list array.
   */
  class AboutUsListBean {

    @SerializedName("title")
    var title: String = ""

    @SerializedName("detail")
    var detail: String = ""

    @SerializedName("image_name")
    var imageName: String = ""

    @SerializedName("link")
    var link: String = ""
  }
}
