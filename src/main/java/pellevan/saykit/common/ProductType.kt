/*
 * Kind of a product: used up on purchase, owned for good, or renewed by subscription.
 */
package pellevan.saykit.common

enum class ProductType {
	Consumable,
	NonConsumable,
	Subscription
}
