/*
 * Room row for amazon_purchases, keyed by receiptId; the nullable isConfirmed can hold an unset
 * value besides true and false.
 */
package pellevan.saykit.feature.purchase.data.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.time.Duration
import pellevan.saykit.common.ProductType

@Entity(tableName = "amazon_purchases")
internal data class DbAmazonPurchase(
	@PrimaryKey
	val receiptId: String,

	val productType: ProductType,
	val sku: String,
	val termSku: String?,
	val isConfirmed: Boolean?,
	val purchaseTime: Duration,
	val userId: String
)
