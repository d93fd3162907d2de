// Stand-in for the support library's precondition checks.
package checks

object StateChecks {
    fun checkState(message: String, condition: Boolean) = check(condition) { message }
}
