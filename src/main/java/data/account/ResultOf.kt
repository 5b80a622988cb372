/*
 * A backend call's outcome: its value, or the failure's throwable.
 */
package data.account

sealed class ResultOf<out T> {
    data class Success<out T>(val result: T) : ResultOf<T>()
    data class Failure(val error: Throwable) : ResultOf<Nothing>()
}
