/*
 * Room row in failed_confirmations, one per purchaseToken, recording only the product type of that
 * purchase.
 */
package pellevan.saykit.feature.purchase.data.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import pellevan.saykit.common.ProductType

@Entity(tableName = "failed_confirmations")
internal data class DbFailedConfirmation(
	@PrimaryKey
	val purchaseToken: String,

	val productType: ProductType
)
