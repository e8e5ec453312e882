/*
 * Room row in purchase_requests for one request to buy a product, with optional offer, placement
 * and extra text.
 */
package pellevan.saykit.feature.purchase.data.db.model

import androidx.room.Entity
import kotlin.time.Duration
import pellevan.saykit.common.ProductType
import pellevan.saykit.common.PurchaseStore

/**
 * The composite key lets the same product and store repeat when addedAt differs.
 */
@Entity(
	tableName = "purchase_requests",
	primaryKeys = ["productId", "store", "addedAt"]
)
internal data class DbPurchaseRequest(
	val productId: String,

	val addedAt: Duration,

	val store: PurchaseStore,

	val productType: ProductType,

	val purchaseId: String?,

	val offer: String?,

	val placement: String?,

	val extra: String?
)
