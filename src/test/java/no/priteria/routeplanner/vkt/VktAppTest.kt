package no.priteria.routeplanner.vkt

import android.Manifest
import android.app.NotificationManager
import android.app.SearchManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.FirebaseApp
import com.sun.net.httpserver.HttpServer
import no.priteria.routeplanner.common.CommonInfo
import no.priteria.routeplanner.common.R
import no.priteria.routeplanner.common.data.DataManager
import no.priteria.routeplanner.common.fragment.*
import no.priteria.routeplanner.common.outphasing.PhasingOutActivity
import no.priteria.routeplanner.common.pilot.PushManager
import no.priteria.routeplanner.common.pilot.model.PilotConfig
import no.priteria.routeplanner.common.pilot.presentation.notification.NotificationActivity
import no.priteria.routeplanner.common.pilot.presentation.notifications.NotificationsFragment
import no.priteria.routeplanner.common.provider.FavouriteStopWidget
import no.priteria.routeplanner.common.view.CustomViewPager
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.RouteServer

/** The app's jobs, used as a user would, against the route server stand-in. */
@RunWith(RobolectricTestRunner::class)
class VktAppTest {
    private lateinit var server: HttpServer
    private val app = RuntimeEnvironment.getApplication()

    class PhasedOutApplication : RoutePlannerApplication() {
        override fun isAppBeingPhasedOut() = true
    }

    class PilotApplication : RoutePlannerApplication() {
        override fun getPilotConfig() = PilotConfig("01")
    }

    @Before
    fun startServer() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        server = RouteServer.start(true)
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun appStartsWithItsSwitchesAndFirebaseLeftUnconnected() {
        assertSame(app, CommonInfo.getInstance().applicationFeatures)
        assertTrue(FirebaseApp.getApps(app).isEmpty())
    }

    @Test
    fun mainScreenHasVktsTabsAndKeepsThePageShown() {
        val controller = start()
        val activity = controller.get()
        assertEquals("Holdeplasser", activity.supportActionBar!!.title)
        val tabs = activity.requireViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Avganger", "Favoritter", "Info", "Reiseplanlegger"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.tabMode)

        val pager = activity.requireViewById<CustomViewPager>(R.id.pager)
        shadowOf(activity).clickMenuItem(R.string.map)
        assertFalse(pager.swipeEnabled)
        pager.currentItem = 3
        assertEquals("Reiseplanlegger", activity.supportActionBar!!.title)
        assertTrue(pager.swipeEnabled)

        controller.recreate()
        assertEquals(3, controller.get().requireViewById<CustomViewPager>(R.id.pager).currentItem)
        controller.get().fragment<MapFragment>()
    }

    @Test
    fun searchedStopShowsItsDeparturesAndALongPressKeepsIt() {
        val controller = start()
        val list = controller.get().fragment<NearbyFragment>().view as ListView
        await { rows(list) == listOf("Ingen posisjon") }
        search(controller, "tøns")
        await { rows(list).first() == "Tønsberg" }
        assertTrue(rows(list)[1].matches(Regex("\\d\\d:\\d\\d  0[12] (Horten|Larvik|Sandefjord|Holmestrand)")))

        server.stop(0)
        search(controller, "larvik")
        await { rows(list) == listOf("Ingen svar") }
    }

    @Test
    fun stopKeptInTheListShowsInFavouritesAndInTheWidgetOnAConfigurationChange() {
        val controller = start()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widget = widgets.createWidget(FavouriteStopWidget::class.java, R.layout.widget_favourite_stops)
        search(controller, "Horten")
        val list = controller.get().fragment<NearbyFragment>().view as ListView
        await { rows(list).first() == "Horten" }
        list.onItemLongClickListener.onItemLongClick(list, null, 1, 0)

        controller.get().requireViewById<CustomViewPager>(R.id.pager).currentItem = 1
        val favourites = controller.get().fragment<FavouritesFragment>().listView
        assertEquals(listOf("Horten"), rows(favourites))
        DataManager.getInstance().addFavourite("Larvik")
        controller.pause().resume()
        assertEquals(listOf("Horten", "Larvik"), rows(favourites))

        app.onConfigurationChanged(Configuration())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Horten\nLarvik", (widgets.getViewFor(widget) as TextView).text)
    }

    @Test
    fun touchOnTheMapMakesTheListUseItsCentre() {
        val controller = start()
        val activity = controller.get()
        shadowOf(activity).clickMenuItem(R.string.map)
        val map = activity.fragment<MapFragment>()
        search(controller, "larvik")
        val centre = (map.view as ViewGroup).getChildAt(0) as TextView
        await { centre.text.startsWith("Midten: 59.0530, 10.0270\nNærmeste holdeplass: Larvik") }

        map.requireView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals(listOf(59.053, 10.027), DataManager.getInstance().customMapLocation)

        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        val list = activity.fragment<NearbyFragment>().view as ListView
        await { rows(list).firstOrNull() == "Larvik" }
    }

    @Test
    fun infoPageLoadsWhenSelected() {
        val activity = start().get()
        activity.requireViewById<CustomViewPager>(R.id.pager).currentItem = 2
        assertEquals("Info", activity.supportActionBar!!.title)
        assertEquals(activity.getString(R.string.info_url), shadowOf(activity.fragment<InfoFragment>().view as WebView).lastLoadedUrl)
    }

    @Test
    fun fromBySearchAndToByPickGiveTheTripsBetweenThem() {
        val controller = start()
        val activity = controller.get()
        activity.requireViewById<CustomViewPager>(R.id.pager).currentItem = 3
        search(controller, "Horten")
        val planner = activity.fragment<RouteplannerFragment>().listView
        assertEquals(listOf("Fra: Horten", "Til: "), rows(planner))

        planner.performItemClick(planner, 1, 0)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1, pick.requestCode)

        val second = start(pick.intent)
        search(second, "Larvik")
        val list = second.get().fragment<NearbyFragment>().view as ListView
        await { rows(list).first() == "Larvik" }
        list.performItemClick(null, 2, 0)
        assertTrue(second.get().isFinishing)

        shadowOf(activity).receiveResult(pick.intent, shadowOf(second.get()).resultCode, shadowOf(second.get()).resultIntent)
        await { rows(planner).size == 8 }
        assertEquals("Til: Larvik", rows(planner)[1])
        assertTrue(rows(planner)[2].matches(Regex("\\d\\d:\\d\\d – \\d\\d:\\d\\d  01")))
    }

    @Test
    fun searchesComeBackAsSuggestions() {
        search(start(), "Holmestrand")
        val uri = Uri.parse("content://" + app.getString(R.string.search_suggest_authority) + "/search_suggest_query")
        await {
            app.contentResolver.query(uri, null, " ?", arrayOf("holm"), null)!!.use {
                it.moveToFirst() && it.getString(it.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)) == "Holmestrand"
            }
        }
    }

    @Test
    @Config(application = PhasedOutApplication::class)
    fun defaultValuesDecideWhetherThePhasingOutScreenLetsTheUserGoOn() {
        assertTrue(laterShown(mainClosed = false))
        server.stop(0)
        assertTrue(laterShown(mainClosed = false))
        server = RouteServer.start(false)
        assertFalse(laterShown(mainClosed = true))
    }

    @Test
    @Config(application = PilotApplication::class)
    fun pilotHasANotificationsTabThatClicksAndDeepLinksLeadTo() {
        val push = PushManager.getInstance(app)
        await { "01" in push.topics }
        val clicked = start(Intent().putExtra("NOTIFICATION_KEY", "02")).get()
        val tabs = clicked.requireViewById<TabLayout>(R.id.tab_layout)
        assertEquals(5, tabs.tabCount)
        assertEquals("Varsler", tabs.getTabAt(1)!!.text)
        assertEquals(1, clicked.requireViewById<CustomViewPager>(R.id.pager).currentItem)
        val notification = Robolectric.buildActivity(NotificationActivity::class.java, started(clicked)).setup().get()
        val text = notification.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        await { text.text.toString() == "Linje 02\n\nHolmestrand – Tønsberg – Sandefjord" }

        val linked = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://vkt.example/pilot?topic=02"))).get()
        assertEquals(1, linked.requireViewById<CustomViewPager>(R.id.pager).currentItem)
        assertNull(linked.intent.data)
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("02"))
        val list = linked.fragment<NotificationsFragment>().listView
        await { rows(list).sorted() == listOf("Linje 01", "Linje 02") }
    }

    /** Opens the main screen, then the phasing-out screen it starts: true when that shows "later". */
    private fun laterShown(mainClosed: Boolean): Boolean {
        val main = start().get()
        val screen = Robolectric.buildActivity(PhasingOutActivity::class.java, started(main)).setup().get()
        assertEquals(mainClosed, main.isFinishing)
        assertEquals(screen.getString(R.string.phasing_out_info_url), shadowOf(screen.requireViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        return screen.requireViewById<View>(R.id.button_later).visibility == View.VISIBLE
    }

    companion object {
        fun start(intent: Intent = Intent()) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

        /** A search through the options menu, as the search dialog hands it back. */
        fun search(controller: ActivityController<MainActivity>, query: String) {
            shadowOf(controller.get()).clickMenuItem(R.string.search)
            controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query))
        }

        /** Runs the main looper until the condition holds. */
        fun await(condition: () -> Boolean) {
            repeat(500) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                Thread.sleep(10)
            }
            fail("timed out")
        }

        fun started(activity: MainActivity): Intent {
            await { shadowOf(activity).peekNextStartedActivity() != null }
            return shadowOf(activity).nextStartedActivity
        }

        inline fun <reified T> MainActivity.fragment() =
            supportFragmentManager.fragments.first { it.javaClass == T::class.java && !it.isDetached } as T

        fun rows(list: ListView) = list.adapter.let { adapter -> (0 until (adapter?.count ?: 0)).map { adapter.getItem(it).toString() } }
    }
}

/** The start, not a test (mvn -B test -Dtest=StartExample): Robolectric hosts the app as Android would; prints the screen. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() = with(VktAppTest) {
        val controller = start()
        System.getProperty("search")?.let { search(controller, it) }
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val activity = controller.get()
        val tabs = activity.requireViewById<TabLayout>(R.id.tab_layout)
        println(activity.supportActionBar!!.title)
        println((0 until tabs.tabCount).joinToString(" | ") { tabs.getTabAt(it)!!.text!! })
        rows(activity.fragment<NearbyFragment>().view as ListView).forEach(::println)
    }
}
