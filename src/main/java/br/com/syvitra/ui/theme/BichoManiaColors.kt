/*
 * Holds the app's fixed palette as opaque ARGB colours: main and utility greens, backgrounds,
 * text, soft accents, white, and a dark-mode set. Nothing here switches between light and dark, so
 * callers pick the ...Escuro variants themselves.
 */
package br.com.syvitra.ui.theme

import androidx.compose.ui.graphics.Color

object BichoManiaColors {

    // Verdes principais
    val verdePrincipal = Color(0xFF1B5E20)
    val verdeSecundario = Color(0xFF2E7D32)

    // Utilitários
    val verdeMedio = Color(0xFF43A047)
    val verdeClaro = Color(0xFFC8E6C9)
    val verdeMuitoClaro = Color(0xFFE8F5E9)

    // Fundos
    val fundoClaro = Color(0xFFF4F8F4)
    val fundoCard = Color(0xFFFFFFFF)

    // Textos
    val textoPrincipal = Color(0xFF1C1C1C)
    val textoSecundario = Color(0xFF5F6368)

    // Elementos suaves
    val borda = Color(0xFFD5DDD5)
    val aviso = Color(0xFFF57C00)
    val erro = Color(0xFFB3261E)
    val desabilitado = Color(0xFFBDBDBD)
    val textoDesabilitado = Color(0xFF757575)

    // Neutro / básico
    val branco = Color(0xFFFFFFFF)

    // Modo escuro
    val fundoEscuro = Color(0xFF101510)
    val fundoCardEscuro = Color(0xFF182018)
    val verdePrincipalEscuro = Color(0xFF81C784)
    val verdeSecundarioEscuro = Color(0xFFA5D6A7)
    val textoPrincipalEscuro = Color(0xFFF1F5F1)
    val textoSecundarioEscuro = Color(0xFFC4CCC4)
}
