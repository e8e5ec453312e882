/*
 * Runs both DAOs on an in-memory PurchaseDatabase built by Room, one test a job: requests keyed
 * by product, store and addedAt, and saypay purchases keyed by transactionId.
 */
package pellevan.saykit.feature.purchase.data.db

import android.database.sqlite.SQLiteConstraintException
import androidx.room.Room
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.saykit.common.ProductType
import pellevan.saykit.common.PurchaseOrigin
import pellevan.saykit.common.PurchaseState
import pellevan.saykit.common.PurchaseState.ConfirmationFailed
import pellevan.saykit.common.PurchaseState.Confirmed
import pellevan.saykit.common.PurchaseStore
import pellevan.saykit.common.PurchaseStore.Amazon
import pellevan.saykit.common.PurchaseStore.SayPay
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase

/**
 * Robolectric supplies the Application context and an Android SQLite on the JVM, so Room runs
 * without a device.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseDatabaseTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh, empty in-memory
	 * database and no rows leak between tests.
	 */
	private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), PurchaseDatabase::class.java).build()
	private val requests = db.purchaseRequestDao()
	private val purchases = db.sayPayPurchaseDao()

	/**
	 * Only addedAt, store, purchaseId and offer vary; product is always "coins" and type
	 * Consumable, so equal arguments give values that can be compared with rows read back.
	 */
	private fun request(millis: Long, store: PurchaseStore = Amazon, purchaseId: String? = null, offer: String? = null) =
		DbPurchaseRequest("coins", millis.milliseconds, store, ProductType.Consumable, purchaseId, offer, null, null)

	/**
	 * The id becomes transactionId, the key the saypay table is written and filtered by.
	 */
	private fun purchase(id: String, state: PurchaseState, productId: String = "coins", price: Float = 1f) =
		DbSayPayPurchase(productId, ProductType.Consumable, state, "attempt", null, id, PurchaseOrigin.Purchase, "EUR", price)

	/**
	 * The `!!` fails the test outright if queryAll returns null; keys are unique because
	 * transactionId is the table key.
	 */
	private fun states() = runBlocking { purchases.queryAll()!!.associate { it.transactionId to it.state } }

	@After
	fun close() = db.close()

	@Test
	fun insertOfARepeatedRequestKeyAbortsAndKeepsTheFirstRow() = runBlocking {
		requests.insert(request(1))
		// The second row differs only in offer but shares ("coins", Amazon, 1 ms), so insert
		// aborts; the inner runBlocking is needed because the assertThrows lambda cannot suspend.
		assertThrows(SQLiteConstraintException::class.java) { runBlocking { requests.insert(request(1, offer = "sale")) } }
		assertEquals(request(1), requests.query("coins", Amazon))
	}

	@Test
	fun queryFindsTheOpenRequestAndQueryLastTheLatestAdded() = runBlocking {
		requests.insert(request(1_500, purchaseId = "bought"))
		requests.insert(request(1_200))
		requests.insert(request(1_700, SayPay))
		// The 1500 row carries a purchaseId and the 1700 row is on SayPay, so the only Amazon row
		// without one, 1200, is returned; queryLast ignores purchaseId and takes the largest
		// addedAt, 1500.
		assertEquals(request(1_200), requests.query("coins", Amazon))
		assertEquals(request(1_500, purchaseId = "bought"), requests.queryLast("coins", Amazon))
	}

	@Test
	fun updatePurchaseIdBindsOnlyTheRequestWithThatKey() = runBlocking {
		listOf(request(1), request(2), request(1, SayPay)).forEach { requests.insert(it) }
		requests.updatePurchaseId("coins", Amazon, 1.milliseconds, "bought")
		// Binding the 1 ms Amazon row hides it from query, which then returns the 2 ms row, while
		// the SayPay row with the same addedAt is untouched.
		assertEquals(request(2), requests.query("coins", Amazon))
		assertEquals(request(1, SayPay), requests.query("coins", SayPay))
	}

	@Test
	fun deleteRemovesByKeyAndDeleteOldestTheOldestOfOneStore() = runBlocking {
		// The SayPay row at 0 ms is older than every Amazon row, so its survival after
		// deleteOldest(Amazon, 1) shows the deletion is scoped to one store: 3 goes by key, then 1
		// as the oldest, leaving 2.
		listOf(request(1), request(2), request(3), request(0, SayPay)).forEach { requests.insert(it) }
		requests.delete("coins", Amazon, 3.milliseconds)
		assertEquals(request(2), requests.queryLast("coins", Amazon))
		requests.deleteOldest(Amazon, 1)
		assertEquals(request(2), requests.query("coins", Amazon))
		assertEquals(request(0, SayPay), requests.queryLast("coins", SayPay))
	}

	@Test
	fun insertOfARepeatedTransactionReplacesEveryField() = runBlocking {
		purchases.insert(listOf(purchase("a", Confirmed)))
		val again = purchase("a", ConfirmationFailed, "gems", 2f)
		// Same transactionId with new state, product and price: the second insert replaces the row
		// instead of failing or merging.
		purchases.insert(listOf(again))
		assertEquals(listOf(again), purchases.queryAll())
	}

	@Test
	fun readsFilterByStateProductAndTransaction() = runBlocking {
		val a = purchase("a", Confirmed)
		val b = purchase("b", ConfirmationFailed)
		val c = purchase("c", Confirmed, "gems")
		purchases.insert(listOf(a, b, c))
		val both = listOf(Confirmed, ConfirmationFailed)
		assertEquals(setOf(a, c), purchases.queryAll(Confirmed)!!.toSet())
		assertEquals(setOf(a, b, c), purchases.queryAll(both)!!.toSet())
		assertEquals(b, purchases.query("coins", both))
		assertEquals(a, purchases.query("coins", listOf(Confirmed)))
		assertEquals(a, purchases.query("coins", "a", both))
		// State filtering applies even when the transactionId matches, so "a", which is Confirmed,
		// is not found under ConfirmationFailed alone.
		assertNull(purchases.query("coins", "a", listOf(ConfirmationFailed)))
		// queryByProductId ignores state, returning both "coins" rows and leaving out "c" for
		// "gems".
		assertEquals(setOf(a, b), purchases.queryByProductId("coins")!!.toSet())
		assertEquals(setOf(a, c), purchases.queryAllWithTransactionIds(listOf("a", "c"))!!.toSet())
	}

	@Test
	fun updateStateChangesOnlyThatTransaction() = runBlocking {
		purchases.insert(listOf(purchase("a", Confirmed), purchase("b", Confirmed)))
		purchases.updateState("a", ConfirmationFailed)
		assertEquals(mapOf("a" to ConfirmationFailed, "b" to Confirmed), states())
	}

	@Test
	fun confirmationHelpersFailConfirmedIdsInTheListAndRestoreFailedIdsOutsideIt() = runBlocking {
		purchases.insert(listOf(purchase("a", Confirmed), purchase("b", ConfirmationFailed), purchase("c", Confirmed), purchase("d", ConfirmationFailed)))
		// Only "a" flips: it is Confirmed and listed, "b" is already failed, and "c" is Confirmed
		// but not listed.
		purchases.setConfirmationFailedIfConfirmedAndIn(listOf("a", "b"))
		assertEquals(mapOf("a" to ConfirmationFailed, "b" to ConfirmationFailed, "c" to Confirmed, "d" to ConfirmationFailed), states())
		// Only "d" flips back: it is failed and not listed, while "a" and "b" stay failed because
		// they are listed.
		purchases.setConfirmedIfFailedAndNotIn(listOf("a", "b"))
		assertEquals(mapOf("a" to ConfirmationFailed, "b" to ConfirmationFailed, "c" to Confirmed, "d" to Confirmed), states())
	}

	@Test
	fun deleteAllEmptiesSayPayPurchases() = runBlocking {
		purchases.insert(listOf(purchase("a", Confirmed)))
		purchases.deleteAll()
		// An emptied table reads back as an empty list, not null.
		assertEquals(emptyList<DbSayPayPurchase>(), purchases.queryAll())
	}

	@Test
	fun theDatabaseCreatesAllSevenTables() {
		val cursor = db.openHelper.readableDatabase.query("SELECT name FROM sqlite_master WHERE type = 'table'")
		val tables = generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toSet()
		cursor.close()
		val expected = setOf("purchase_requests", "saypay_purchases", "amazon_purchases", "purchase_validations", "purchase_analytics", "failed_confirmations", "products")
		// The intersect keeps Room's and SQLite's own tables, such as room_master_table, from
		// failing the comparison.
		assertEquals(expected, tables intersect expected)
	}
}
