// Stand-in for the activity-result library's result known at once.
package contract

class ResultHolder(@JvmField val value: Any?)
