/*
 * Turns a JSON object into DataStoreData. Six named keys are read into typed properties, and every
 * other key is converted to a string or Boolean and collected into additionalFields. isKnownField
 * decides which keys are kept out of that map, so it must list exactly the keys read into
 * properties.
 */
package com.quasarix.ai.data.remote.model.response.dataStore

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * Custom deserializer for DataStoreData that handles both known fields and dynamic fields.
 * Known fields are deserialized directly into their properties.
 * Dynamic fields (mediaUrl_1, mediaTitle_1, product_1, etc.) are stored in additionalFields map.
 */
class DataStoreDataDeserializer : JsonDeserializer<DataStoreData> {

    private fun isKnownField(fieldName: String): Boolean {
        val knownFields = listOf(
            "paywallId",
            "dismissButtonDuration",
            "dismissButtonType",
            "ctaText",
            "m_ctaText",
            "selectedProduct"
        )
        return knownFields.contains(fieldName)
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DataStoreData {
        // A null input becomes an empty object, giving a DataStoreData whose fields are all null.
        val jsonObject = json?.asJsonObject ?: JsonObject()

        // Extract known fields
        val paywallId = jsonObject.get("paywallId")?.asInt
        val dismissButtonDuration = jsonObject.get("dismissButtonDuration")?.asInt
        val dismissButtonType = jsonObject.get("dismissButtonType")?.asInt
        val ctaText = jsonObject.get("ctaText")?.asString
        val mCtaText = jsonObject.get("m_ctaText")?.asString
        val selectedProduct = jsonObject.get("selectedProduct")?.asString

        // Extract all other fields into additionalFields map
        val additionalFields = mutableMapOf<String, Any?>()
        // Known keys are skipped here so that a value never appears both as a property and in the
        // map.
        jsonObject.entrySet().forEach { (key, value) ->
            if (!isKnownField(key)) {
                // Convert JsonElement to appropriate type
                val convertedValue = when {
                    value.isJsonPrimitive -> {
                        val primitive = value.asJsonPrimitive
                        when {
                            primitive.isString -> primitive.asString
                            // Numbers stay strings so that the DataStoreData list getters, which
                            // cast with as? String, can read them; a JSON 1 becomes "1".
                            primitive.isNumber -> primitive.asString // Kept as string
                            primitive.isBoolean -> primitive.asBoolean
                            else -> primitive.asString
                        }
                    }
                    // Nested arrays and objects are stored as their JSON text rather than parsed.
                    value.isJsonArray -> value.toString() // Keep as JSON string
                    value.isJsonObject -> value.toString() // Keep as JSON string
                    else -> value.toString()
                }
                additionalFields[key] = convertedValue
            }
        }

        // An empty map is replaced by null, which getFieldValue handles with its safe call.
        return DataStoreData(
            paywallId = paywallId,
            dismissButtonDuration = dismissButtonDuration,
            dismissButtonType = dismissButtonType,
            ctaText = ctaText,
            m_ctaText = mCtaText,
            selectedProduct = selectedProduct,
            additionalFields = if (additionalFields.isNotEmpty()) additionalFields else null
        )
    }
}
