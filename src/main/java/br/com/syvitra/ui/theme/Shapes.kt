/*
 * Material 3 shape scale from BichoManiaShapes, corner radius rising from 8 to 24 dp.
 */
package br.com.syvitra.ui.theme

import androidx.compose.material3.Shapes

val Shapes = Shapes(
    extraSmall = BichoManiaShapes.pequeno,
    small = BichoManiaShapes.medio,
    medium = BichoManiaShapes.grande,
    large = BichoManiaShapes.card,
    extraLarge = BichoManiaShapes.cardPrincipal
)
