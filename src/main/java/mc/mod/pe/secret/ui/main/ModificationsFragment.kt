package mc.mod.pe.secret.ui.main

/**
 * Key for the favorites flag; writers and readers must use this exact string.
 */
private const val EXTRA_FAVORITE = "is_favorite"
