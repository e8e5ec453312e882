/*
 * The Room database of the purchase feature: it holds the seven purchase tables and hands out
 * their DAOs. Durations are stored as whole milliseconds, so ordering by them follows time.
 */
package pellevan.saykit.feature.purchase.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseRequestDao
import pellevan.saykit.feature.purchase.data.db.dao.SayPayPurchaseDao
import pellevan.saykit.feature.purchase.data.db.model.DbAmazonPurchase
import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation
import pellevan.saykit.feature.purchase.data.db.model.DbProductInfo
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseAnalytics
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseValidation
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase

/**
 * Room builds the schema from these seven entity classes; because version stays 1 and no
 * migrations are given, any change to an entity's columns needs a version bump and a migration, or
 * Room rejects an existing on-disk database when it opens.
 */
@Database(
	entities = [
		DbPurchaseRequest::class,
		DbSayPayPurchase::class,
		DbAmazonPurchase::class,
		DbPurchaseValidation::class,
		DbPurchaseAnalytics::class,
		DbFailedConfirmation::class,
		DbProductInfo::class
	],
	version = 1,
	exportSchema = false
)
/**
 * Registering the converters on the database lets every entity and DAO use Duration fields and
 * parameters, such as the addedAt argument the test passes to updatePurchaseId.
 */
@TypeConverters(DurationConverters::class)
internal abstract class PurchaseDatabase : RoomDatabase() {
	abstract fun purchaseRequestDao(): PurchaseRequestDao

	abstract fun sayPayPurchaseDao(): SayPayPurchaseDao
}

/**
 * Rounds toward zero, so 1.7 ms is stored as 1 and read back as exactly 1 ms; values past the
 * finite Duration range come back as Duration.INFINITE.
 */
internal object DurationConverters {
	@TypeConverter
	fun toMillis(duration: Duration): Long = duration.inWholeMilliseconds

	@TypeConverter
	fun fromMillis(millis: Long): Duration = millis.milliseconds
}
