package br.com.syvitra.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Color takes 0xAARRGGBB, and every value here starts with FF, so all colours are fully opaque.
 */
object BichoManiaColors {

    // Verdes principais
    val VerdePrincipal = Color(0xFF1B5E20)
    val VerdeSecundario = Color(0xFF2E7D32)

    // Utilitários
    val VerdeMedio = Color(0xFF43A047)
    val VerdeClaro = Color(0xFFC8E6C9)
    val VerdeMuitoClaro = Color(0xFFE8F5E9)

    // Fundos
    val FundoClaro = Color(0xFFF4F8F4)
    val FundoCard = Color(0xFFFFFFFF)

    // Textos
    val TextoPrincipal = Color(0xFF1C1C1C)
    val TextoSecundario = Color(0xFF5F6368)

    // Elementos suaves
    val Borda = Color(0xFFD5DDD5)
    val Aviso = Color(0xFFF57C00)
    val Erro = Color(0xFFB3261E)
    val Desabilitado = Color(0xFFBDBDBD)
    val TextoDesabilitado = Color(0xFF757575)

    // Neutro / básico
    val Branco = Color(0xFFFFFFFF)

    // Modo escuro
    val FundoEscuro = Color(0xFF101510)
    val FundoCardEscuro = Color(0xFF182018)
    val VerdePrincipalEscuro = Color(0xFF81C784)
    val VerdeSecundarioEscuro = Color(0xFFA5D6A7)
    val TextoPrincipalEscuro = Color(0xFFF1F5F1)
    val TextoSecundarioEscuro = Color(0xFFC4CCC4)
}
