/*
 * Sets up the process-wide services once at start: a Koin module that hands one shared repository
 * to both view models, and a Play Billing client kept in the companion so any screen can reach it.
 * When the billing connection reports OK, the app fetches the details of the one subscription
 * product in the background and stores them in skuDetails. skuDetails stays null until that query
 * finishes, and it is set to null if the query returns nothing. Purchase results come back through
 * onPurchasesUpdated.
 */
package mc.mod.pe.secret

import android.app.Application
import android.content.Intent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import mc.mod.pe.secret.data.ModificationsRepository
import mc.mod.pe.secret.ui.info.InfoViewModel
import mc.mod.pe.secret.ui.main.ModificationsViewModel
import mc.mod.pe.secret.ui.mountain
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

class ModificationsApplication : Application(), PurchasesUpdatedListener {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@ModificationsApplication)
            modules(module {
                single { ModificationsRepository(androidContext()) }
                // The parameter comes from the caller's parametersOf. Every view model gets the
                // same repository through get().
                viewModel { (isFavorites: Boolean) -> ModificationsViewModel(get(), isFavorites) }
                viewModel { (modId: Int) -> InfoViewModel(get(), modId) }
            })
        }

        // Screens read the companion's billingClient, which is lateinit, so it must be assigned
        // here before any of them touches it, or the read throws.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return
                val params = SkuDetailsParams.newBuilder()
                    .setSkusList(listOf("subscription")).setType(BillingClient.SkuType.SUBS).build()
                // Only the first product is kept, so a null or empty list leaves skuDetails null.
                billingClient.querySkuDetailsAsync(params) { _, details -> skuDetails = details?.firstOrNull() }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Acknowledges each completed purchase and opens the main screen.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        // Pending purchases are dropped here. They are neither acknowledged nor allowed to open
        // the main screen.
        val purchased = purchases.orEmpty().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        for (purchase in purchased.filterNot { it.isAcknowledged }) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(params) {}
        }
        // FLAG_ACTIVITY_NEW_TASK is required because an Application, not an Activity, starts this
        // screen.
        if (purchased.isNotEmpty()) {
            startActivity(Intent(this, mountain::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    companion object {
        lateinit var billingClient: BillingClient
        var skuDetails: SkuDetails? = null
    }
}
