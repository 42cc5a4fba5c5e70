/*
 * Robolectric tests that drive the real screens. StartTest covers the launcher splash, start
 * routing, the paywall and purchase handling, using a mocked BillingClient. MainScreenTest walks
 * the list, the favourites tab, details and export against the bundled catalogue. reset stops Koin
 * and clears skuDetails, while billingClient is reassigned whenever a new app instance is created.
 * Tests swap in the mock before the click or activity that reads it. Background work is awaited by
 * polling with waitUntil.
 */
package mc.mod.pe.secret

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchasesResult
import com.android.billingclient.api.SkuDetails
import mc.mod.pe.secret.ui.money.see
import mc.mod.pe.secret.ui.mountain
import mc.mod.pe.secret.ui.start.button
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.mockito.ArgumentMatchers.any
import org.mockito.Mockito.*
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Robolectric creates the app anew for every test; Koin and the billing companion are global. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication() as ModificationsApplication
    /**
     * An empty builder gives response code 0, which is BillingResponseCode.OK, so handlers take it
     * as success.
     */
    val ok: BillingResult = BillingResult.newBuilder().build()
    /**
     * The !! makes an implicit intent fail the test.
     */
    val Intent.target get() = component!!.className
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun Activity.text(id: Int) = findViewById<TextView>(id).text

    // purchaseState 0 is a purchase, 4 a pending one.
    fun purchase(state: Int) = Purchase("""{"purchaseToken":"t","purchaseState":$state,"acknowledged":false}""", "")

    @After
    fun reset() {
        // Koin refuses a second startKoin, so without this the next test's app would fail in
        // onCreate.
        stopKoin()
        ModificationsApplication.skuDetails = null
    }

    // Room and Glide work on other threads.
    fun waitUntil(done: () -> Boolean) {
        // Polls for up to ten seconds, running due main-looper tasks between checks so posted UI
        // updates land. The last assertTrue turns a timeout into a failure.
        val deadline = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }
}

// The first test is the README's run command.
class StartTest : AppTest() {
    private val client = mock(BillingClient::class.java)
    private fun paywall() = buildActivity(see::class.java, Intent(app, see::class.java).putExtra("pay", "")).setup().get()
    /**
     * Builds a fresh start screen, presses its button, and returns the intent it started, or null
     * if it started none.
     */
    private fun start() = buildActivity(button::class.java).setup().get().let {
        it.click(R.id.startButton)
        shadowOf(it).nextStartedActivity
    }

    @Test
    fun splashOpensStartScreenAfterThreeSeconds() {
        // The launcher activity is resolved from the manifest, so the test follows whichever
        // activity is the entry point.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name
        val splash = buildActivity(Class.forName(name).asSubclass(Activity::class.java), launcher).setup()
        println("App started at $name")
        assertEquals(View.VISIBLE, splash.get().findViewById<View>(R.id.constStart).visibility)
        // Left before its three seconds, the splash opens nothing; a return runs it again.
        splash.pause().stop()
        Thread.sleep(3500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(splash.get()).nextStartedActivity)
        val started = System.currentTimeMillis()
        // The back press during the wait must not end the splash early. It may finish only once
        // three seconds have passed since the return.
        splash.restart().start().resume().get().onBackPressed()
        waitUntil { splash.get().isFinishing }
        assertTrue(System.currentTimeMillis() - started >= 3000)
        val next = shadowOf(splash.get()).nextStartedActivity.target
        println("then went to $next")
        assertEquals(button::class.java.name, next)
    }

    @Test
    fun startScreenOpensPaywallUnlessSubscribed() {
        // Before the mock is installed, the app's own client yields no completed purchase, so the
        // paywall intent with pay is expected.
        assertNotNull(start().getStringExtra("pay"))
        // A state 0 purchase in the mocked result sends the next press to mountain instead.
        `when`(client.queryPurchases(BillingClient.SkuType.SUBS)).thenReturn(PurchasesResult(ok, listOf(purchase(0))))
        ModificationsApplication.billingClient = client
        assertEquals(mountain::class.java.name, start().target)
    }

    @Test
    fun paywallWithoutSkuDetailsSpansItsOwnTextAndRefusesToSubscribe() {
        val activity = paywall()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.constStart).visibility)
        val top = activity.findViewById<TextView>(R.id.top)
        val text = top.text as Spanned
        assertEquals(activity.getString(R.string.top), text.toString())
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single()
        // The single bold span must end a fixed offset past where kir21 starts inside the text.
        assertEquals(text.indexOf(activity.getString(R.string.kir21)) + 26, text.getSpanEnd(bold))
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        link.onClick(top)
        // Tapping the link must start an activity whose data is the text from the link's start to
        // the end.
        assertEquals(text.substring(text.getSpanStart(link)), shadowOf(activity).nextStartedActivity.dataString)

        // Without product details, subscribing only shows an Error toast, and back does not finish
        // the paywall.
        activity.click(R.id.textButton)
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun paywallWithSkuDetailsShowsPriceAndLaunchesBillingFlow() {
        ModificationsApplication.skuDetails = SkuDetails("""{"productId":"s","type":"subs","price":"$1"}""")
        ModificationsApplication.billingClient = client
        val activity = paywall()
        val kir = listOf(R.string.kir11, R.string.kir21, R.string.kir31, R.string.kir41).map { activity.getString(it) }
        // The four kir strings joined by the price must make up the whole text, for example kir11
        // $1 kir21 $1 kir31 $1 kir41.
        assertEquals(kir.joinToString(" $1 "), activity.text(R.id.top).toString())
        activity.click(R.id.textButton)
        verify(client).launchBillingFlow(eq(activity), any())
    }

    @Test
    fun onlyACompletedPurchaseIsAcknowledgedAndOpensMainScreen() {
        // Confirms that reset left no product details behind from an earlier test.
        assertNull(ModificationsApplication.skuDetails)
        ModificationsApplication.billingClient = client
        // State 4 is pending, so no screen is started for it.
        app.onPurchasesUpdated(ok, mutableListOf(purchase(4)))
        assertNull(shadowOf(app).nextStartedActivity)
        app.onPurchasesUpdated(ok, mutableListOf(purchase(0)))
        // verify defaults to one call, and both purchases share token t, so this also shows the
        // pending one was never acknowledged.
        verify(client).acknowledgePurchase(argThat { it.purchaseToken == "t" }, any())
        assertEquals(mountain::class.java.name, shadowOf(app).nextStartedActivity.target)
    }
}

class MainScreenTest : AppTest() {
    private val controller by lazy { buildActivity(mountain::class.java).setup() }
    private val activity get() = controller.get()
    /**
     * The container holds one child at a time: the list, or the details screen after a row is
     * clicked.
     */
    private val screen get() = activity.findViewById<ViewGroup>(R.id.container).getChildAt(0)
    /**
     * Only the rows laid out so far. This is empty before data arrives and while the details
     * screen is shown.
     */
    private fun rows() = (screen as? RecyclerView)?.children?.toList().orEmpty()
    private fun titles() = rows().map { it.findViewById<TextView>(R.id.titleTextView).text.toString() }
    private fun favorite(view: View) = view.findViewById<View>(R.id.favoriteButton)
    /**
     * Activated states of mapsTextView and favoritesTextView, for example [true, false] while the
     * full list is shown.
     */
    private fun tabs() = listOf(R.id.mapsTextView, R.id.favoritesTextView).map { activity.findViewById<View>(it).isActivated }

    @Test
    fun listShowsEveryModificationAndFavoritesTabFollowsToggles() {
        // Waits until the bundled entries are stored and shown in id order.
        waitUntil { titles() == listOf("Castle", "Dragons", "Shaders") }
        assertEquals("A stone castle with a moat.", rows()[0].findViewById<TextView>(R.id.descriptionTextView).text)
        waitUntil { rows().all { it.findViewById<ImageView>(R.id.imageView).drawable != null } }
        assertEquals(listOf(true, false), tabs())

        // The second row's button should become activated once the database change flows back to
        // the list.
        favorite(rows()[1]).performClick()
        waitUntil { favorite(rows()[1]).isActivated }
        // The tab's new view model saves the bundled list again: the favourite must stay.
        activity.click(R.id.favoritesTextView)
        waitUntil { titles() == listOf("Dragons") }
        assertEquals(listOf(false, true), tabs())
        // recreate rebuilds the activity, and the favourites tab and its filtered list must
        // survive it.
        controller.recreate()
        waitUntil { titles() == listOf("Dragons") && tabs() == listOf(false, true) }
        // Removing the only favourite leaves the filtered list empty.
        favorite(rows()[0]).performClick()
        waitUntil { titles().isEmpty() }
    }

    @Test
    fun detailsShowTheModificationAndExportIt() {
        waitUntil { titles().size == 3 }
        rows()[2].performClick()
        waitUntil { screen !is RecyclerView && activity.text(R.id.titleTextView) == "Shaders" }
        favorite(screen).performClick()
        waitUntil { favorite(screen).isActivated }

        activity.click(R.id.exportButton)
        val export = shadowOf(activity).nextStartedActivity
        // Export goes straight to the game's activity and grants read access to a content URI
        // under the app's fileprovider authority.
        assertEquals("com.mojang.minecraftpe.MainActivity", export.target)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, export.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        assertEquals("content://mc.mod.pe.secret.fileprovider/modifications/shaders.mcpack", export.dataString)
        // The URI must point at a copy that saveFiles has already written.
        assertTrue(File(app.filesDir, "modifications/shaders.mcpack").isFile)

        // Without the game, only the store takes the export.
        val store = ComponentName("store", "Store")
        shadowOf(app.packageManager).addActivityIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForActivity(store,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market") })
        // With checkActivities on, starting an intent that no registered activity handles fails,
        // so only the market intent can go through.
        shadowOf(app).checkActivities(true)
        activity.click(R.id.exportButton)
        assertEquals("market://details?id=com.mojang.minecraftpe", shadowOf(activity).nextStartedActivity.dataString)

        // The toolbar's only ImageButton returns to the list, where the third row must still show
        // as a favourite.
        activity.findViewById<ViewGroup>(R.id.toolbar).children.filterIsInstance<ImageButton>().single().performClick()
        waitUntil { titles().size == 3 && favorite(rows()[2]).isActivated }
    }
}
