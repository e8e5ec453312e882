/*
 * Store a purchase request goes to; each has its own purchase table.
 */
package pellevan.saykit.common

enum class PurchaseStore {
	Amazon,
	SayPay
}
