package br.com.syvitra.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

// ══════════════════════════════════════════════════════
// COMO FUNCIONA O THEME NO COMPOSE:
//
// Material Design 3 funciona com um sistema de COLOR SCHEMES.
// É como ter um guia de cores oficial:
//
// - primary: cor mais importante (botões, links)
// - secondary: cor complementar
// - background: fundo da tela
// - surface: fundo de cards e superfícies
// - onPrimary: cor do texto em cima de primary
// - etc...
//
// Criamos um para tema CLARO e outro para tema ESCURO.
// O Android decide qual usar conforme a configuração do
// celular do usuário.
// ══════════════════════════════════════════════════════

// ── Tema Claro ───────────────────────────────────────
private val LightColorScheme = lightColorScheme(
    primary              = BichoManiaColors.verdePrincipal,
    onPrimary            = BichoManiaColors.branco,
    primaryContainer     = BichoManiaColors.verdeClaro,
    onPrimaryContainer   = BichoManiaColors.verdePrincipal,

    secondary            = BichoManiaColors.verdeSecundario,
    onSecondary          = BichoManiaColors.branco,
    secondaryContainer   = BichoManiaColors.verdeMuitoClaro,
    onSecondaryContainer = BichoManiaColors.textoPrincipal,

    tertiary             = BichoManiaColors.verdeMedio,

    background           = BichoManiaColors.fundoClaro,
    onBackground         = BichoManiaColors.textoPrincipal,

    surface              = BichoManiaColors.fundoCard,
    onSurface            = BichoManiaColors.textoPrincipal,
    surfaceVariant       = BichoManiaColors.verdeMuitoClaro,
    onSurfaceVariant     = BichoManiaColors.textoSecundario,

    outline              = BichoManiaColors.borda,

    error                = BichoManiaColors.erro,
    onError              = BichoManiaColors.branco
)

// ── Tema Escuro ──────────────────────────────────────
private val DarkColorScheme = darkColorScheme(
    primary              = BichoManiaColors.verdePrincipalEscuro,
    onPrimary            = BichoManiaColors.fundoEscuro,
    primaryContainer     = BichoManiaColors.verdePrincipal,
    onPrimaryContainer   = BichoManiaColors.branco,

    secondary            = BichoManiaColors.verdeSecundarioEscuro,
    onSecondary          = BichoManiaColors.fundoEscuro,

    background           = BichoManiaColors.fundoEscuro,
    onBackground         = BichoManiaColors.textoPrincipalEscuro,

    surface              = BichoManiaColors.fundoCardEscuro,
    onSurface            = BichoManiaColors.textoPrincipalEscuro,
    onSurfaceVariant     = BichoManiaColors.textoSecundarioEscuro,

    error                = BichoManiaColors.erro,
    onError              = BichoManiaColors.branco
)

// ══════════════════════════════════════════════════════
// FUNÇÃO PRINCIPAL DO TEMA
//
// Ela decide qual paleta usar (claro ou escuro) e aplica
// tudo: cores, tipografia e formas.
//
// @Composable = é uma função da interface (como as telas)
// ══════════════════════════════════════════════════════
@Composable
fun BichoManiaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // isSystemInDarkTheme() = verifica se o celular está no modo escuro
    // O usuário pode mudar isso nas configurações do Android
    content: @Composable () -> Unit
    // content = o conteúdo que vai ser colocado dentro do tema
) {
    // Both schemes are built once at file level, so this choice only swaps references. The dark
    // scheme sets fewer roles than the light one: secondaryContainer, onSecondaryContainer,
    // tertiary, surfaceVariant and outline are not passed, so in dark mode they take Material 3's
    // darkColorScheme defaults instead of the app's greens. A role added to only one scheme makes
    // the two modes drift apart in the same way. error and onError are the same in both modes.
    // darkTheme defaults to the device setting, so the palette follows the system; passing true or
    // false forces one palette, for example in previews.
    val scheme = if (darkTheme) DarkColorScheme else LightColorScheme
    // Escolhe a paleta baseado no modo do celular

    MaterialTheme(
        colorScheme  = scheme,
        // Aplica as cores

        typography   = Typography,
        // Aplica a tipografia que criamos no Type.kt

        shapes       = Shapes,
        // Aplica os shapes que criamos no Shapes.kt

        content      = content
        // Coloca o conteúdo do app aqui dentro
    )
}
