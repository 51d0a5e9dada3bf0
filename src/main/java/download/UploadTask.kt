/*
 * Turns the task's field map into a multipart/form-data POST when the request is built, so fields
 * must be added through getFormFields before the task runs.
 */
package download

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Posts its form fields to [url] as multipart form data and keeps the answer in memory; a field
 * value is a [FilePart] or text.
 */
class UploadTask(url: String) : HttpTask(url) {
    class FilePart(val fileName: String, val mimeType: String, val bytes: ByteArray)

    /**
     * Insertion order is kept, so parts go out in the order the fields were added; putting a name
     * again replaces its value in place.
     */
    private val formFields = LinkedHashMap<String, Any>()

    fun getFormFields(): MutableMap<String, Any> = formFields

    override fun createRequestBody(): RequestBody {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((name, value) in formFields) {
            if (value is FilePart) {
                builder.addFormDataPart(name, value.fileName, value.bytes.toRequestBody(value.mimeType.toMediaType()))
            } else {
                builder.addFormDataPart(name, value.toString())
            }
        }
        return builder.build()
    }
}
