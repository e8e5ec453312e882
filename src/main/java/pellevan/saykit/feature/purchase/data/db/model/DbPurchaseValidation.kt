/*
 * Room row in purchase_validations keeping, per purchaseToken, the last ValidationResult, a
 * nullable last known validity and a timestamp Duration.
 */
package pellevan.saykit.feature.purchase.data.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.time.Duration
import pellevan.saykit.common.ValidationResult

@Entity(tableName = "purchase_validations")
internal data class DbPurchaseValidation(
	@PrimaryKey
	val purchaseToken: String,

	val lastResult: ValidationResult,

	val isValidLastKnown: Boolean?,

	val timestamp: Duration
)
