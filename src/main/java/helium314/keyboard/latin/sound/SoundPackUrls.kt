package helium314.keyboard.latin.sound

/** A sound pack of the download catalog. */
class RemoteSoundPack(val id: String, val displayName: String, val downloadUrl: String, val sha256: String?)

object SoundPackUrls {
    /** The packs that ship with the app, in its assets under sound_packs/. */
    val KNOWN_PACK_NAMES = listOf("click", "typewriter")

    /** The catalog of downloadable packs. */
    val FALLBACK_CATALOG = listOf(
        RemoteSoundPack("bubble", "Bubble", "https://downloads.example/sound-packs/releases/download/v1/bubble.zip",
            "65d0e4f16f8ac031306d694a6dc57226d405c2be637f923fe49d6b0a83310ce8"),
        RemoteSoundPack("mechanical", "Mechanical", "https://downloads.example/sound-packs/releases/download/v1/mechanical.zip",
            "ae7d0f5ded45f191bb737ccb664dabc22abe478d362c86fe4c166faa6da88645"),
    )
}
