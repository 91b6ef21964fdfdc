package com.lanranex.module.paymentpos.internal.builder

import com.lanranex.module.paymentpos.internal.extras.UpdateFilesResult
import kotlin.math.ceil

/**
 * Utility class responsible for iterating files and dividing them into chunks
 * according to a given page size.
 *
 * @param updateResultFiles Result object containing the files to be paged.
 */
class FilePager(updateResultFiles: UpdateFilesResult) {

    /** File collection result. */
    private var resultFiles: UpdateFilesResult? = null

    /** Size of each chunk/page in bytes. Default: 1024. */
    private var pageSize = 1024

    /** Current file index in the file collection. */
    private var fileIndex = 0

    /** Current chunk index within the current file. */
    private var chunkIndex = -1

    // ---------------------------------------------------------------------------------------------
    //   INITIALIZATION
    // ---------------------------------------------------------------------------------------------

    init {
        // Only SOFTWARE results are kept. Any other result type leaves the pager empty: hasFiles()
        // is false, counts are 0, and getPageCount() and readChunk() throw on the null collection.
        if (updateResultFiles.resultType == UpdateFilesResult.ResultType.SOFTWARE) {
            this.resultFiles = updateResultFiles
        }
    }

    /**
     * Sets a custom page size.
     *
     * @param pageSize Desired chunk size in bytes.
     */
    fun setPageSize(pageSize: Int) {
        // Must be positive, because chunk offsets and page counts are derived from it. Changing it
        // while paging shifts the offsets of later chunks.
        this.pageSize = pageSize
    }

    // ---------------------------------------------------------------------------------------------
    //   FILE INFORMATION
    // ---------------------------------------------------------------------------------------------

    /**
     * Indicates whether there are files available.
     */
    fun hasFiles(): Boolean = (resultFiles?.fileCount ?: 0) > 0

    /**
     * Returns the number of files available.
     */
    fun getFileCount(): Int = resultFiles?.fileCount ?: 0

    /**
     * Returns the current file number (1-based).
     */
    fun getFileNumber(): Int = if (resultFiles != null) fileIndex + 1 else 0

    /**
     * Returns the number of chunks/pages that the current file has.
     */
    fun getPageCount(): Int {
        val file = resultFiles!!.getFile(fileIndex)!!
        // Rounds up so a partial last page still counts, e.g. 2500 bytes / 1024 = 2.44, giving 3
        // pages. A file of one page or less counts 1, an empty file 0.
        return ceil(file.size.toDouble() / pageSize).toInt()
    }

    /**
     * Returns the current chunk number for the current file (1-based).
     */
    fun getChunkNumber(): Int = if (resultFiles != null) chunkIndex + 1 else 0

    // ---------------------------------------------------------------------------------------------
    //   DATA READING
    // ---------------------------------------------------------------------------------------------

    /**
     * Reads the current chunk of data from the active file.
     *
     * @return ByteArray containing the requested chunk.
     */
    fun readChunk(): ByteArray {
        val file = resultFiles!!.getFile(fileIndex)!!
        val size = file.size

        // chunkIndex must be at least 0 here. Its initial -1 gives a negative start, which
        // copyOfRange rejects, so call nextChunk() or nextFile() first.
        val start = chunkIndex * pageSize
        // Clamps the last chunk to the file end, e.g. chunk 2 of a 2500-byte file with 1024-byte
        // pages reads bytes 2048..2500 (452 bytes).
        val end = (start + pageSize).let {
            if (it > size) size else it
        }

        return resultFiles!!.getFile(fileIndex)!!.data.copyOfRange(start, end)
    }

    /**
     * Advances to the next chunk within the same file.
     */
    fun nextChunk() {
        chunkIndex++
    }

    // ---------------------------------------------------------------------------------------------
    //   FILE NAVIGATION
    // ---------------------------------------------------------------------------------------------

    /**
     * Moves to the next file, if available.
     *
     * @return `true` if the next file exists, `false` otherwise.
     */
    fun nextFile(): Boolean {
        if (hasNextFile()) {
            fileIndex++
            chunkIndex = 0
            return true
        } else {
            // Past the last file both indexes drop to -1, so getFileNumber() and getChunkNumber()
            // return 0. A following nextFile() starts again at the first file.
            fileIndex = -1
            chunkIndex = -1
            return false
        }
    }

    /**
     * Checks whether another file exists after the current file index.
     */
    fun hasNextFile(): Boolean = (fileIndex + 1) < (resultFiles?.fileCount ?: 0)

    // ---------------------------------------------------------------------------------------------
    //   RESET
    // ---------------------------------------------------------------------------------------------

    /**
     * Resets the internal state, removing files and resetting indexes.
     */
    fun reset() {
        // After reset there are no files, so hasNextFile() is false and readChunk() throws until a
        // new pager is built.
        resultFiles = null
        fileIndex = -1
        chunkIndex = -1
    }
}
