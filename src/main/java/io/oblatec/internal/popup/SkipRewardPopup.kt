/*
 * Builds, shows and dismisses a PopupWindow that holds an ad image and a skip button above a
 * rewarded ad view. buildView must run before show or dismiss do anything. It creates the
 * transparent FrameLayout, inflates the skip button, loads the image for the popup type, sizes the
 * window and wires both clicks. show sets whether the skip button is visible and places the popup
 * from dp offsets. dismiss reports a close reason through dismissed only while the popup is on
 * screen.
 */
package io.oblatec.internal.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import io.oblatec.internal.player.PlayerErrorData
import io.oblatec.internal.util.DensityConverter
import io.oblatec.internal.util.DimensionUtils
import io.oblatec.sdk.AdUnit
import io.oblatec.sdk.AdUnit.PopUpType
import io.oblatec.sdk.AudioAdController
import io.oblatec.sdk.OblatecSDK
import io.oblatec.sdk.R

internal class SkipRewardPopup {
  internal var skipBtn: View? = null
  /**
   * Called from dismiss with the close reason, but only while the popup is showing. A repeat
   * dismiss, or one before buildView, reports nothing.
   */
  internal var dismissed: (AdUnit.CloseReason) -> Unit = {}
  internal var popUp: PopupWindow? = null

  private val imageController by lazy { OblatecSDK.appComponent.popUpImageController }
  /**
   * buildView replaces this with a handler that dismisses with VolumeChanged.
   */
  var onClose: () -> Unit = {}

  @SuppressLint("ClickableViewAccessibility", "InflateParams")
  fun buildView(adView: RewardedAdView, audioAd: AudioAdController) {
    val layout = setUpPopup(adView)

    initSkipButton(adView)

    val image = ImageView(adView.context)

    // A new ImageView has no minimum size set, so Android reports zero for both. Only the
    // BannerPopUp and IconPopUp branches below replace the window size with fixed dp values.
    val width: Int = image.minimumWidth
    val height: Int = image.minimumHeight

    var pWidth: Int = DensityConverter.densityPixelsToPixels(adView.densityPixelsToPixelScale, width)
    var pHeight: Int = DensityConverter.densityPixelsToPixels(adView.densityPixelsToPixelScale, height)

    if (adView.rewardedData.popupType == PopUpType.BannerPopUp) {
      imageController.showImage(
        OblatecSDK.poParameters.configManager.globalConfig.rewardEndlevelPopup,
        image,
        R.drawable.endlevel_popup,
        audioAd.viewModel.lifecycleOwner,
        adView.rewardedData.popupType!!
      )

      // Fixed popup size in dp
      pWidth = DensityConverter.densityPixelsToPixels(adView.densityPixelsToPixelScale, 320)
      pHeight = DensityConverter.densityPixelsToPixels(adView.densityPixelsToPixelScale, 50)

      // Zeroing the stored offsets means that, when isPositionSet is true, a banner popup is
      // placed at offset 0,0 from the gravity anchor.
      adView.rewardedData.xOffset = 0
      adView.rewardedData.yOffset = 0
    } else if (adView.rewardedData.popupType == PopUpType.IconPopUp) {
      imageController.showImage(
        OblatecSDK.poParameters.configManager.globalConfig.rewardInlevelPopup,
        image,
        R.drawable.icon_popup_bckg,
        audioAd.viewModel.lifecycleOwner,
        adView.rewardedData.popupType!!
      )

      // Fixed popup size in dp
      pWidth = DensityConverter.densityPixelsToPixels(adView.densityPixelsToPixelScale, 120)
      pHeight = DensityConverter.densityPixelsToPixels(adView.densityPixelsToPixelScale, 120)
    }

    onClose = {
      dismiss(AdUnit.CloseReason.VolumeChanged)
    }

    // The order of steps matters. When there is no destination URL, the client click trackers fire
    // and proceeding on pause is turned off before the ad is hidden. The audio controller then
    // decides from closeOnUnknownUrl and isEmptyDestUrl whether to call openDestinationUrl.
    image.setDebounceClickListener {
      adView.showProgressIndicator()
      val isEmptyDestUrl = adView.rewardedData.destinationUrl.isEmpty()
      if (isEmptyDestUrl) {
        // Try a last action to call the
        // tracking client event click url
        adView.trackClick(adView.rewardedData.clickTrackers.client)
        adView.setCanProceedOnPause(false)
      }
      adView.data.hideAd()
      adView.handleClick()
      audioAd.handleOnClick(
        closeOnUnknownUrl = adView.data.closeOnUnknownUrl,
        isEmptyDestUrl = isEmptyDestUrl,
        openUrl = adView.data.impressionUrlViewModel::openDestinationUrl
      )
    }

    layout.addView(image)

    // The skip button is anchored to the right edge. In a banner it spans the popup height, while
    // in an icon popup it wraps its content.
    val params =
      FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        if (adView.rewardedData.popupType == PopUpType.BannerPopUp) {
          ViewGroup.LayoutParams.MATCH_PARENT
        } else {
          ViewGroup.LayoutParams.WRAP_CONTENT
        },
        Gravity.RIGHT
      )
    // skipBtn was set by initSkipButton at the start of buildView, so it is non-null here.
    layout.addView(skipBtn, params)

    popUp = PopupWindow(layout, pWidth, pHeight)
    // Gives the popup content the same system UI flags as the ad window, so opening the popup
    // doesn't change system bar visibility.
    popUp?.contentView?.systemUiVisibility = adView.data.windowFlags
    DensityConverter.setPopUpWindowLayoutType(popUp, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL)
    popUp?.isTouchable = true
  }

  fun dismiss(closeReason: AdUnit.CloseReason) {
    // isShowing returns null if buildView never ran, and null fails the == true check.
    if (isShowing() == true) {
      dismissed(closeReason)
    }
    popUp?.dismiss()
  }

  private fun initSkipButton(adView: RewardedAdView) {
    val layoutId = if (adView.rewardedData.popupType == PopUpType.IconPopUp) {
      R.layout.skip_reward_btn_icon
    } else {
      R.layout.skip_reward_btn_banner
    }

    // since null is passed to root parameter, it is recommended to set layout params manually
    skipBtn = LayoutInflater.from(adView.context).inflate(layoutId, null, false)
    // The button stays hidden until show makes it visible for a non-rewarded display.
    skipBtn!!.visibility = View.GONE

    skipBtn!!.setDebounceClickListener {
      // dismiss runs first, so dismissed receives UserCancel before the ad view finishes with the
      // error.
      dismiss(AdUnit.CloseReason.UserCancel)
      adView.finishWithError(PlayerErrorData(8012))
    }
  }

  private fun setUpPopup(adView: RewardedAdView): FrameLayout {
    return FrameLayout(adView.context)
      .apply {
        background = ColorDrawable(Color.TRANSPARENT)
        systemUiVisibility = adView.data.windowFlags
        visibility = View.VISIBLE
      }
  }

  fun isShowing(): Boolean? = popUp?.isShowing

  internal fun getXPopupOffset(adView: RewardedAdView, context: Context): Int {
    // A set position takes the rewardedData offsets; otherwise the ad data coordinates are used.
    // Either value is treated as dp and converted to pixels for the current context.
    val xPosition = if (adView.rewardedData.isPositionSet) {
      adView.rewardedData.xOffset
    } else {
      adView.data.x
    }

    return DimensionUtils.dpToPx(xPosition, context)
  }

  internal fun getYPopupOffset(adView: RewardedAdView, context: Context): Int {
    val yPosition = if (adView.rewardedData.isPositionSet) {
      adView.rewardedData.yOffset
    } else {
      adView.data.y
    }

    return DimensionUtils.dpToPx(yPosition, context)
  }

  fun show(isRewarded: Boolean, adView: RewardedAdView, rootView: View, positionToGravity: Int) {
    // Rewarded displays hide the skip button, and others show it. Offsets are computed here, at
    // show time, so changes made after buildView still take effect.
    skipBtn?.visibility = if (isRewarded) View.GONE else View.VISIBLE
    popUp?.showAtLocation(
      rootView,
      positionToGravity,
      getXPopupOffset(adView, rootView.context),
      getYPopupOffset(adView, rootView.context)
    )
  }
}
