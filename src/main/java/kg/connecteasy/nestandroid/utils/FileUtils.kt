package kg.connecteasy.nestandroid.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object FileUtils {

    /**
     * The file behind a picked image Uri. A file Uri is its path; a content Uri is the MediaStore
     * file it names, or else a copy of its stream in the cache directory.
     */
    fun getNormalizedImagePath(context: Context, uri: Uri): File {
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return File(uri.path!!)
        // Providers without a DATA column may throw or answer null; the stream copy covers them.
        val path = try {
            context.contentResolver
                .query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
        } catch (e: Exception) {
            null
        }
        if (path != null && File(path).exists()) return File(path)
        val copy = File(context.cacheDir, "picked_${System.nanoTime()}.jpg")
        context.contentResolver.openInputStream(uri)!!.use { input ->
            copy.outputStream().use { input.copyTo(it) }
        }
        return copy
    }

    /**
     * A file Uri for a camera photo named fileName.jpg in the app's external pictures directory
     * (the caller wraps it with the FileProvider "kg.connecteasy.nestandroid.provider");
     * null when external storage is not available.
     */
    fun getCaptureImageOutputUri(context: Context, fileName: String): Uri? {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
        return Uri.fromFile(File(dir, "$fileName.jpg"))
    }
}
