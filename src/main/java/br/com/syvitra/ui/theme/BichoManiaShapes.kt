/*
 * Rounded-corner shapes from 8 to 24 dp radius, mapped by Shapes.kt onto Material 3 slots
 * extraSmall to extraLarge.
 */
package br.com.syvitra.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object BichoManiaShapes {

    val pequeno = RoundedCornerShape(8.dp)
    val medio = RoundedCornerShape(12.dp)
    val grande = RoundedCornerShape(16.dp)

    val card = RoundedCornerShape(20.dp)
    val cardPrincipal = RoundedCornerShape(24.dp)
}
