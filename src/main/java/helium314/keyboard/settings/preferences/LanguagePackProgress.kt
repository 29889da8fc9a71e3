package helium314.keyboard.settings.preferences

// progress indicator value of a running download, 0..1
internal fun downloadProgress(progress: Float): () -> Float = { progress }
