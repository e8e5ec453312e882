/*
 * Where a stored purchase came from: bought in this app, or restored from an earlier one.
 */
package pellevan.saykit.common

enum class PurchaseOrigin {
	Purchase,
	Restore
}
