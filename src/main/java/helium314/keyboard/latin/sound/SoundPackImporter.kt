package helium314.keyboard.latin.sound

/**
 * Matches disallowed characters, meant for replacement; dots stay allowed in filenames.
 */
private val filenameAllowedCharsRegex = Regex("[^a-zA-Z0-9._-]")

/**
 * Same as the filename rule, except dots are disallowed too.
 */
private val packIdAllowedCharsRegex = Regex("[^a-zA-Z0-9_-]")
