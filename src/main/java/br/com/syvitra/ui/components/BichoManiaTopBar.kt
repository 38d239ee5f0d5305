/*
 * Draws a two-part app header as one column: a white elevated bar with a logo, the app name and a
 * round avatar showing the user's initial, and, only when a non-blank screen title is given, a
 * grey strip below with that title and an optional back arrow. Parameters alone decide what the
 * strip shows. The back arrow appears only when both a title and a callback are passed, and one
 * flag sets both its clickability and its tint. Three previews draw the header with no title, with
 * a title, and with a disabled back arrow.
 */
package br.com.syvitra.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.ui.theme.BichoManiaColors

/**
 * nomeUsuario feeds only the avatar initial and tituloTela gates the second strip; onVoltar and
 * voltarHabilitado matter only when that strip is drawn, so a callback passed without a title
 * shows no back button.
 */
@Composable
fun BichoManiaTopBar(
    nomeUsuario: String,
    modifier: Modifier = Modifier,
    tituloTela: String? = null,
    onVoltar: (() -> Unit)? = null,
    voltarHabilitado: Boolean = true
) {
    val corTexto = BichoManiaColors.verdePrincipal
    val corFundoAvatar = BichoManiaColors.verdeMuitoClaro
    // Fixed colors for the title strip, set apart from the theme palette used for the bar above.
    val corFundoTitulo = Color(0xFFF3F5F7)
    val corTituloTela = Color(0xFF202124)


    // Trims, takes the first character and uppercases it, so "  ana" gives "A"; an empty or
    // all-whitespace name has no first character and falls back to "U".
    val inicial = nomeUsuario.trim().firstOrNull()?.uppercase() ?: "U"

    // The caller's modifier applies to the whole column while the inner surfaces start from a
    // fresh Modifier, so caller padding or sizing wraps both strips together.
    Column(modifier = modifier.fillMaxWidth()
    ) {
        // The shadow elevation separates the main bar from the title strip or the content beneath
        // it.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            shadowElevation = 4.dp
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = corFundoAvatar,
                ) {
                    // Whatever topBarLogo draws sits on this rounded, tinted surface.
                    topBarLogo()

                }

                // weight(1f) gives the name all leftover width, which pushes the avatar box to the
                // far right of the row.
                Text(
                    text = "BichoMania",
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 12.dp),
                    color = corTexto,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold
                )

                // A fixed 42dp circle keeps the avatar the same size whatever letter it shows.
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .background(corFundoAvatar, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = inicial,
                        color = corTexto,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }
        }

        // isNullOrBlank treats a missing title and a title of only spaces alike, hiding the whole
        // strip in both cases.
        if (!tituloTela.isNullOrBlank()) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth(),
                color = corFundoTitulo
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically) {

                    if (onVoltar != null) {
                        // When voltarHabilitado is false the button ignores clicks but keeps its
                        // space, so the title does not shift.
                        IconButton(
                            onClick = onVoltar,
                            enabled = voltarHabilitado
                        ) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = "Voltar",
                                // Seta acinzentada quando o voltar está desabilitado
                                tint = if (voltarHabilitado) corTexto else BichoManiaColors.desabilitado
                            )
                        }
                    }
                    // Inside the null check above, a smart cast lets tituloTela pass as a non-null
                    // String.
                    Text(
                        text = tituloTela, color = corTituloTela,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }
        }
    }
}
@Preview(showBackground = true)
@Composable
fun BichoManiaTopBarPreview() {
    Column {
        BichoManiaTopBar(nomeUsuario = "Rodrigo")
    }
}

@Preview(showBackground = true)
@Composable
fun BichoManiaTopBarComTituloPreview() {
    Column {
        BichoManiaTopBar(
            nomeUsuario = "Rodrigo",
            tituloTela = "Minhas Apostas",
            onVoltar = {}
        )
    }
}
/**
 * Covers the greyed, non-clickable back arrow case.
 */
@Preview(showBackground = true)
@Composable
fun BichoManiaTopBarVoltarDesabilitadoPreview() {
    Column {
        BichoManiaTopBar(
            nomeUsuario = "Rodrigo",
            tituloTela = "Confira sua Aposta",
            onVoltar = {},
            voltarHabilitado = false
        )
    }
}
