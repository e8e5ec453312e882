/*
 * State of a stored purchase: confirmed, or its confirmation failed.
 */
package pellevan.saykit.common

enum class PurchaseState {
	Confirmed,
	ConfirmationFailed
}
