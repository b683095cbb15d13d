/*
 * Shows one section of the adapter info list in a RecyclerView row. bindSection writes the section
 * title into the optional header, then bindItems clears the row's item container and inflates one
 * child view per SectionItem, picking the layout by the item's subtype. Separator views go between
 * consecutive items. Both container lookups are cached lazily, so a recycled holder reuses them on
 * every bind.
 */
package p.haeg.adapterinfo

import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import android.view.LayoutInflater

import com.appharbr.sdk.R

class AdItemsViewHolder(
    private val root: LinearLayout
) : RecyclerView.ViewHolder(root){

    /**
     * The lookup is nullable, so a row layout without tv_header yields null here and bindSection
     * skips the title instead of failing.
     */
    val headerView by lazy { root.findViewById<TextView?>(R.id.tv_header) }
    val itemsView by lazy { root.findViewById<LinearLayout>(R.id.ll_items) }

    fun bindItems(items: List<SectionItem>) {
        val context = root.context
        // The holder is reused for different sections, so the previous children are dropped first;
        // otherwise each bind would add to the old views.
        itemsView.removeAllViews()
        for ((index, item) in items.withIndex()) {
            when(item){
                is SectionItem.HeaderItem -> {
                    // Children are inflated with root as parent but attachToRoot false, so they
                    // take layout params from root while being added only to itemsView.
                    val headerView = LayoutInflater.from(root.context).inflate(R.layout.ad_format_header, root, false)
                    headerView.findViewById<TextView>(R.id.tv_ad_format_header).text = item.adFormat.toString()
                    itemsView.addView(headerView)
                }
                is SectionItem.LabelValueItem -> {
                    val view = LayoutInflater.from(context).inflate(R.layout.label_value_item, root, false)
                    val labelView = view.findViewById<TextView>(R.id.tv_label)
                    val valueView = view.findViewById<TextView>(R.id.tv_value)
                    labelView.text = item.entry.label.getText(context)
                    valueView.text = item.entry.value.getText(context)
                    // Puts the entry's icon after the value text, at the right, sized to its
                    // intrinsic bounds; the other three sides stay empty.
                    valueView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(context, item.entry.iconRes),
                        null
                    )
                    itemsView.addView(view)
                }
                is SectionItem.AdUnitIdsItem -> {
                    val view = LayoutInflater.from(context).inflate(R.layout.ad_unit_ids_item, root, false)
                    val labelView = view.findViewById<TextView>(R.id.tv_label)
                    val valueView = view.findViewById<TextView>(R.id.tv_value)
                    labelView.text = context.getString(R.string.ah_ad_unit_ids)
                    valueView.text = item.getAdUnitIds(context)
                    itemsView.addView(view)
                }
                is SectionItem.ValueItem -> {
                    // This uses the same label/value layout as LabelValueItem without an icon; the
                    // view is freshly inflated, so no drawable carries over.
                    val view = LayoutInflater.from(context).inflate(R.layout.label_value_item, root, false)
                    val labelView = view.findViewById<TextView>(R.id.tv_label)
                    val valueView = view.findViewById<TextView>(R.id.tv_value)
                    labelView.text = item.label.getText(context)
                    valueView.text = item.value.getText(context)
                    itemsView.addView(view)
                }
                is SectionItem.AdNetworkItem -> {
                    val view = LayoutInflater.from(context).inflate(R.layout.ad_network_item, root, false)
                    val nameView = view.findViewById<TextView>(R.id.tv_network_name)
                    val sdkVersionView = view.findViewById<TextView>(R.id.tv_sdk_version)
                    val supportedVersionView = view.findViewById<TextView>(R.id.tv_supported_sdk_versions)
                    val interstitialLimitView = view.findViewById<TextView>(R.id.tv_interstitial_time_limit)
                    val rewardedLimitView = view.findViewById<TextView>(R.id.tv_rewarded_time_limit)
                    val statusView = view.findViewById<TextView>(R.id.tv_status)
                    nameView.text = item.networkName
                    sdkVersionView.text = context.getString(R.string.ah_sdk_version_arg, item.sdkVersion)
                    supportedVersionView.text = context.getString(R.string.ah_supported_sdk_versions_arg, item.supportedSdkVersions)
                    // Each time-limit line is hidden when its value is null or empty, and its text
                    // is formatted either way, so visibility alone decides whether it shows.
                    interstitialLimitView.isVisible = !item.interstitialTimeLimit.isNullOrEmpty()
                    interstitialLimitView.text = context.getString(R.string.ah_interstitial_time_limit_arg, item.interstitialTimeLimit)
                    rewardedLimitView.isVisible = !item.rewardedTimeLimit.isNullOrEmpty()
                    rewardedLimitView.text = context.getString(R.string.ah_rewarded_time_limit_arg, item.rewardedTimeLimit)
                    statusView.setTextColor(StatusFormatter.getStatusColor(item.status, context))
                    statusView.text = context.getString(R.string.ah_status_arg, StatusFormatter.getStatusText(item.status,context))
                    itemsView.addView(view)
                }
            }
            // A separator follows every item except the last: for three items, separators go after
            // index 0 and 1, so itemsView holds five children.
            if (index != items.lastIndex) itemsView.addView(LayoutInflater.from(root.context).inflate(R.layout.separator, root, false))
        }
    }

    fun bindSection(section: ItemSection){
        headerView?.text = section.title.getText(root.context)
        bindItems(section.items)
    }
}
