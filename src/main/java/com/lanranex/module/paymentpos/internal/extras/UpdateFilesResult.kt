package com.lanranex.module.paymentpos.internal.extras

/**
 * Files received from the update host.
 *
 * @property resultType Whether the files are software or parameters.
 * @property count Files announced by the host and not received yet; the session counts it down.
 */
class UpdateFilesResult(
    val resultType: ResultType,
    var count: Int
) : UpdateResult() {

    /** Kind of the files of a result. */
    enum class ResultType {
        SOFTWARE,
        PARAMETERS
    }

    private val files = ArrayList<UpdateFile>()

    /** Number of files received so far. */
    val fileCount: Int get() = files.size

    /** Adds a received file, after the ones already held. */
    fun addFile(file: UpdateFile) {
        files.add(file)
    }

    /** The file with exactly this [name], or `null`. */
    fun getFile(name: String): UpdateFile? = files.firstOrNull { it.name == name }

    /** The file at [index] in arrival order, or `null` when there is none there. */
    fun getFile(index: Int): UpdateFile? = files.getOrNull(index)
}
