package br.com.syvitra.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Corner radii grow from Pequeno (8dp) to CardPrincipal (24dp). Shapes maps these to Material
 * slots.
 */
object BichoManiaShapes {

    val Pequeno = RoundedCornerShape(8.dp)
    val Medio = RoundedCornerShape(12.dp)
    val Grande = RoundedCornerShape(16.dp)

    val Card = RoundedCornerShape(20.dp)
    val CardPrincipal = RoundedCornerShape(24.dp)
}
