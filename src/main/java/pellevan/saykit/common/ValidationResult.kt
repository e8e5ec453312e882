/*
 * Outcome of the last validation of a purchase token.
 */
package pellevan.saykit.common

enum class ValidationResult {
	Valid,
	Invalid,
	Error
}
