package br.com.syvitra.ui.theme

import androidx.compose.material3.Typography

// ══════════════════════════════════════════════════════
// O Material Design dá nomes específicos para cada
// nível de título/texto. Associamos nossos estilos:
//
// - displayLarge  → títulos muito grandes
// - headlineLarge → títulos de tela
// - headlineMedium→ subtítulos importantes
// - titleLarge    → títulos de seção
// - titleMedium   → subtítulos
// - titleSmall    → labels importantes
// - bodyLarge     → texto principal
// - bodyMedium    → texto secundário
// - bodySmall     → texto pequeno/descrição
// - labelLarge    → texto de botões
// - labelMedium   → labels de campos
// - labelSmall    → texto muito pequeno
// ══════════════════════════════════════════════════════
val Typography = Typography(

    // Títulos muito grandes
    displayLarge = BichoManiaTypography.tituloGrande,

    // Títulos de tela
    headlineLarge = BichoManiaTypography.tituloGrande,

    // Subtítulos importantes
    headlineMedium = BichoManiaTypography.tituloTela,

    // Títulos de seção
    titleLarge = BichoManiaTypography.tituloTela,

    // Subtítulos menores
    titleMedium = BichoManiaTypography.subtitulo,

    // Labels de campos e destaques
    titleSmall = BichoManiaTypography.label,

    // Texto principal do corpo
    bodyLarge = BichoManiaTypography.corpo,

    // Texto secundário do corpo
    bodyMedium = BichoManiaTypography.corpoPequeno,

    // Descrições e hints
    bodySmall = BichoManiaTypography.corpoPequeno,

    // Texto de botões
    labelLarge = BichoManiaTypography.botao,

    // Labels de campos de entrada
    labelMedium = BichoManiaTypography.label,

    // Texto muito pequeno
    labelSmall = BichoManiaTypography.corpoPequeno
)
