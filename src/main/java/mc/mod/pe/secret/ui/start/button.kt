/*
 * On every press, the start button asks the shared billing client synchronously for subscription
 * purchases and picks the next screen. It opens mountain when one is completed, and otherwise
 * opens see with a pay extra. The decision is made per click, so a purchase finished in the
 * meantime is seen on the next press.
 */
package mc.mod.pe.secret.ui.start

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import mc.mod.pe.secret.ModificationsApplication
import mc.mod.pe.secret.R
import mc.mod.pe.secret.ui.money.see
import mc.mod.pe.secret.ui.mountain

/**
 * Start screen: its button leads on to the main screen with a subscription, else to the paywall.
 */
class button : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        findViewById<View>(R.id.startButton).setOnClickListener {
            val purchases = ModificationsApplication.billingClient
                .queryPurchases(BillingClient.SkuType.SUBS).purchasesList
            // A null purchasesList counts as empty, and a pending purchase does not count.
            if (purchases.orEmpty().any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                startActivity(Intent(this, mountain::class.java))
            } else {
                startActivity(Intent(this, see::class.java).putExtra("pay", "pay"))
            }
        }
    }
}
