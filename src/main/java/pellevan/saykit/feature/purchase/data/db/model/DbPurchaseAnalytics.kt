/*
 * Room row in purchase_analytics holding, per purchaseId, two separate flags for whether the
 * purchase was tracked.
 */
package pellevan.saykit.feature.purchase.data.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "purchase_analytics")
internal data class DbPurchaseAnalytics(
	@PrimaryKey
	val purchaseId: String,

	val isTrackedToDb: Boolean,

	val isTrackedToServices: Boolean
)
