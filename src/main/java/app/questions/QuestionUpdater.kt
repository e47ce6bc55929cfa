/*
 * Overwrites one column of a single question row, which is found by pack GUID, topic title and its
 * position among that topic's mapped questions. A numeric code picks the column and whether the
 * new text is stored as UTF-8 bytes or as a plain string. An unknown code, or a position the query
 * cannot reach, leaves the table untouched and returns 0. Otherwise the result is the row count
 * from SQLiteDatabase.update.
 */
@file:JvmName("QuestionUpdater")

package app.questions

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import java.nio.charset.Charset
import java.util.Locale

fun SQLiteDatabase.updateQuestion(packId: String, topicName: String, position: Int, columnCode: Int, newQuestion: String): Int {
    var column = "-"
    // Text columns are stored as UTF-8 blobs, layout columns as plain strings
    var useBytes = false
    when (columnCode) {
        100 -> { column = "qText"; useBytes = true }
        101 -> { column = "qRightCol"; useBytes = true }
        102 -> { column = "qOptions"; useBytes = true }
        103 -> { column = "qAnswers"; useBytes = true }
        104 -> { column = "qOpLayout" }
        105 -> { column = "qLayout" }
    }
    return if (column != "-") {
        val regionPackId = withRegionSuffix(packId).uppercase(Locale.getDefault())
        val cursor = rawQuery(
            "SELECT questionMappings.qID FROM questionPack INNER JOIN topics ON questionPack.qpID=topics.qpID " +
            "INNER JOIN questionMappings ON questionMappings.topicID=topics.topicID " +
            "WHERE questionPack.qpGUID=? AND topics.topicTitle=?",
            arrayOf(regionPackId, topicName)
        )
        // Cursor.move is relative to the start position before the first row, so position 1
        // reaches the first mapped question and position 0 or less fails.
        if (cursor.move(position)) {
            val qId = cursor.getLong(cursor.getColumnIndex("qID"))
            cursor.close()
            val values = ContentValues()
            if (useBytes) {
                values.put(column, newQuestion.toByteArray(Charset.forName("UTF-8")))
            } else {
                values.put(column, newQuestion)
            }
            update("questions", values, "qID=?", arrayOf(qId.toString()))
        } else {
            cursor.close()
            0
        }
    } else 0
}

// Pack GUIDs get a trailing "0" unless the flavour is a UK one
private fun withRegionSuffix(packId: String): String {
    return if ("ukprod".contains("uk")) packId else (packId + "0")
}
