package br.com.syvitra.ui.theme

// Tipos de tela disponíveis
enum class TipoTela {
    /**
     * Declared from smallest to largest, so ordinal and compareTo follow screen size.
     */
    CELULAR,      // Telas normais
    TABLET,       // Tablets pequenos/médios
    TABLET_GRANDE // Tablets grandes
}
