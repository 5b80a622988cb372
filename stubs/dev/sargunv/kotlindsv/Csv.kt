// Stand-in for the kotlin-dsv library (not served by Maven Central): CSV with a header line, fields
// quoted when they hold a comma, quote or line break, mapped to a flat @Serializable class of
// String properties by the header's column names.
package dev.sargunv.kotlindsv

import kotlinx.io.Source
import kotlinx.io.readString
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.AbstractEncoder
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

/**
 * Reads the whole source into records, maps each header name to a property index (columns that
 * match no property are dropped), and decodes each later record through RowDecoder, which hands
 * out only the columns present as strings; encoding writes the property names as a header, then
 * one row per value, quoting fields that need it and ending every line with CRLF.
 */
@OptIn(ExperimentalSerializationApi::class)
object Csv {
    fun <T> decodeFromSource(source: Source, deserializer: DeserializationStrategy<T>): Sequence<T> {
        val records = parse(source.readString())
        if (records.isEmpty()) return emptySequence()
        val columns = records.first().map { deserializer.descriptor.getElementIndex(it) }
        return records.drop(1).asSequence().map { record ->
            val values = columns.zip(record).filter { it.first >= 0 }.toMap()
            deserializer.deserialize(RowDecoder(values))
        }
    }

    fun <T> encodeToString(serializer: SerializationStrategy<T>, value: List<T>): String {
        val header = List(serializer.descriptor.elementsCount) { serializer.descriptor.getElementName(it) }
        val rows = value.map { mutableListOf<String>().also { row -> serializer.serialize(RowEncoder(row), it) } }
        return (listOf(header) + rows).joinToString("") { row -> row.joinToString(",", postfix = "\r\n") { quote(it) } }
    }

    private fun quote(field: String) =
        if (field.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) "\"" + field.replace("\"", "\"\"") + "\"" else field

    private fun parse(text: String): List<List<String>> {
        val records = mutableListOf<List<String>>()
        var record = mutableListOf<String>()
        val field = StringBuilder()
        var quoted = false
        var i = 0
        while (i < text.length) {
            val c = text[i]
            when {
                quoted && c == '"' && text.getOrNull(i + 1) == '"' -> { field.append('"'); i++ }
                c == '"' -> quoted = !quoted
                quoted || (c != ',' && c != '\n' && c != '\r') -> field.append(c)
                c == ',' -> { record.add(field.toString()); field.clear() }
                else -> {
                    if (c == '\r' && text.getOrNull(i + 1) == '\n') i++
                    record.add(field.toString()); field.clear()
                    records.add(record); record = mutableListOf()
                }
            }
            i++
        }
        if (field.isNotEmpty() || record.isNotEmpty()) records.add(record + field.toString())
        return records.filter { it != listOf("") }
    }

    private class RowDecoder(private val values: Map<Int, String>) : AbstractDecoder() {
        override val serializersModule: SerializersModule = EmptySerializersModule()
        private var index = -1

        override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
            while (++index < descriptor.elementsCount) if (index in values) return index
            return CompositeDecoder.DECODE_DONE
        }

        override fun decodeString(): String = values.getValue(index)
    }

    private class RowEncoder(private val row: MutableList<String>) : AbstractEncoder() {
        override val serializersModule: SerializersModule = EmptySerializersModule()

        override fun encodeValue(value: Any) {
            row.add(value.toString())
        }
    }
}
