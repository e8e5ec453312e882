/*
 * Room row in products that maps each product id to its ProductType, one row per id.
 */
package pellevan.saykit.feature.purchase.data.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import pellevan.saykit.common.ProductType

@Entity(tableName = "products")
internal data class DbProductInfo(
	@PrimaryKey
	val id: String,

	val type: ProductType
)
