/*
 * Reads and updates purchases in saypay_purchases, one row per transactionId. Callers write lists
 * of purchases, filter them by product, transaction and PurchaseState, and change states in bulk.
 * The two helpers at the end work as a pair: a list of transaction ids decides which rows are
 * treated as confirmed and which as failed.
 */
package pellevan.saykit.feature.purchase.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import pellevan.saykit.common.PurchaseState
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase

@Dao
internal abstract class SayPayPurchaseDao {
	/**
	 * REPLACE overwrites any stored row with the same transactionId, so inserting a purchase again
	 * refreshes its state and every other field.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	abstract suspend fun insert(purchases: List<DbSayPayPurchase>)

	@Query("SELECT * FROM saypay_purchases WHERE state IN (:states)")
	abstract suspend fun queryAll(states: List<PurchaseState>): List<DbSayPayPurchase>?

	@Query("SELECT * FROM saypay_purchases")
	abstract suspend fun queryAll(): List<DbSayPayPurchase>?

	@Query("SELECT * FROM saypay_purchases WHERE productId = :productId AND state IN (:states) ORDER BY rowid DESC LIMIT 1")
	abstract suspend fun query(
		productId: String,
		states: List<PurchaseState>
	): DbSayPayPurchase?

	@Query("SELECT * FROM saypay_purchases WHERE productId = :productId AND transactionId = :transactionId AND state IN (:states)")
	abstract suspend fun query(
		productId: String,
		transactionId: String,
		states: List<PurchaseState>
	): DbSayPayPurchase?

	@Query("SELECT * FROM saypay_purchases WHERE productId = :productId")
	abstract suspend fun queryByProductId(productId: String): List<DbSayPayPurchase>?

	suspend fun queryAll(state: PurchaseState): List<DbSayPayPurchase>? {
		return queryAll(listOf(state))
	}

	/**
	 * Matches on transactionId alone, which is the primary key, so at most one row changes.
	 */
	@Query("UPDATE saypay_purchases SET state = :state WHERE transactionId = :transactionId")
	abstract suspend fun updateState(transactionId: String, state: PurchaseState)

	@Query("UPDATE saypay_purchases SET state = :newState WHERE transactionId IN (:transactionIds) AND state = :ifState")
	abstract suspend fun setStateIfIn(
		transactionIds: List<String>,
		ifState: PurchaseState,
		newState: PurchaseState
	)

	@Query("SELECT * FROM saypay_purchases WHERE transactionId IN (:transactionIds)")
	abstract suspend fun queryAllWithTransactionIds(transactionIds: List<String>): List<DbSayPayPurchase>?

	@Query("UPDATE saypay_purchases SET state = :newState WHERE transactionId NOT IN (:transactionIds) AND state = :ifNotState")
	abstract suspend fun setStateIfNotIn(
		transactionIds: List<String>,
		ifNotState: PurchaseState,
		newState: PurchaseState
	)

	@Query("DELETE FROM saypay_purchases")
	abstract suspend fun deleteAll()

	/**
	 * Example: for ids [a, b], a Confirmed row a becomes ConfirmationFailed, while a Confirmed row
	 * c outside the list is left alone.
	 */
	suspend fun setConfirmationFailedIfConfirmedAndIn(transactionIds: List<String>) {
		setStateIfIn(
			transactionIds = transactionIds,
			ifState = PurchaseState.Confirmed,
			newState = PurchaseState.ConfirmationFailed
		)
	}

	/**
	 * Counterpart of the method above: a ConfirmationFailed row whose id is outside the list, such
	 * as c for ids [a, b], returns to Confirmed.
	 */
	suspend fun setConfirmedIfFailedAndNotIn(transactionIds: List<String>) {
		setStateIfNotIn(
			transactionIds = transactionIds,
			ifNotState = PurchaseState.ConfirmationFailed,
			newState = PurchaseState.Confirmed
		)
	}
}
