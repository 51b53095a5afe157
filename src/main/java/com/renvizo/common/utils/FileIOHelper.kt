/*
 * Wraps blocking java.io file work in suspend functions that run on the IO dispatcher and report
 * outcomes as a sealed Success or Error result rather than throwing. Each public suspend method
 * hands its work to safeFileOperation, which takes a per-path Mutex from the shared fileLocks map
 * and turns any exception into an Error. The Async variants launch those same suspend calls in the
 * helper's own scope and pass the result to a callback on the Main dispatcher.
 */
package com.renvizo.common.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FileIOHelper(
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
) {
    /**
     * Keyed by absolutePath, so File objects that resolve to the same absolute path share one
     * Mutex.
     */
    private val fileLocks = ConcurrentHashMap<String, Mutex>()

    /**
     * Because T is declared out, Error can extend FileOperationResult<Nothing> and still be
     * returned where any FileOperationResult<T> is expected.
     */
    sealed class FileOperationResult<out T> {
        data class Success<T>(val data: T) : FileOperationResult<T>()
        data class Error(val exception: Exception, val message: String? = null) : FileOperationResult<Nothing>()
    }

    // Serializes operations on the same path and turns exceptions into an Error result.
    private suspend fun <T> safeFileOperation(
        file: File,
        operation: suspend () -> FileOperationResult<T>
    ): FileOperationResult<T> = try {
        val fileLock = fileLocks.getOrPut(file.absolutePath) { Mutex() }
        // Mutex is not reentrant, so an operation must not call another helper method on the same
        // path from inside this block, or it will wait on itself.
        fileLock.withLock {
            operation()
        }
    } catch (e: Exception) {
        FileOperationResult.Error(e, "文件操作异常: ${e.message}")
    }

    suspend fun copyFile(
        sourceFile: File,
        destFile: File,
        overwrite: Boolean = false
    ): FileOperationResult<Long> = withContext(Dispatchers.IO) {
        // Only the destination path is locked; reads of sourceFile are not serialized against
        // writers of that file.
        safeFileOperation(destFile) {
            if (!destFile.exists() || overwrite) {
                // When sourceFile is missing, the FileInputStream constructor throws
                // FileNotFoundException, which safeFileOperation returns as an Error.
                FileInputStream(sourceFile).use { input ->
                    FileOutputStream(destFile).use { output ->
                        val bytesCopied = input.copyTo(output)
                        // copyTo returns the number of bytes copied, so an empty source gives
                        // Success(0).
                        FileOperationResult.Success(bytesCopied)
                    }
                }
            } else {
                FileOperationResult.Error(
                    IOException("Destination file already exists"),
                    "目标文件已存在"
                )
            }
        }
    }

    suspend fun deleteFile(file: File): FileOperationResult<Boolean> = withContext(Dispatchers.IO) {
        safeFileOperation(file) {
            // deleteRecursively returns false if any entry in the tree could not be removed, and
            // that false is still wrapped in Success.
            val success = if (file.isDirectory) {
                file.deleteRecursively()
            } else {
                file.delete()
            }
            FileOperationResult.Success(success)
        }
    }

    suspend fun fileExists(file: File): FileOperationResult<Boolean> = withContext(Dispatchers.IO) {
        safeFileOperation(file) {
            FileOperationResult.Success(file.exists())
        }
    }

    suspend fun listFiles(
        directory: File,
        recursive: Boolean = false
    ): FileOperationResult<List<File>> = withContext(Dispatchers.IO) {
        safeFileOperation(directory) {
            if (!directory.isDirectory) {
                FileOperationResult.Error(
                    IllegalArgumentException("Not a directory: ${directory.path}"),
                    "不是有效目录"
                )
            } else {
                val files = if (recursive) {
                    // walkTopDown yields the directory itself first, so the recursive list always
                    // contains the starting directory.
                    directory.walkTopDown().toList()
                } else {
                    // File.listFiles returns null on an I/O error, which becomes an empty list
                    // here.
                    directory.listFiles()?.toList() ?: emptyList()
                }
                FileOperationResult.Success(files)
            }
        }
    }

    suspend fun readBytes(file: File): FileOperationResult<ByteArray> =
        withContext(Dispatchers.IO) {
            safeFileOperation(file) {
                if (!file.exists()) {
                    FileOperationResult.Error(
                        FileNotFoundException("File not found: ${file.path}"),
                        "文件不存在"
                    )
                } else {
                    FileOperationResult.Success(file.readBytes())
                }
            }
        }

    suspend fun readText(file: File, charset: Charset = Charsets.UTF_8): FileOperationResult<String> =
        withContext(Dispatchers.IO) {
            safeFileOperation(file) {
                if (!file.exists()) {
                    FileOperationResult.Error(
                        FileNotFoundException("File not found: ${file.path}"),
                        "文件不存在"
                    )
                } else {
                    FileOperationResult.Success(file.readText(charset))
                }
            }
        }

    /**
     * Uses UTF-8, and any Error reaches the callback as an empty string, so the callback receives
     * the same value for an empty file and for a failed read.
     */
    fun readTextAsync(file: File, callback: (String) -> Unit) {
        scope.launch {
            val result = readText(file)
            withContext(Dispatchers.Main) {
                if (result is FileOperationResult.Success) {
                    callback(result.data)
                } else {
                    callback("")
                }
            }
        }
    }

    suspend fun writeBytes(
        file: File,
        data: ByteArray,
        append: Boolean = false
    ): FileOperationResult<Unit> = withContext(Dispatchers.IO) {
        safeFileOperation(file) {
            // With append false, FileOutputStream truncates an existing file before writing.
            FileOutputStream(file, append).use { output ->
                output.write(data)
                output.flush()
            }
            FileOperationResult.Success(Unit)
        }
    }

    /**
     * JvmOverloads generates Java overloads for the trailing default parameters. Because callback
     * is nullable, the result can be dropped.
     */
    @JvmOverloads
    fun writeBytesAsync(file: File, data: ByteArray, append: Boolean = false, callback: ((FileOperationResult<Unit>) -> Unit)? = null) {
        scope.launch {
            val result = writeBytes(file, data, append)
            withContext(Dispatchers.Main) {
                callback?.invoke(result)
            }
        }
    }

    suspend fun writeStream(
        file: File,
        inputStream: InputStream,
        bufferSize: Int = DEFAULT_BUFFER_SIZE
    ): FileOperationResult<Long> = withContext(Dispatchers.IO) {
        safeFileOperation(file) {
            // The output file is always truncated, and inputStream is left open for the caller to
            // close.
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(bufferSize)
                var bytesRead: Int
                var totalBytes = 0L

                // read returns -1 at end of stream. For example, 20000 bytes with an 8192-byte
                // buffer might arrive as 8192, 8192 and 3616, giving a total of 20000.
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                    totalBytes += bytesRead
                }
                output.flush()
                FileOperationResult.Success(totalBytes)
            }
        }
    }

    suspend fun writeText(
        file: File,
        text: String,
        charset: Charset = Charsets.UTF_8,
        append: Boolean = false
    ): FileOperationResult<Unit> = writeBytes(file, text.toByteArray(charset), append)

    @JvmOverloads
    fun writeTextAsync(file: File, text: String, charset: Charset = Charsets.UTF_8, append: Boolean = false, callback: (FileOperationResult<Unit>) -> Unit) {
        scope.launch {
            val result = writeText(file, text, charset, append)
            withContext(Dispatchers.Main) {
                callback(result)
            }
        }
    }

    companion object {
        private const val TAG = "FileIOManager"
        private const val DEFAULT_BUFFER_SIZE = 8192
    }
}
