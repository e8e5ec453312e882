/*
 * Stores purchase requests in purchase_requests, keyed by product id, store and the time each was
 * added, so one product can have several requests over time. A request is inserted first, later
 * bound to a purchase id through updatePurchaseId using the same three-part key, and removed
 * either by that key or in bulk per store, oldest first.
 */
package pellevan.saykit.feature.purchase.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlin.time.Duration
import pellevan.saykit.common.PurchaseStore
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest

@Dao
internal interface PurchaseRequestDao {
	/**
	 * ABORT makes a second insert with the same product, store and addedAt fail rather than
	 * overwrite the row already stored.
	 */
	@Insert(onConflict = OnConflictStrategy.ABORT)
	suspend fun insert(request: DbPurchaseRequest)

	@Query("DELETE FROM purchase_requests WHERE productId = :productId AND store = :store AND addedAt = :addedAt")
	suspend fun delete(productId: String, store: PurchaseStore, addedAt: Duration)

	@Query("SELECT * FROM purchase_requests WHERE productId = :productId AND store = :store AND purchaseId IS NULL")
	suspend fun query(productId: String, store: PurchaseStore): DbPurchaseRequest?

	@Query("SELECT * FROM purchase_requests WHERE productId = :productId AND store = :store ORDER BY addedAt DESC LIMIT 1")
	suspend fun queryLast(productId: String, store: PurchaseStore): DbPurchaseRequest?

	@Query("UPDATE purchase_requests SET purchaseId = :purchaseId WHERE productId = :productId AND store = :store AND addedAt = :addedAt")
	suspend fun updatePurchaseId(
		productId: String,
		store: PurchaseStore,
		addedAt: Duration,
		purchaseId: String
	)

	@Query("DELETE FROM purchase_requests WHERE rowid IN (SELECT rowid FROM purchase_requests WHERE store = :store ORDER BY addedAt ASC LIMIT :count)")
	suspend fun deleteOldest(store: PurchaseStore, count: Int)
}
