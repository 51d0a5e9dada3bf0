/*
 * Binds a subscription row whose title and summary are filled with localized text on each bind.
 * When the license manager's billing model marks the app unlocked for people without an unlimited
 * subscription, fixed untranslated texts replace both.
 */
package yo.host.ui.options

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import i18n.Localizer
import yo.app.R
import yo.lib.mp.model.YoModel

class SubscriptionPreference : Preference {
    private lateinit var title: TextView
    private lateinit var summary: TextView

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val view = holder.itemView
        title = view.findViewById(R.id.title)
        title.text = Localizer.translate("Remove limitations")
        summary = view.findViewById(R.id.summary)
        // Three translated pieces joined with ". " are translated again as one string.
        summary.text = Localizer.translate(
            Localizer.translate("No ads") + ". " + Localizer.translate("All landscapes available") + "."
        )
        // Binding throws if the billing model is null, so it must exist before this row is shown.
        val iBillingModel = YoModel.licenseManager.billingModel ?: throw IllegalStateException("Required value was null.")

        if (iBillingModel.isUnlockedForPeople && !iBillingModel.isUnlimitedSubscribed) {
            title.text = "Временно разблокировано"
            summary.text = "Пока не вернется возможность оплаты"
        }
    }
}
