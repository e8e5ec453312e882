/*
 * Room row in saypay_purchases for one purchase, holding its product, PurchaseState, origin,
 * attempt id, currency and price.
 */
package pellevan.saykit.feature.purchase.data.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import pellevan.saykit.common.ProductType
import pellevan.saykit.common.PurchaseOrigin
import pellevan.saykit.common.PurchaseState

/**
 * The primary key is transactionId, not productId, so one product can have many rows.
 */
@Entity(tableName = "saypay_purchases")
internal data class DbSayPayPurchase(
	val productId: String,

	val productType: ProductType,

	val state: PurchaseState,

	val attemptId: String,

	val adjustToken: String?,

	@PrimaryKey
	val transactionId: String,

	val origin: PurchaseOrigin,

	val currency: String,

	val price: Float
)
