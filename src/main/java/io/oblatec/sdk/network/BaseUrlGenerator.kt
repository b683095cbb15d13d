/*
 * Builds the query parameters, list parameters and request headers of an ad request from SDK-wide
 * state such as personal info, device metadata and custom attributes. initUrlString resets the two
 * parameter maps, and the append methods then write into queryParams or queryListParams through
 * addParam or addListParam. Those helpers drop null or empty values, so a key keeps any value it
 * already had. Engine info and custom attributes live in the companion, so every instance shares
 * them.
 */
package io.oblatec.sdk.network

import android.content.Context
import android.text.TextUtils
import io.oblatec.internal.attributes.CustomAttributes
import io.oblatec.internal.logging.Logger
import io.oblatec.internal.privacy.PersonalInfo
import io.oblatec.internal.utils.LocationUtils
import io.oblatec.internal.utils.TimeUtils
import io.oblatec.sdk.AdUnit
import io.oblatec.sdk.OblatecSDK
import io.oblatec.sdk.consent.ConsentType
import java.util.UUID

@Suppress("TooManyFunctions")
class BaseUrlGenerator {
  companion object {
    const val CONSENT_STR_SOURCE = "consent_str_source"

    const val GENERAL_CONSENT_PAYLOAD = "gcp"
    const val DEVICE_TIME_STAMP = "device_timestamp"
    const val DEVICE_INPUT_LANGUAGE = "device_input_language"
    const val DEVICE_AUDIO_INPUT = "device_audio_input"
    const val DEVICE_AUDIO_OUTPUT = "device_audio_output"

    /**
     * Shared by all instances and changed only through setEngineInfo; appendSDKInfo sends it as
     * engine_name.
     */
    var engineName: String = "native"
      private set

    private var customEngineVersion: String = "0.0.0"

    // The native engine reports the SDK's own build version; other engines report what they set.
    val engineVersion: String
      get() {
        if (engineName == "native") {
          return "v3.3.0+444-d497e502-release"
        }
        return customEngineVersion
      }

    /**
     * When engineName is "native", the version is still stored, but engineVersion ignores it and
     * returns the built-in string.
     */
    fun setEngineInfo(engineName: String, engineVersion: String) {
      this.engineName = engineName
      customEngineVersion = engineVersion
    }

    /**
     * The attribute methods below delegate to this shared object, so attributes outlive any single
     * generator until they are removed or cleared.
     */
    private val attributes = CustomAttributes

    fun addCustomAttribute(
      key: String,
      value: String
    ) {
      attributes.add(key, value)
    }

    fun removeCustomAttribute(key: String?) {
      attributes.removeByKey(key!!)
    }

    fun clearCustomAttributes() {
      attributes.clear()
    }

    fun getCustomAttributes(): MutableList<Map.Entry<String, String>> = attributes.getAllAttributes()

    fun getCustomAttributes(key: String): MutableList<Map.Entry<String, String>> = attributes.getAllByKey(key)
  }

  private var initialized = false
  /**
   * Each key holds one value, so a later addParam with the same key replaces the earlier value.
   */
  internal val queryParams: MutableMap<String, String> = mutableMapOf()
  internal val queryListParams: MutableMap<String, List<String>> = mutableMapOf()
  internal val headers: MutableMap<String, String> = HashMap()

  /**
   * Returns the live header map, typed as read-only.
   */
  fun getHeaders(): Map<String, String> = headers

  /**
   * Clears only the parameter maps, so headers set by addInitializationHeaders survive a reset.
   */
  fun initUrlString() {
    queryParams.clear()
    queryListParams.clear()
    initialized = true
  }

  /**
   * Consent fields are added only for GDPR or CCPA. Any other regulation type sends just the
   * identifiers, coppa, regulation_type, player_id and limited_ad_tracking, with Booleans written
   * as "1" or "0".
   */
  fun appendPrivacyInfo() {
    val personalInfo = OblatecSDK.poParameters.personalInfo
    addParam("user_id", personalInfo.advertiserIdentifier)
    addParam("oblatec_id", personalInfo.oblatecSDKIdentifier)
    addParam("coppa", personalInfo.isChildDirected)
    addParam("regulation_type", personalInfo.regulationType.value)
    when (personalInfo.regulationType) {
      ConsentType.Gdpr -> appendGdprConsent(personalInfo)
      ConsentType.Ccpa -> appendCcpaConsent(personalInfo)
      else -> {}
    }
    appendPublisherUserId(personalInfo)
    addParam("limited_ad_tracking", personalInfo.isLimitAdTrackingEnabled)
  }

  private fun appendGdprConsent(personalInfo: PersonalInfo) {
    personalInfo.gdprConsentString?.let { consent ->
      addParam("consent_str", consent)
      // The source is written only together with a consent string. A source of None has value "",
      // which addParam drops.
      addParam(CONSENT_STR_SOURCE, personalInfo.gdprConsentStringSource.value)
    }
    personalInfo.gdprConsent?.let { consent -> addParam("consent", consent) }
  }

  /**
   * Writes the same consent_str, consent_str_source and consent keys as the GDPR path; the when in
   * appendPrivacyInfo runs only one of the two.
   */
  private fun appendCcpaConsent(personalInfo: PersonalInfo) {
    personalInfo.privacyStr?.let { str ->
      addParam("consent_str", str)
      addParam(CONSENT_STR_SOURCE, personalInfo.privacyStringSource.value)
    }
    personalInfo.ccpaConsent?.let { consent -> addParam("consent", consent) }
  }

  fun appendPublisherUserId(personalInfo: PersonalInfo) {
    addParam("player_id", personalInfo.publisherUserID)
  }

  fun appendGcp(gcp: String?) {
    gcp?.let { if (it.isNotEmpty()) addParam(GENERAL_CONSENT_PAYLOAD, gcp) }
  }

  fun appendDeviceInfo() {
    // If there is no client metadata, no device parameters are added at all.
    OblatecSDK.poParameters.clientMetadata?.let { deviceInfo ->
      addParam("device_manufacturer", deviceInfo.deviceManufacturer)
      addParam("device_model", deviceInfo.deviceModel)
      addParam("device_os_version", deviceInfo.deviceOsVersion)
      addParam("operator_name", deviceInfo.simOperatorName)
      addParam("network_type", deviceInfo.activeNetworkType.name)
      addParam("device_language", deviceInfo.currentLanguage)
      addParam("device_orientation", deviceInfo.orientationString)
      addParam("device_battery_level", deviceInfo.deviceBatteryLevel.toString())
      addParam("device_battery_state", deviceInfo.deviceBatteryState)
      addParam("device_volume", deviceInfo.deviceVolumeLevelStr)
      addParam("current_volume", deviceInfo.currentVolume.toString())
      addParam("max_volume", deviceInfo.maxVolume.toString())
      // The timestamp is read from TimeUtils on each call, not taken from the metadata.
      addParam(DEVICE_TIME_STAMP, TimeUtils.deviceTime.toString())
      // Sorting keeps list order stable however the device reports entries; for example
      // ["fr","en"] is stored as ["en","fr"].
      addListParam(DEVICE_INPUT_LANGUAGE, deviceInfo.getDeviceInputLanguages().sorted())
      addListParam(DEVICE_AUDIO_INPUT, deviceInfo.getDeviceInputInfo().sorted())
      addListParam(DEVICE_AUDIO_OUTPUT, deviceInfo.getDeviceOutputInfo().sorted())
    }
  }

  fun appendSDKInfo() {
    addParam("engine_name", engineName)
    addParam("sdk_version", engineVersion)
  }

  fun appendPlacementId(placementId: String?) {
    addParam("pid", placementId)
  }

  /**
   * Headers are written directly, without the empty-value filtering that query parameters get.
   */
  fun addInitializationHeaders(adRequestType: AdUnit.PlacementType) {
    val appSettings: PersonalInfo = OblatecSDK.poParameters.personalInfo
    headers["X-OBLATEC-APP-KEY"] = appSettings.appKey
    headers["X-OBLATEC-BUNDLE-ID"] = appSettings.applicationID
    headers["X-OBLATEC-PLATFORM"] = "android"
    headers["X-OBLATEC-PLACEMENT-TYPE"] = adRequestType.headerValue
  }

  fun appendPlacementType(placementType: AdUnit.PlacementType?) {
    // The when has no else branch, so adding a PlacementType entry stops compilation until it is
    // mapped here.
    val type: String = when (placementType) {
      AdUnit.PlacementType.AudioBannerAd -> "audio_banner_ad"
      AdUnit.PlacementType.AudioIconAd -> "audio_logo_ad"
      AdUnit.PlacementType.RewardedAudioBannerAd -> "audio_rewarded_banner_ad"
      AdUnit.PlacementType.RewardedAudioIconAd -> "audio_rewarded_logo_ad"
      null -> "no_type"
    }
    addParam("ad_type", type)
  }

  /**
   * Each key gets an "x-" prefix; for example, attribute "tier" is sent as "x-tier".
   */
  fun appendCustomAttributes() {
    attributes.getAllAttributes().forEach {
      val key = "x-" + it.key
      // Only a warning is logged here; addParam still runs and replaces the existing value.
      if (queryParams.keys.contains(key)) {
        Logger.w("This key is already in use, rewriting default key set is not allowed")
      }

      addParam(key, it.value)
    }
  }

  fun appendSessionId(poSessionId: String?) {
    poSessionId?.let { if (it.isNotEmpty()) addParam("session_id", it) }
  }

  internal fun addParam(
    key: String,
    value: String?
  ) {
    // TextUtils.isEmpty is true for both null and "", so neither is stored and any earlier value
    // for the key stays.
    if (TextUtils.isEmpty(value)) {
      return
    }

    queryParams[key] = value!!
  }

  fun addParam(
    key: String,
    value: Boolean?
  ) {
    if (value == null) {
      return
    }

    queryParams[key] = if (value) "1" else "0"
  }

  internal fun addListParam(
    key: String,
    value: List<String>?
  ) {
    // A null or empty list is skipped, and any previous list for the key stays.
    if (value.isNullOrEmpty()) return
    queryListParams[key] = value
  }

  fun appendLocationInfo(context: Context) {
    // lat and long are added only when some location provider is enabled and a last known network
    // location exists.
    if (LocationUtils.isAnyLocationProviderEnabled(context)) {
      val location = LocationUtils.getLastKnownNetworkLocation(context)
      if (location != null) {
        addParam("lat", location.latitude.toString())
        addParam("long", location.longitude.toString())
      }
    }
  }

  fun appendRequestInfo(
    adRequestType: String,
    retryAfter: Int,
    maxRetries: Int
  ) {
    addParam("ad_request_type", adRequestType)
    // Zero means not set: retryAfter 0 adds no retry_delay, while 5 adds retry_delay "5".
    if (retryAfter != 0) addParam("retry_delay", retryAfter.toString())
    if (maxRetries != 0) addParam("retry_number", maxRetries.toString())
  }

  fun appendFreshRequestID() {
    // Each call makes a new random UUID and replaces any earlier request_id.
    addParam("request_id", UUID.randomUUID().toString())
  }

  fun appendAppVersion(appVersion: String) {
    addParam("app_version", appVersion)
  }

  fun appendCustomTag(customTag: String?) {
    if (customTag == null || customTag.isEmpty()) {
      return
    }
    addParam("custom_tag", customTag)
  }
}
