package helium314.keyboard.latin.utils

import android.content.ClipDescription
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.util.LruCache

import helium314.keyboard.latin.LatinIME

import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal object TextExpanderImageUtils {

    /**
     * Each cache holds at most 40 entries, because LruCache counts one unit per entry unless
     * sizeOf is overridden.
     */
    private val thumbnailCache = LruCache<String, Drawable>(40)
    private val bitmapCache = LruCache<String, Bitmap>(40)
    /**
     * Maps a thumbnail cache key to callbacks waiting on a render in progress; a key is present
     * exactly while its render runs. All access is synchronized on the map itself.
     */
    private val inFlightThumbnails = ConcurrentHashMap<String, MutableList<(Drawable) -> Unit>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    // ---------------------------------------------------------------------
    // Directory + Paths
    // ---------------------------------------------------------------------

    fun getImagesDir(context: Context): File {
        // Created on demand; the result of mkdirs is not checked.
        val dir = File(context.filesDir, "text_expander_images")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    fun newManagedFile(dir: File, extension: String): File {
        // Produces a name like "img_<millis>_<8 UUID chars><extension>", so the extension must
        // include its dot, such as ".png". The file itself is not created.
        val fileName = "img_${System.currentTimeMillis()}_${UUID.randomUUID().toString().take(8)}$extension"
        return File(dir, fileName)
    }

    /**
     * Returns only an existing regular file. Blank input and content URIs give null, because they
     * have no local file.
     */
    fun resolveImageFile(context: Context, userProvidedPathOrFileString: String?): File? {
        val input = userProvidedPathOrFileString ?: return null
        if (input.isBlank() || input.startsWith("content://")) return null

        return try {
            val path = if (input.startsWith("file://")) Uri.parse(input).path ?: return null else input
            val f = File(path)
            if (f.exists() && f.isFile) return f

            // Backslashes become slashes so Windows-style separators still match the checks below.
            val normalized = path.replace('\\', '/')
            val name = f.name
            // The managed-directory fallback is tried only for bare names or paths naming that
            // directory. For example, "photo.png" resolves to text_expander_images/photo.png if
            // that file exists there.
            if (normalized.contains("/text_expander_images/") || !normalized.contains('/')) {
                if (name.isNotEmpty() && name != "." && name != "..") {
                    val dir = getImagesDir(context)
                    val inDir = File(dir, name)
                    // The canonical parent check confirms the candidate sits directly inside the
                    // images directory.
                    if (inDir.exists() && inDir.isFile && inDir.parentFile?.canonicalPath == dir.canonicalPath) {
                        return inDir
                    }
                }
            }
            null
        } catch (_: Exception) {
            // Failures such as an I/O error from canonicalPath yield null.
            null
        }
    }

    @JvmStatic
    fun imageExists(context: Context, userProvidedPathOrFileString: String?): Boolean {
        if (userProvidedPathOrFileString.isNullOrBlank()) return false
        // Local references are checked first; a content URI counts as existing only if the
        // resolver can open it for reading.
        if (resolveImageFile(context, userProvidedPathOrFileString) != null) return true

        return if (userProvidedPathOrFileString.startsWith("content://")) {
            try {
                // use closes the descriptor, so the check leaks no handle.
                context.contentResolver.openAssetFileDescriptor(Uri.parse(userProvidedPathOrFileString), "r")
                    ?.use { true } ?: false
            } catch (_: Exception) {
                false
            }
        } else false
    }

    private fun evictCachesFor(path: String, canonicalPath: String, name: String) {
        // A key matches when it equals the path, contains the canonical path or the file name, or
        // starts with either path plus "_". Because thumbnail keys are "<reference>_<w>x<h>", the
        // prefix rules catch every size of one reference.
        fun matches(key: String): Boolean {
            return key == path ||
                key.contains(canonicalPath) ||
                key.contains(name) ||
                key.startsWith("${path}_") ||
                key.startsWith("${canonicalPath}_")
        }
        // Keys are taken from a snapshot so removal doesn't alter the collection being iterated.
        thumbnailCache.snapshot().keys.filter(::matches).forEach { thumbnailCache.remove(it) }
        bitmapCache.snapshot().keys.filter(::matches).forEach { bitmapCache.remove(it) }
    }

    @JvmStatic
    fun deleteImageIfUnreferenced(
        context: Context,
        userProvidedPathOrFileString: String?,
        activeShortcuts: Map<String, TextExpanderUtils.ShortcutEntry>
    ) {
        // The file is kept if any form of it appears among the references: the raw string,
        // absolute path, canonical path or bare file name. Content URIs are never deleted.
        if (userProvidedPathOrFileString.isNullOrBlank()) return

        // Includes references from the previous saved shortcut data, not only the active map.
        val (activeRefs, activeNames) = collectReferencedEntries(context, activeShortcuts)
        val originalFile = resolveImageFile(context, userProvidedPathOrFileString)

        if (activeRefs.contains(userProvidedPathOrFileString)) return
        if (originalFile != null) {
            if (activeRefs.contains(originalFile.absolutePath)) return
            if (activeNames.contains(originalFile.name)) return
            val resolved = try {
                originalFile.canonicalPath
            } catch (_: Throwable) {
                null
            }
            if (resolved != null && activeRefs.contains(resolved)) return
        }
        // When the reference doesn't resolve, its bare name is still compared, so a name in use
        // elsewhere protects it.
        if (File(userProvidedPathOrFileString).name.let { it.isNotEmpty() && activeNames.contains(it) }) return

        if (userProvidedPathOrFileString.startsWith("content://")) return

        try {
            // Falls back to the literal path; the parent check below stops anything outside the
            // managed directory from being deleted.
            val file = resolveImageFile(context, userProvidedPathOrFileString) ?: File(userProvidedPathOrFileString)
            val dir = getImagesDir(context)
            val resolvedPath = file.canonicalPath
            if (file.parentFile?.canonicalPath == dir.canonicalPath) {
                file.delete()
                // Eviction uses the raw reference and the canonical path, so keys built from
                // either form are removed.
                evictCachesFor(userProvidedPathOrFileString, resolvedPath, file.name)
            }
        } catch (_: Exception) { }
    }

    fun getCachedThumbnailDrawable(context: Context, pathOrUri: String, targetWidth: Int, targetHeight: Int): Drawable? {
        val cacheKey = "${pathOrUri}_${targetWidth}x$targetHeight"
        // A cache hit whose bitmap was recycled is removed and reported as a miss, so callers
        // render it again.
        val cached = thumbnailCache.get(cacheKey) ?: return null
        if ((cached as? BitmapDrawable)?.bitmap?.isRecycled == true) {
            thumbnailCache.remove(cacheKey)
            return null
        }
        return cached
    }

    fun collectReferencedEntries(
        context: Context,
        activeShortcuts: Map<String, TextExpanderUtils.ShortcutEntry>
    ): Pair<Set<String>, Set<String>> {
        // refs collects every string form of each referenced image; names collects bare file names
        // for name-based matching.
        val refs = HashSet<String>()
        val names = HashSet<String>()

        fun addFromMap(map: Map<String, TextExpanderUtils.ShortcutEntry>) {
            for (entry in map.values) {
                // Blank or missing imageUri values are skipped.
                val ref = entry.imageUri?.takeIf { it.isNotBlank() } ?: continue
                refs.add(ref)
                resolveImageFile(context, ref)?.let { f ->
                    refs.add(f.absolutePath)
                    runCatching { f.canonicalPath }.getOrNull()?.let(refs::add)
                    names.add(f.name)
                }
                if (!ref.startsWith("content://")) {
                    val path = if (ref.startsWith("file://")) Uri.parse(ref).path else ref
                    if (!path.isNullOrBlank()) {
                        refs.add(path)
                        val f = File(path)
                        runCatching { f.canonicalPath }.getOrNull()?.let(refs::add)
                        if (f.name.isNotEmpty()) names.add(f.name)
                    }
                }
            }
        }

        addFromMap(activeShortcuts)

        // Images referenced only by the previous shortcut data stored under this preference key
        // also count as in use.
        val prevJson = context.prefs().getString("pref_text_expander_data_previous", null)
        if (!prevJson.isNullOrBlank()) {
            addFromMap(TextExpanderUtils.parseShortcutsJson(prevJson))
        }

        return refs to names
    }

    @JvmStatic
    fun preloadThumbnailAsync(
        context: Context,
        pathOrUri: String,
        targetWidth: Int,
        targetHeight: Int,
        onLoaded: ((Drawable) -> Unit)?
    ) {
        // A cache hit invokes onLoaded at once on the caller's thread; otherwise onLoaded runs
        // later on the main thread.
        val cached = getCachedThumbnailDrawable(context, pathOrUri, targetWidth, targetHeight)
        if (cached != null) {
            onLoaded?.invoke(cached)
            return
        }
        val cacheKey = "${pathOrUri}_${targetWidth}x$targetHeight"
        // The lock makes check-then-insert atomic, so only the first caller for a key starts a
        // render and later callers just queue their listener.
        val shouldStart = synchronized(inFlightThumbnails) {
            val listeners = inFlightThumbnails[cacheKey]
            if (listeners != null) {
                if (onLoaded != null) listeners.add(onLoaded)
                false
            } else {
                inFlightThumbnails[cacheKey] = mutableListOf<(Drawable) -> Unit>()
                    .apply { if (onLoaded != null) add(onLoaded) }
                true
            }
        }
        if (!shouldStart) return

        // The background task keeps the application context rather than the caller's context.
        val appContext = context.applicationContext ?: context
        ExecutorUtils.getBackgroundExecutor().execute {
            val thumb = renderRoundedThumbnailDrawable(appContext, pathOrUri, targetWidth, targetHeight)
            // Listeners are taken and the key removed under the lock, so a request arriving
            // afterwards starts a new render instead of joining this finished one.
            val callbacks = synchronized(inFlightThumbnails) {
                inFlightThumbnails.remove(cacheKey)?.toList().orEmpty()
            }
            // If rendering fails, the queued callbacks are dropped without being invoked.
            if (thumb != null) {
                mainHandler.post {
                    for (cb in callbacks) cb(thumb)
                }
            }
        }
    }

    fun getMimeType(filePathOrUri: String): String {
        val lower = filePathOrUri.lowercase()
        // Matches on the lowercased extension only; ".jpg", ".jpeg", unknown extensions and
        // content URIs all map to image/jpeg.
        return when {
            lower.endsWith(".png") -> "image/png"
            lower.endsWith(".webp") -> "image/webp"
            lower.endsWith(".gif") -> "image/gif"
            lower.endsWith(".heic") -> "image/heic"
            lower.endsWith(".avif") -> "image/avif"
            lower.endsWith(".bmp") -> "image/bmp"
            else -> "image/jpeg"
        }
    }

    // Whether a file carries EXIF GPS coordinates; any read failure counts as no GPS.
    fun hasExifGpsTags(path: String): Boolean = runCatching {
        val iface = ExifInterface(path)
        iface.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null ||
            iface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null
    }.getOrDefault(false)

    fun decodeSampledBitmap(context: Context, pathOrUri: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        // Decodes in two passes: bounds only, then pixels with a power-of-two sample size. A local
        // reference that doesn't resolve gives null.
        return try {
            val isUri = pathOrUri.startsWith("content://")
            val managedFile = if (isUri) null else resolveImageFile(context, pathOrUri) ?: return null
            val uri = if (isUri) Uri.parse(pathOrUri) else null
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }

            if (managedFile != null) {
                BitmapFactory.decodeFile(managedFile.absolutePath, options)
            } else {
                context.contentResolver.openInputStream(uri!!)?.use { BitmapFactory.decodeStream(it, null, options) }
            }

            val imageWidth = options.outWidth
            val imageHeight = options.outHeight
            // Zero or negative bounds mean the image couldn't be read.
            if (imageWidth <= 0 || imageHeight <= 0) return null

            var inSampleSize = 1
            // Doubles the sample size while both halved dimensions stay at or above the request.
            // For 4000x3000 with a 200x200 request: 2, 4, then 8, where 250x187 fails, so it
            // decodes at 8, about 500x375.
            while (imageWidth / (inSampleSize * 2) >= reqWidth && imageHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2
            }

            val jpeg = options.outMimeType == "image/jpeg"
            val loadOptions = BitmapFactory.Options().apply {
                this.inSampleSize = inSampleSize
                // JPEG has no alpha, so RGB_565 halves memory; other formats keep ARGB_8888 for
                // transparency.
                inPreferredConfig = if (jpeg) Bitmap.Config.RGB_565 else Bitmap.Config.ARGB_8888
            }
            val loadedBitmap = if (managedFile != null) {
                BitmapFactory.decodeFile(managedFile.absolutePath, loadOptions)
            } else {
                context.contentResolver.openInputStream(uri!!)?.use {
                    BitmapFactory.decodeStream(it, null, loadOptions)
                }
            }

            // Only resolved local non-GIF files get EXIF rotation; content URIs are returned as
            // decoded.
            if (loadedBitmap == null) {
                null
            } else if (managedFile != null && options.outMimeType != "image/gif") {
                // Preview honors EXIF so portrait phone photos don't render sideways.
                transformBitmapForExif(loadedBitmap, readExifOrientation(managedFile.absolutePath))
            } else {
                loadedBitmap
            }
        } catch (_: Exception) {
            null
        }
    }

    sealed class SaveImageResult {
        /**
         * Success carries the stored reference string; the other two cases carry no data.
         */
        data class Success(val reference: String) : SaveImageResult()
        data object TooLarge : SaveImageResult()
        data object InvalidOrUnreadable : SaveImageResult()
    }

    /* =========================
     * Thumbnails / Icons
     * ========================= */

    private fun renderRoundedThumbnailDrawable(context: Context, pathOrUri: String, targetWidth: Int, targetHeight: Int): Drawable? {
        // Decodes at twice the target size, centre-crops to the target aspect ratio, scales to the
        // exact size, then draws 8 dp rounded corners and a faint 1 dp grey outline.
        val cacheKey = "${pathOrUri}_${targetWidth}x$targetHeight"
        getCachedThumbnailDrawable(context, pathOrUri, targetWidth, targetHeight)?.let { return it }

        var srcBitmap = decodeSampledBitmap(context, pathOrUri, targetWidth * 2, targetHeight * 2) ?: return null
        val srcW = srcBitmap.width
        val srcH = srcBitmap.height
        val dstW = targetWidth
        val dstH = targetHeight
        val srcAspect = srcW.toFloat() / srcH.toFloat()
        val dstAspect = dstW.toFloat() / dstH.toFloat()

        // For a 1000x500 source and a 100x100 target, srcAspect 2 exceeds 1, so the crop is
        // 500x500 at x 250, y 0.
        val cropW = if (srcAspect > dstAspect) (srcH * dstAspect).toInt().coerceAtMost(srcW) else srcW
        val cropH = if (srcAspect > dstAspect) srcH else (srcW / dstAspect).toInt().coerceAtMost(srcH)
        val cropX = ((srcW - cropW) / 2).coerceAtLeast(0)
        val cropY = ((srcH - cropH) / 2).coerceAtLeast(0)

        if (cropW != srcW || cropH != srcH) {
            val cropped = Bitmap.createBitmap(srcBitmap, cropX, cropY, cropW, cropH)
            // createBitmap can return the same instance, so the source is recycled only when a new
            // bitmap was made.
            if (srcBitmap !== cropped) srcBitmap.recycle()
            srcBitmap = cropped
        }
        if (srcBitmap.width != dstW || srcBitmap.height != dstH) {
            val scaled = Bitmap.createScaledBitmap(srcBitmap, dstW, dstH, true)
            if (srcBitmap !== scaled) srcBitmap.recycle()
            srcBitmap = scaled
        }

        val output = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val rect = RectF(0f, 0f, dstW.toFloat(), dstH.toFloat())
        val radius = dpToPx(8, context.resources)
        // The CLAMP shader fills the rounded rectangle with the bitmap, which gives clipped
        // corners without a separate mask.
        bitmapPaint.shader = BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        canvas.drawRoundRect(rect, radius, radius, bitmapPaint)

        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(1, context.resources).coerceAtLeast(1f)
            color = Color.argb(45, 128, 128, 128)
        }
        // The stroke is inset by half its width so it stays within the bitmap bounds.
        val half = strokePaint.strokeWidth / 2f
        canvas.drawRoundRect(RectF(half, half, dstW - half, dstH - half), radius, radius, strokePaint)

        // The output was drawn from a shader, so the scaled source is no longer needed once
        // drawing ends.
        if (srcBitmap !== output) srcBitmap.recycle()

        return BitmapDrawable(context.resources, output).apply {
            setBounds(0, 0, dstW, dstH)
            // Stored under the same key format that getCachedThumbnailDrawable reads.
            thumbnailCache.put(cacheKey, this)
        }
    }

    /* =========================
     * EXIF / Mime
     * ========================= */

    private fun readExifOrientation(path: String): Int {
        // Any read failure, including a missing or non-JPEG-like file, counts as normal
        // orientation.
        return try {
            ExifInterface(path).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        } catch (_: Throwable) {
            ExifInterface.ORIENTATION_NORMAL
        }
    }

    /**
     * Builds the matrix for the seven non-normal EXIF orientations; normal or unknown values
     * return src unchanged. Otherwise src is recycled, so callers must not use it afterwards.
     */
    private fun transformBitmapForExif(src: Bitmap, orientation: Int): Bitmap {
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                matrix.postRotate(180f)
                matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.postRotate(90f)
                matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.postRotate(270f)
                matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            else -> return src
        }
        return Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true).also {
            if (it !== src) src.recycle()
        }
    }

    fun loadThumbnailBitmap(context: Context, pathOrUri: String, size: Int): Bitmap? {
        // A separate square-size cache of raw sampled bitmaps, not cropped or rounded; the
        // returned bitmap is shared with the cache.
        val cacheKey = "${pathOrUri}_${size}x$size"
        val cached = bitmapCache.get(cacheKey)
        if (cached != null && !cached.isRecycled) return cached
        if (cached != null) bitmapCache.remove(cacheKey)
        val loaded = decodeSampledBitmap(context, pathOrUri, size, size)
        if (loaded != null) bitmapCache.put(cacheKey, loaded)
        return loaded
    }

    /* =========================
     * Re-encode compat
     * ========================= */

    // Guesses the file extension from the magic bytes, falling back to the given mime type.
    internal fun sniffExtension(mimeType: String?, header: ByteArray): String {
        // Each signature check is preceded by a length test so matches never reads past the
        // header.
        fun matches(offset: Int, vararg bytes: Int): Boolean =
            bytes.withIndex().all { (i, b) -> header[offset + i] == b.toByte() }

        if (header.size >= 3 && matches(0, 0xFF, 0xD8, 0xFF)) return ".jpg"
        if (header.size >= 8 && matches(0, 0x89, 0x50, 0x4E, 0x47)) return ".png"
        // "RIFF" .... "WEBP"
        if (header.size >= 12 && matches(0, 0x52, 0x49, 0x46, 0x46) && matches(8, 0x57, 0x45, 0x42, 0x50)) return ".webp"
        if (header.size >= 3 && matches(0, 0x47, 0x49, 0x46)) return ".gif"
        if (header.size >= 2 && matches(0, 0x42, 0x4D)) return ".bmp"
        // ISO base media "ftyp" box, brand follows at offset 8
        if (header.size >= 12 && matches(4, 0x66, 0x74, 0x79, 0x70)) {
            when (String(header, 8, 4, Charsets.US_ASCII)) {
                "avif", "avis" -> return ".avif"
                "heic", "heim", "heis", "heix", "hevc", "hevx", "mif1", "msf1" -> return ".heic"
            }
        }
        // Used only when no signature matched; a null or unknown mime type gives ".jpg".
        return when (mimeType?.lowercase()) {
            "image/avif" -> ".avif"
            "image/heic", "image/heif" -> ".heic"
            "image/webp" -> ".webp"
            "image/bmp", "image/x-ms-bmp" -> ".bmp"
            "image/gif" -> ".gif"
            "image/png" -> ".png"
            else -> ".jpg"
        }
    }

    fun decodeUprightBitmapForExport(file: File, orientation: Int): Bitmap? {
        // On API 28 and later, ImageDecoder with a software allocator is tried first and its
        // result returned as-is; any failure falls through to BitmapFactory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // ImageDecoder applies the EXIF orientation by itself
            runCatching {
                val source = ImageDecoder.createSource(file)
                ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
                    decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                }
            }.getOrNull()?.let { return it }
        }
        return runCatching {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            val maxSide = maxOf(bounds.outWidth, bounds.outHeight)
            // This return is non-local because runCatching is inline, so the function itself
            // returns null.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

            var inSampleSize = 1
            // Samples until the longest side is just above 2048. For a 5000 px side, the sample
            // size stops at 2, decoding 2500 px, which is later scaled by 0.8192 to 2048.
            while (maxSide / (inSampleSize * 2) >= 2048) {
                inSampleSize *= 2
            }
            val loadOptions = BitmapFactory.Options().apply {
                this.inSampleSize = inSampleSize
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            val decoded = BitmapFactory.decodeFile(file.absolutePath, loadOptions) ?: return null
            var upright = transformBitmapForExif(decoded, orientation)
            // keep the longest side at most 2048 px
            val longestSide = maxOf(upright.width, upright.height)
            if (longestSide > 2048) {
                val scale = 2048f / longestSide
                val scaled = Bitmap.createScaledBitmap(
                    upright,
                    (upright.width * scale).toInt().coerceAtLeast(1),
                    (upright.height * scale).toInt().coerceAtLeast(1),
                    true
                )
                if (scaled !== upright) upright.recycle()
                upright = scaled
            }
            upright
        }.getOrNull()
    }

    private fun encodeBitmapToFile(bitmap: Bitmap, extension: String, file: File): Boolean {
        // PNG is written losslessly; any other extension is written as JPEG at quality 90.
        if (extension == ".png") {
            FileOutputStream(file).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) return false
                out.flush()
            }
            return true
        }
        FileOutputStream(file).use { out ->
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return false
            out.flush()
        }
        // re-encode with lower quality if the result is larger than 3 MiB
        if (file.length() > 3L * 1024 * 1024) {
            FileOutputStream(file).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) return false
                out.flush()
            }
        }
        return true
    }

    // Converts the image to png or jpeg if the editor doesn't accept the current mime type.
    fun transcodeForEditorCompat(
        context: LatinIME,
        sourceFile: File,
        currentMime: String,
        acceptedMimes: Array<String>
    ): Pair<File, String>? {
        if (acceptedMimes.isEmpty()) return null
        if (acceptedMimes.any { ClipDescription.compareMimeTypes(currentMime, it) }) return null
        val acceptsPng = acceptedMimes.any { ClipDescription.compareMimeTypes("image/png", it) }
        val acceptsJpeg = acceptedMimes.any { ClipDescription.compareMimeTypes("image/jpeg", it) }
        if (!acceptsPng && !acceptsJpeg) return null

        val bitmap = decodeUprightBitmapForExport(sourceFile, readExifOrientation(sourceFile.absolutePath))
            ?: return null
        return try {
            // PNG is chosen when accepted and the bitmap has alpha or JPEG isn't accepted;
            // otherwise JPEG.
            val extension = if (acceptsPng && (bitmap.hasAlpha() || !acceptsJpeg)) ".png" else ".jpg"
            val mime = if (extension == ".png") "image/png" else "image/jpeg"
            val dir = File(context.cacheDir, "text_expander_compat")
            if (!dir.exists()) dir.mkdirs()
            // drop converted copies older than a day
            val now = System.currentTimeMillis()
            // Every call removes converted copies older than one day from the compat directory.
            dir.listFiles()?.forEach {
                if (it.isFile && now - it.lastModified() > DateUtils.DAY_IN_MILLIS) it.delete()
            }
            // The name combines the source name and modification time, so an unchanged source
            // reuses its existing non-empty copy, while an edited one gets a new file.
            val target = File(dir, "compat_${sourceFile.nameWithoutExtension}_${sourceFile.lastModified()}$extension")
            if (target.exists() && target.length() > 0L) return target to mime

            // Encoding into a temp file and then renaming keeps partial output from appearing
            // under the target name.
            val temp = File.createTempFile("compat_", extension, dir)
            if (encodeBitmapToFile(bitmap, extension, temp) && temp.renameTo(target)) {
                target to mime
            } else {
                temp.delete()
                null
            }
        } catch (_: Exception) {
            null
        } finally {
            // finally recycles the decoded bitmap on every path, including the early return of a
            // cached copy.
            bitmap.recycle()
        }
    }
}
