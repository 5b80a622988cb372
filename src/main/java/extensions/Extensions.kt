/*
 * Small helpers; replaceAt changes the list in place and returns that same list for chaining.
 */
package extensions

import kotlinx.io.Buffer
import kotlinx.io.Source

fun <T> MutableList<T>.replaceAt(index: Int, value: T): MutableList<T> = apply { set(index, value) }

fun ByteArray.asSource(): Source = Buffer().apply { write(this@asSource) }

fun String.doesNotStartWith(prefix: String) = !startsWith(prefix)
